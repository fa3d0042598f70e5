/*
 * Shows a dialog describing a star type and, when present, its trait. Both are read as enum
 * ordinals from the TYPE and optional TRAIT arguments. Each enum constant maps to a string
 * resource, whose HTML is converted to a spannable for display. TraitType.Normal stands for "no
 * trait" and hides both trait views.
 */
package com.dravotix.ancientstar1.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.utils.capitalize
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.nameOf

class StarTypeDescription : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // initialise layout variables
        val rootView = inflater.inflate(R.layout.dialog_star_description, container, false)
        // TYPE is an ordinal into StarType.values(). A missing key reads as 0, which gives the
        // first constant, and an out-of-range value throws.
        val type = StarType.values()[requireArguments().getInt("TYPE")]
        val trait = if (requireArguments().containsKey("TRAIT")) {
            TraitType.values()[requireArguments().getInt("TRAIT")]
        } else {
            // A missing TRAIT is treated as having no trait, which hides the trait views below.
            TraitType.Normal
        }
        rootView.findViewById<TextView>(R.id.star_type_name).text = capitalize(nameOf(requireContext(), type))
        // This when is exhaustive over StarType, so adding a constant requires a new branch here
        // before the code compiles.
        rootView.findViewById<TextView>(R.id.star_type_description).text = (getString(when (type) {
            StarType.Normal -> R.string.star_normal_description
            StarType.Dwarf -> R.string.star_dwarf_description
            StarType.Giant -> R.string.star_giant_description
            StarType.Debris -> R.string.star_debris_description
            StarType.Nebula -> R.string.star_nebula_description
        })).htmlToSpannable()

        // if there is a trait, update it too
        val traitName = rootView.findViewById<TextView>(R.id.star_trait_name)
        val traitDesc = rootView.findViewById<TextView>(R.id.star_trait_description)
        if (trait != TraitType.Normal) {
            traitName.text = capitalize(nameOf(requireContext(), trait))
            traitDesc.text = (getString(when (trait) {
                // This branch cannot be reached because of the Normal check above. It exists only
                // so the when stays exhaustive over TraitType.
                TraitType.Normal -> throw Exception("Normal trait should not be explicitly described")
                TraitType.Ancient -> R.string.trait_ancient_description
                TraitType.Rich -> R.string.trait_rich_description
                TraitType.Gems -> R.string.trait_gems_description
                TraitType.Ruins -> R.string.trait_ruins_description
                TraitType.Pleasant -> R.string.trait_pleasant_description
            })).htmlToSpannable()
        } else { // no trait present
            // The name and description views are both hidden, so the dialog shows only the star
            // type.
            traitName.visibility = View.GONE
            traitDesc.visibility = View.GONE
        }
        return rootView
    }
}
