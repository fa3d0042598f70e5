/*
 * Maps game model values to Android resources and display text: star names and properties, ship
 * icons and names, trait, star type, invention, bonus and relation labels, player colors and fleet
 * ship counts. Most functions are exhaustive when expressions over enums that return resource ids
 * for callers to resolve with a Context. A few resolve strings directly and throw on values that
 * have no label.
 */
package com.dravotix.ancientstar1.utils

import android.content.Context
import android.os.Build
import androidx.annotation.ArrayRes
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.players.RelationType
import java.text.DecimalFormat

fun getColor(context: Context, @ColorRes color: Int): Int {
    // Below API level 23 this falls back to the deprecated Resources.getColor, which takes no
    // theme; both paths return a packed ARGB color int.
    return if (Build.VERSION.SDK_INT >= 23) {
        context.getColor(color)
    } else {
        @Suppress("DEPRECATION")
        context.resources.getColor(color)
    }
}

fun composeStarName(context: Context, star: StarController, @ArrayRes prefixResource: Int, @ArrayRes constellationsResource: Int): String {
    // A negative prefix index means the star has no prefix, so only the constellation name is
    // returned. Otherwise both indices read straight into the string arrays, e.g. prefix 1 and
    // constellation 4 give "<prefixes[1]> <constellations[4]>"; an index past either array's end
    // throws.
    return if (star.star.prefix >= 0) {
        "${context.resources.getStringArray(prefixResource)[star.star.prefix]} " +
                context.resources.getStringArray(constellationsResource)[star.star.constellation]
    } else {
        context.resources.getStringArray(constellationsResource)[star.star.constellation]
    }
}

fun nameOf(context: Context, star: StarController, length: StarNameLength): String {
    return when (length) {
        // Minimal pairs short prefixes with short constellation names; ShortPrefix keeps the short
        // prefix but the long constellation name.
        StarNameLength.Minimal -> composeStarName(context, star, R.array.starPrefixesShort, R.array.constellationNamesShort)
        StarNameLength.ShortPrefix -> composeStarName(context, star, R.array.starPrefixesShort, R.array.constellationNamesLong)
        StarNameLength.Full -> composeStarName(context, star, R.array.starPrefixesLong, R.array.constellationNamesLong)
        StarNameLength.None -> ""
    }
}

@DrawableRes fun fleetIcon(fleet: FleetController): Int {
    // Picks the ship type with the highest count. On a tie maxBy keeps the first entry in the
    // map's iteration order, and an empty ships map throws NoSuchElementException.
    return shipTypeIcon(fleet.ships.maxBy { it.value.count }.key)
}

fun shipTypeIcon(type: ShipType): Int {
    return when (type) {
        ShipType.Destroyer -> R.drawable.destroyer
        ShipType.Cruiser -> R.drawable.cruiser
        ShipType.Battleship -> R.drawable.battleship
        ShipType.ColonyShip -> R.drawable.colony_ship
        ShipType.TroopTransport -> R.drawable.troop_ship
    }
}

fun shipTypeName(type: ShipType): Int {
    return when (type) {
        ShipType.Destroyer -> R.string.destroyer_project_title
        ShipType.Cruiser -> R.string.cruiser_project_title
        ShipType.Battleship -> R.string.battleship_project_title
        ShipType.ColonyShip -> R.string.colony_ship
        ShipType.TroopTransport -> R.string.troop_ship
    }
}

fun starProperties(context: Context, star: StarController): String {
    val tags = StringBuilder()
    // Builds e.g. "<size>, <star type>, <trait>". The size part is skipped when size is null, and
    // the trait part when it is Normal or null, because nameOf(trait) throws for Normal.
    star.size?.let { tags.append(context.getString(R.string.star_size_short, it) + ", ") }
    tags.append(nameOf(context, star.star.type))
    if (star.trait != TraitType.Normal && star.trait != null) {
        tags.append(", ${nameOf(context, star.trait!!)}")
    }
    // Only the first character is raised, so the label starts in upper case whichever part comes
    // first.
    return capitalize(tags.toString())
}

fun ownerName(context: Context, fleet: FleetController): String {
    // Falls back to the generic unknown label when the owner has no name.
    return fleet.owner.name ?: context.getString(R.string.unknown_name)
}

fun nameOf(context: Context, trait: TraitType): String {
    return context.getString(
        when (trait) {
            // Callers must filter Normal out first, as starProperties does.
            TraitType.Normal -> throw Exception("Normal trait should not be explicitly described")
            TraitType.Ancient -> R.string.trait_ancient
            TraitType.Rich -> R.string.trait_rich
            TraitType.Gems -> R.string.trait_gems
            TraitType.Pleasant -> R.string.trait_pleasant
            TraitType.Ruins -> R.string.trait_ruins
        }
    )
}

fun nameOf(context: Context, type: StarType): String {
    return context.getString(
        when (type) {
            StarType.Normal -> R.string.star_normal
            StarType.Dwarf -> R.string.star_dwarf
            StarType.Debris -> R.string.star_debris
            StarType.Nebula -> R.string.star_nebula
            StarType.Giant -> R.string.star_giant
        }
    )
}

