package com.dravotix.ancientstar1.core.game

import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.players.Player

/**
 * One player's ships of a single [ShipType] during combat.
 *
 * Combatants end when all shots are expended.
 *
 * @property type ship type.
 * @property quantity of the fleet with this type.
 * @property owner for weapons, hull, etc.
 */
class Combatant
(val type: ShipType, val quantity: Int, val owner: Player) {
    /** During battle, per-type hit points decay. */
    var hitPoints = quantity.toFloat()
    /** Each Combatant continues until its shots are expended. */
    var shots = getBaseShots() * quantity

    /**
     * @return damage multiplier of one shot of this type against the [target]'s type,
     * reduced by the target owner's evasion and armor inventions.
     */
    fun damageTo(target: Combatant): Float {
        val targetType = target.type
        val targetOwner = target.owner
        // Multiplier by attacker and target type. Ships without their own row use the last table.
        // Colony ships and transports as targets always take the full 1. Bonus defaults of 1 leave
        // a value unchanged: a cruiser against a battleship with armor bonus 1.25 does 0.25 / 1.25
        // = 0.2.
        return when (this.type) {
            ShipType.Cruiser -> when (targetType) {
                ShipType.Cruiser    -> 0.5f / targetOwner.bonus(InventionType.CruiserEvasion, 1f)
                ShipType.Battleship -> 0.25f / targetOwner.bonus(InventionType.BattleshipArmor, 1f)
                else                -> 1f
            }
            ShipType.Destroyer -> when (targetType) {
                ShipType.Cruiser    -> 0.5f / targetOwner.bonus(InventionType.CruiserEvasion, 1f)
                ShipType.Destroyer  -> 0.5f
                ShipType.Battleship -> 0.5f / targetOwner.bonus(InventionType.BattleshipArmor, 1f)
                else                -> 1f
            } * owner.bonus(InventionType.DestroyerAttack, 1f)
            ShipType.Battleship -> when (targetType) {
                ShipType.Destroyer  -> 0.5f
                ShipType.Battleship -> 0.25f / targetOwner.bonus(InventionType.BattleshipArmor, 1f)
                else                -> 1f
            }
            else -> when (targetType) {
                ShipType.Cruiser    -> 0.5f / targetOwner.bonus(InventionType.CruiserEvasion, 1f)
                ShipType.Destroyer  -> 0.5f
                ShipType.Battleship -> 0.25f / targetOwner.bonus(InventionType.BattleshipArmor, 1f)
                else                -> 1f
            }
        }
    }

    /**
     * Value of one ship of this type, used to pick targets and to weigh fleet size.
     */
    fun typeCost() = when (type) {
        // The when has no else, so each new ShipType needs a cost here. Costs set firing order and
        // the value of a kill.
        ShipType.Cruiser       -> 40f
        ShipType.Destroyer     -> 40f
        ShipType.Battleship    -> 80f
        ShipType.ColonyShip    -> 250f
        ShipType.TroopTransport-> 100f
    }

    /**
     * The higher the base, the more shots a single quantity has.
     * @return how many attacks per quantity of this ship type.
     */
    fun getBaseShots(): Float {
        return when (type) {
            ShipType.Battleship -> 2f
            // The default of 0 gives these ships no shots until NoncombatAttack is invented.
            ShipType.ColonyShip, ShipType.TroopTransport -> owner.bonus(InventionType.NoncombatAttack, 0f)
            else -> 1f
        }
    }

    /** Constant bombardment damage multiplier: The higher the bigger. Default 0.1.
     * @return relative bombardment ability.*/
    fun getBombardmentStrength(): Float {
        val baseStrength = when (type) {
            ShipType.ColonyShip, ShipType.TroopTransport -> 0f
            ShipType.Destroyer -> 0.1f * owner.bonus(InventionType.DestroyerBombs, 1f)
            ShipType.Battleship -> 0.5f
            else -> 0.1f
        }
        // CombatSide divides this by base shots again, so each remaining shot bombards at the base
        // strength: a battleship gives 0.5 × 2 = 1 here and 0.5 per shot there.
        return baseStrength * getBaseShots()
    }
}
