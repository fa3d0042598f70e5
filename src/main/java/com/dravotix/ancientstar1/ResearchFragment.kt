/*
 * Shows the current player's research screen. Four radio buttons choose the technology that
 * research points go into, three text views show progress, investment and ETA for that choice, a
 * list shows locked inventions with the tech levels they need, and further rows show the player's
 * bonus multipliers and invention effects. onViewCreated first checks that a game is running, then
 * wires the buttons, binds the lateinit views before the first updateInfo, and fills the lists.
 * onSelectTech writes the new choice into the player object and calls updateInfo to refresh the
 * three text views. All data is read from the activity-scoped view model's current game and
 * current player, using non-null assertions throughout.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController

import com.dravotix.ancientstar1.core.game.Invention
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.levelCost
import com.dravotix.ancientstar1.utils.fillContainer
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.nameOf
import com.dravotix.ancientstar1.utils.toString

/**
 * Keeps no game state of its own; each read goes through viewModel.currentGame and its current
 * player controller.
 */
class ResearchFragment : Fragment() {
    /**
     * Scoped to the activity, so this fragment shares the view model with the activity's other
     * fragments, and a tech selection made here changes the same player object they read.
     */
    val viewModel: AppViewModel by activityViewModels()
    /**
     * Click handler shared by all four tech radio buttons. It maps the clicked view's id to a
     * Technology and stores it on the player. An id outside the four leaves the selection
     * unchanged but still refreshes the info.
     */
    fun onSelectTech(view: View) {
        val player = viewModel.currentGame!!.currentPlayer.value!!.player
        when (view.id) {
            R.id.selectChemistryTech    -> player.selectedTech = Technology.Chemistry
            R.id.selectPhysicsTech      -> player.selectedTech = Technology.Physics
            R.id.selectSociologyTech    -> player.selectedTech = Technology.Sociology
            R.id.selectMathematicsTech  -> player.selectedTech = Technology.Mathematics
        }
        updateInfo()
    }
    /**
     * These three views are assigned in onViewCreated just before the first updateInfo call.
     * Calling updateInfo earlier throws UninitializedPropertyAccessException.
     */
    lateinit var progress: TextView
    lateinit var investment: TextView
    lateinit var eta: TextView
    fun updateInfo() {
        val controller = viewModel.currentGame!!.currentPlayer.value!!
        // Looks up the selected tech's research state; the !! throws if techs has no entry for
        // that technology.
        val info = controller.player.techs[controller.player.selectedTech]!!
        val currentPoints = toString(1, info.points)
        // The target shown is levelCost of the current level, so progress reads as current points
        // against the cost of finishing this level.
        val neededPoints = toString(1, levelCost(info.level))
        val researchPoints = toString(1, controller.player.researchPoints)
        progress.text = resources.getString(R.string.research_progress, currentPoints, neededPoints)
        investment.text = resources.getString(R.string.research_investment, researchPoints)
        // Picks the ETA text in order. A positive controller ETA wins. Otherwise, zero or negative
        // research points mean never. Otherwise, the count from simulateInvestment's second
        // component is used if it exceeds 1, else the text is empty. Example: researchEta 0,
        // researchPoints 5, simulateInvestment(5).second 3 gives research_eta_multiple with 3.
        eta.text = if (controller.researchEta > 0)
            resources.getString(R.string.research_eta, controller.researchEta)
        else if (controller.player.researchPoints <= 0f)
            resources.getString(R.string.research_eta_never)
        else if (info.simulateInvestment(controller.player.researchPoints).second > 1)
            resources.getString(R.string.research_eta_multiple, info.simulateInvestment(controller.player.researchPoints).second)
        else ""
    }
    /**
     * Turns one requirement into display text. The number shown is the stored value plus one, so
     * (Physics, 2) formats requirement_physics with "3". Technology values without a string here
     * reach the else branch and throw.
     */
    fun requirementText(valueDef: Pair<Technology, Number>): String {
        val format = when (valueDef.first) {
            Technology.Chemistry    -> R.string.requirement_chemistry
            Technology.Physics      -> R.string.requirement_physics
            Technology.Sociology    -> R.string.requirement_sociology
            Technology.Mathematics  -> R.string.requirement_mathematics
            else -> throw (Exception("Unknown technology"))
        }
        // toInt truncates fractional requirement values before the plus one.
        val text = valueDef.second.toInt() + 1
        return resources.getString(format, text.toString())
    }

