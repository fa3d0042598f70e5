/*
 * Builds a dialog that breaks a colony's research into a passive table and an active table. The
 * data comes from the colonyInfo of the activity-scoped AppViewModel, not from arguments. Factors
 * used by both tables (industry usage, the sociology multiplier and the stimulus multiplier) are
 * computed once. Each table is then filled, or hidden entirely, depending on whether that research
 * output is above zero. Within a table, rows that do not apply are hidden, such as the quantum row
 * outside SurvivalModeController.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import com.dravotix.ancientstar1.AppViewModel
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.modes.SurvivalModeController
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.util.toString

/*
 * Shows a breakdown of research output for the colony.
 */

class ResearchOutputDescription : DialogFragment() {

    /**
     * This property holds the view model despite its name. The local rootView in onCreateView
     * shadows it, which is why the code reaches it through this.rootView.
     */
    private val rootView: AppViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // colonyInfo must be set before this dialog is created, or the !! on the next line throws.
        val rootView = inflater.inflate(R.layout.dialog_research_output_dec, container, false)

        // colony data comes from the shared view model
        val colonyData = this.rootView.colonyInfo!!
        val colony = colonyData.colony
        val player = colonyData.player
        val metaGame = colonyData.metaGame
        // For example, industryPoints 30 and industryPotential 40 give usage 0.25. The passive
        // table then shows 1 − usage = 0.75, and the active table shows 0.25.
        val usage = 1 - (colony.industryPoints / colony.industryPotential)
        val playerData = player.player
        // Divides metaGame.resBonus out of researchFactor, which the quantum rows show separately.
        // For example, researchFactor 3.0 with resBonus 1.5 shows a sociology multiplier of 2.0.
        val bio = playerData.researchFactor / metaGame.resBonus
        // stimulate is compared with true, so both null and false give a neutral multiplier of 1.
        val stim = if (colony.stimulate != true) 1f else playerData.stimulusFactor

        // passive research
        if (colony.passiveResearch > 0f) { // there is passive research
            // population is asserted non-null whenever passive research is positive, and the same
            // holds in the active table.
            rootView.findViewById<TextView>(R.id.research_out_desc_population_passive).text =
                getString(R.string.change_placeholder, colony.population!!.toString(1))
            // The passive usage row shows only when usage is positive, that is, when
            // industryPoints is below industryPotential.
            if (usage > 0f) {
                rootView.findViewById<TextView>(R.id.research_out_desc_usage_passive).text =
                    getString(R.string.multiplier_placeholder, (1 - usage).toString(2))
            } else {
                rootView.findViewById<View>(R.id.research_out_desc_usage_row_passive).visibility = View.GONE
            }
            // Ancient gets a fixed bonus text. The ruins row below is only kept or hidden, with
            // its text coming from the layout.
            if (colony.star.trait == TraitType.Ancient) { // ancient megastructure present
                rootView.findViewById<TextView>(R.id.research_out_desc_ancient).text =
                    getString(R.string.ancient_megastructure_bonus)
            } else {
                rootView.findViewById<View>(R.id.research_out_desc_ancient_row).visibility = View.GONE
            }
            if (colony.star.trait != TraitType.Ruins) {
                rootView.findViewById<View>(R.id.research_out_desc_ruins_row).visibility = View.GONE
            }
            rootView.findViewById<TextView>(R.id.research_out_desc_sociology_passive).text =
                getString(R.string.multiplier_placeholder, bio.toString(1))
            if (player.mode is SurvivalModeController) {
                rootView.findViewById<TextView>(R.id.research_out_desc_quantum_passive).text =
                    getString(R.string.multiplier_placeholder, metaGame.resBonus.toString(2))
            } else {
                rootView.findViewById<View>(R.id.research_out_desc_quantum_row_passive).visibility = View.GONE
            }

           // The total is the colony's stored value. It is not recomputed from the rows above.
           rootView.findViewById<TextView>(R.id.research_out_desc_total_passive).text = colony.passiveResearch.toString(1)
        } else { // there is no passive research, remove the entire table
            rootView.findViewById<View>(R.id.research_out_desc_passive_table).visibility = View.GONE
        }

        // active research
        if (colony.activeResearch > 0f) { // there is active research
            rootView.findViewById<TextView>(R.id.research_out_desc_population).text =
                getString(R.string.change_placeholder, colony.population!!.toString(1))
            // factories is asserted non-null whenever active research is positive.
            rootView.findViewById<TextView>(R.id.research_out_desc_factories).text =
                getString(R.string.change_placeholder, colony.factories!!.toString(1))
            rootView.findViewById<TextView>(R.id.research_out_desc_sociology).text =
                getString(R.string.multiplier_placeholder, bio.toString(1))
            if (player.mode is SurvivalModeController) {
                rootView.findViewById<TextView>(R.id.research_out_desc_quantum).text =
                    getString(R.string.multiplier_placeholder, metaGame.resBonus.toString(2))
            } else {
                rootView.findViewById<View>(R.id.research_out_desc_quantum_row).visibility = View.GONE
            }
            rootView.findViewById<TextView>(R.id.research_out_desc_stimulus).text =
                getString(R.string.multiplier_placeholder, stim.toString(1))
            // Hidden when usage is 1 or more, which happens when industryPoints is zero or below.
            if (usage < 1f) {
                rootView.findViewById<TextView>(R.id.research_out_desc_usage).text =
                    getString(R.string.multiplier_placeholder, usage.toString(2))
            } else {
                rootView.findViewById<View>(R.id.research_out_desc_usage_row).visibility = View.GONE
            }
            rootView.findViewById<TextView>(R.id.research_out_desc_total).text = colony.activeResearch.toString(1)
        } else { // there is no active research
            rootView.findViewById<View>(R.id.research_out_desc_active_table).visibility = View.GONE
        }
        return rootView
    }
}