/**
 * The invention's string resource takes the Roman numeral built below as its format argument.
 */
fun nameOf(context: Context, type: InventionType, level: Int): String {
    val name = when (type) {
        InventionType.PopGrowth -> R.string.invention_pop_growth_name
        InventionType.FactoryCost -> R.string.invention_factory_cost_name
        InventionType.ColonyShipPop -> R.string.invention_colony_ship_pop_name
        InventionType.TroopGrowth -> R.string.invention_troop_growth_name
        InventionType.BattleshipArmor -> R.string.invention_battleship_armor_name
        InventionType.NoncombatAttack -> R.string.invention_noncombat_attack_name
        InventionType.TroopshipRecovery -> R.string.invention_troopship_recovery_name
        InventionType.DestroyerAttack -> R.string.invention_destroyer_attack_name
        InventionType.DestroyerBombs -> R.string.invention_destroyer_bombs_name
        InventionType.CruiserEvasion -> R.string.invention_cruiser_evasion_name
        else -> throw Exception("Unknown invention")
    }
    // Level is zero-based: 0 gives "I" and 3 gives "IV". Any other level throws, as does any
    // invention type not listed above.
    val levelString = when (level + 1) {
        1 -> "I"
        2 -> "II"
        3 -> "III"
        4 -> "IV"
        else -> throw Exception()
    }
    return context.getString(name, levelString)
}

@StringRes fun resourceOf(bonusType: MetaBonusType): Int {
    return when (bonusType) {
        MetaBonusType.ColonySizeBonus -> R.string.colony_size_bonus_name
        MetaBonusType.AttackBonus -> R.string.attack_bonus_name
        MetaBonusType.DefenseBonus -> R.string.defense_bonus_name
        MetaBonusType.ResearchBonus -> R.string.research_bonus_name
        MetaBonusType.IndustryBonus -> R.string.ind_bonus_name
        MetaBonusType.FriendlySpeedBonus -> R.string.stargate_bonus_name
        MetaBonusType.FactoriesBonus -> R.string.factory_limit_bonus_name
        MetaBonusType.BombardDefenseBonus -> R.string.colony_shield_bonus_name
    }
}

@StringRes fun resourceOf(type: RelationType): Int {
    return when (type) {
        RelationType.Alliance -> R.string.relation_alliance_short
        RelationType.Peace -> R.string.relation_peace_short
        RelationType.War -> R.string.relation_war_short
    }
}

/**
 * Shows at most one decimal and puts a plus sign on non-negative values: 2.34 formats as "+2.3", 0
 * as "+0" and -1.5 as "-1.5".
 */
val incomeFormatter = DecimalFormat().apply {
    maximumFractionDigits = 1
    positivePrefix = "+"
}
/**
 * Every color goes through getColor above, so the pre-23 fallback applies to each player color.
 */
@ColorInt fun colorOf(gameColor: PlayerColor, context: Context): Int {
    return when (gameColor) {
        PlayerColor.Red -> getColor(context, R.color.player_red)
        PlayerColor.Green -> getColor(context, R.color.player_green)
        PlayerColor.Blue -> getColor(context, R.color.player_blue)
        PlayerColor.Yellow -> getColor(context, R.color.player_yellow)
        PlayerColor.Pink -> getColor(context, R.color.player_pink)
        PlayerColor.Orange -> getColor(context, R.color.player_orange)
        PlayerColor.Cyan -> getColor(context, R.color.player_cyan)
        PlayerColor.Grey -> getColor(context, R.color.player_grey)
        PlayerColor.None -> getColor(context, R.color.player_none)
    }
}

/**
 * The JvmName is needed because this extension compiles to colorOf(PlayerColor, Context), the same
 * JVM signature as the top-level function above. The same holds for the two aliases below.
 */
@JvmName("colorOfColor") @ColorInt fun PlayerColor.colorOf(context: Context): Int = colorOf(this, context)

@JvmName("resourceOfRelation") @StringRes fun RelationType.resourceOf(): Int = resourceOf(this)

@JvmName("shipTypeNameOf") @StringRes fun ShipType.shipTypeName(): Int = shipTypeName(this)

fun shipCountText(context: Context, fleet: FleetController): String {
    // Reduces each ship entry to its count and formats it through the map overload.
    return shipCountText(context, fleet.ships.mapValues { it.value.count })
}

fun shipCountText(context: Context, ships: Map<ShipType, Int>): String {
    // Produces one formatted count per entry, joined with ", " in the map's iteration order; an
    // empty map gives an empty string.
    return ships.entries.map { entry -> context.getString(
        when (entry.key) {
            ShipType.TroopTransport -> R.string.troop_ship_count
            ShipType.Battleship -> R.string.battleship_count
            ShipType.ColonyShip -> R.string.colony_ship_count
            ShipType.Cruiser -> R.string.cruiser_count
            ShipType.Destroyer -> R.string.destroyer_count
        }, entry.value) }.joinToString()
}