    /**
     * Each source triple is (invention type, row view id, value text id). The row's value comes
     * from the first invention in the list with that group. Rows whose type has no invention are
     * set to GONE, and the rest get formatted text. Afterwards, the first visible row gets a top
     * margin.
     */
    fun listEffects(inventions: List<Invention>, root: View, sources: Array<Triple<InventionType, Int, Int>>) {
        // associateBy keeps the last entry for a repeated type. Both entries hold the same find
        // result, though, so repeated types in sources all show the same invention's bonus.
        val effects = sources.associateBy (
            { it.first },
            {source -> inventions.find { it.group == source.first}}
        )
        for (source in sources) {
            if (effects[source.first] != null) {
                val text = root.findViewById<TextView>(source.third)
                // Colony ship population and non-combat attack show a plain value, all others a multiplier
                val format = when (source.first) {
                    InventionType.ColonyShipPop, InventionType.NoncombatAttack -> R.string.placeholder
                    else -> R.string.multiplier_placeholder
                }
                val value = effects[source.first]!!.bonus
                text.text = resources.getString(format, toString(2, value))
            } else root.findViewById<View>(source.second).visibility = View.GONE
        }
        // Only the first shown row of this group gets the widget_spacing top margin. Its left,
        // right and bottom margins are set to 0. If every row is hidden, no margin changes.
        val firstPresentEffect = sources.find{ effects[it.first] != null }
        if (firstPresentEffect != null) {
            val container = root.findViewById<View>(firstPresentEffect.second)
            val layoutParams = container.layoutParams as MarginLayoutParams
            layoutParams.setMargins(0, resources.getDimension(R.dimen.widget_spacing).toInt(), 0, 0)
            container.layoutParams = layoutParams
        }
    }
    /**
     * Inflates without attaching to the container; the fragment framework adds the returned view
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_research, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Leaves the screen before any currentGame!! access, which would throw if no game is
        // running.
        if (!viewModel.ensureGameRunning()) {
            findNavController().popBackStack()
            return
        }
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        val controller = viewModel.currentGame!!.currentPlayer.value!!
        val player = controller.player

        val techButtonChem  = view.findViewById<RadioButton>(R.id.selectChemistryTech)
        val techButtonPhys  = view.findViewById<RadioButton>(R.id.selectPhysicsTech)
        val techButtonSoc   = view.findViewById<RadioButton>(R.id.selectSociologyTech)
        val techButtonMath  = view.findViewById<RadioButton>(R.id.selectMathematicsTech)

        // The chemistry label uses a separate string when ship range is below 2. Each label is
        // given the next level, the current level plus one.
        val techButtonChemText = techButtonChem.resources.getString(
            if (player.shipRange < 2f) R.string.chemistry_tech_range else R.string.chemistry_tech,
            controller.info(Technology.Chemistry).level + 1);
        techButtonChem.text = techButtonChemText.htmlToSpannable()
        techButtonChem.setOnClickListener(::onSelectTech)

        val techButtonPhysText = techButtonPhys.resources.getString(
            R.string.physics_tech,
            controller.info(Technology.Physics).level + 1);
        techButtonPhys.text = techButtonPhysText.htmlToSpannable()
        techButtonPhys.setOnClickListener(::onSelectTech)

        val techButtonSocText= techButtonSoc.resources.getString(
            R.string.sociology_tech,
            controller.info(Technology.Sociology).level + 1);
        techButtonSoc.text = techButtonSocText.htmlToSpannable()
        techButtonSoc.setOnClickListener(::onSelectTech)

        val techButtonMathText = techButtonMath.resources.getString(
            R.string.mathematics_tech,
            controller.info(Technology.Mathematics).level + 1);
        techButtonMath.text = techButtonMathText.htmlToSpannable()
        techButtonMath.setOnClickListener(::onSelectTech)

        // Checks the button matching the stored selection. Setting isChecked does not fire the
        // click listeners, so the selection is not written back here.
        when (player.selectedTech) {
            Technology.Chemistry    -> techButtonChem.isChecked = true
            Technology.Physics      -> techButtonPhys.isChecked = true
            Technology.Sociology    -> techButtonSoc.isChecked = true
            Technology.Mathematics  -> techButtonMath.isChecked = true
        }

        // Bound before updateInfo so its lateinit reads succeed.
        progress    = view.findViewById(R.id.research_progress)
        investment  = view.findViewById(R.id.research_investment)
        eta         = view.findViewById(R.id.research_eta)
        updateInfo()

        val applicationContainer = view.findViewById<ViewGroup>(R.id.application_list)
        // An empty list only hides the container; fillContainer is still called with the empty
        // list.
        if (player.lockedInventions.isEmpty())
            applicationContainer.visibility = View.GONE
        applicationContainer.fillContainer(
            R.layout.item_invention, player.lockedInventions, {
                // Binds one locked invention's item view: its name from group and level, and its
                // requirements joined into one line through requirementText.
                data: Invention, root: View ->
            root.findViewById<TextView>(R.id.invention_text)!!.text =
                nameOf(requireContext(), data.group, data.level)

            // Each requirement is a technology level, listed as the research needed.
            val text = data.requirements.joinToString { requirementText(it) }
            root.findViewById<TextView>(R.id.research_required)!!.text = text
        }, false)
        view.findViewById<TextView>(R.id.tech_bonus_attack     ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.shipWeapons
            )
        )
        view.findViewById<TextView>(R.id.tech_bonus_ship_defense    ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.shipHull
            )
        )
        view.findViewById<TextView>(R.id.tech_bonus_colony_defense  ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.colonyHull
            )
        )
        // Unlike the other bonus rows, the troops multiplier is computed here through player.bonus
        // with base 1.2 and the Sociology tech, not read from a stored field.
        view.findViewById<TextView>(R.id.tech_bonus_troops          ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1, player.bonus(1.2f, Technology.Sociology))
        )
        view.findViewById<TextView>(R.id.tech_bonus_production      ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.productionFactor
            )
        )
        view.findViewById<TextView>(R.id.tech_bonus_research        ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.researchFactor
            )
        )
        // stimulusTech is shifted by one before display, so a stimulusTech of 0.3 is passed to
        // toString as 1.3 under the multiplier format.
        view.findViewById<TextView>(R.id.tech_bonus_stimulus        ).text = resources.getString(
            R.string.multiplier_placeholder, toString(1, player.stimulusTech + 1)
        )
        // Range is shown as a bare number, without the multiplier string.
        view.findViewById<TextView>(R.id.tech_bonus_range           ).text = toString(1, player.shipRange)
        view.findViewById<TextView>(R.id.tech_bonus_speed           ).text = resources.getString(
            R.string.multiplier_placeholder,
            toString(1,
                player.shipSpeedBoost
            )
        )

        // The same effective invention list feeds two listEffects calls. Each call is one group of
        // rows with its own first-row margin.
        val inventions = player.effectiveInventions
        listEffects(inventions, view, arrayOf(
            Triple(InventionType.PopGrowth,
                R.id.invention_population_growth_row,
                R.id.invention_population_growth),
            Triple(InventionType.FactoryCost,
                R.id.invention_factory_cost_row,
                R.id.invention_factory_cost),
            Triple(InventionType.TroopGrowth,
                R.id.invention_troop_growth_row,
                R.id.invention_troop_growth),
            Triple(InventionType.ColonyShipPop,
                R.id.invention_colonizer_population_row,
                R.id.invention_colonizer_population)
        ))
        // NoncombatAttack appears twice, so the colony ship and troop ship attack rows both show
        // the same invention's bonus. listEffects formats that bonus as a plain value, not a
        // multiplier.
        listEffects(inventions, view, arrayOf(
            Triple(InventionType.BattleshipArmor,
                R.id.invention_battleship_defense_row,
                R.id.invention_battleship_defense),
            Triple(InventionType.CruiserEvasion,
                R.id.invention_cruiser_defense_row,
                R.id.invention_cruiser_defense),
            Triple(InventionType.DestroyerAttack,
                R.id.invention_destroyer_attack_row,
                R.id.invention_destroyer_attack),
            Triple(InventionType.DestroyerBombs,
                R.id.invention_destroyer_bombs_row,
                R.id.invention_destroyer_bombs),
            Triple(InventionType.TroopshipRecovery,
                R.id.invention_troop_recovery_row,
                R.id.invention_troop_recovery),
            Triple(InventionType.NoncombatAttack,
                R.id.invention_colony_ship_attack_row,
                R.id.invention_colony_ship_attack),
            Triple(InventionType.NoncombatAttack,
                R.id.invention_troop_ship_attack_row,
                R.id.invention_troop_ship_attack)
        ))
    }
}
