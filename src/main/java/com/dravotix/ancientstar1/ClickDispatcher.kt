package com.dravotix.ancientstar1

import android.text.method.PasswordTransformationMethod
import android.view.View

import androidx.navigation.fragment.findNavController

import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate
import com.google.android.material.textfield.PasswordToggleEndIconDelegate

// Shared click listener; classId selects which kind of target it acts on.
class ClickDispatcher(
    private val classId: Int,
    private val target: Any,
) : View.OnClickListener {


    /**
     * classId must match the runtime type of target, or the cast throws ClassCastException. Ids
     * outside 0..10 are all treated as SurvivalOverFragment.
     */
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                (target as NewsFragment).click(view)
            }
            1 -> {
                (target as MaterialDatePicker<*>).click(view)
            }
            2 -> {
                (target as ClearTextEndIconDelegate).click(view)
            }
            3 -> {
                (target as DropdownMenuEndIconDelegate).click(view)
            }
            4 -> {
                (target as PasswordToggleEndIconDelegate).click(view)
            }
            5 -> {
                (target as AboutFragment).click(view)
            }
            6 -> {
                (target as AudienceFragment).click(view)
            }
            7 -> {
                (target as ContactsFragment).click(view)
            }
            8 -> {
                (target as QubitBonusesFragment).click(view)
            }
            9 -> {
                (target as SelfInfoFragment).click(view)
            }
            10 -> {
                (target as ShopFragment).click(view)
            }
            else -> {
                (target as SurvivalOverFragment).click(view)
            }
        }
    }

    /**
     * The toolbar navigation icons of these fragments only pop the back stack.
     */
    private fun NewsFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun MaterialDatePicker<*>.click(view: View) {
            dateSelector
            throw NullPointerException()
    }

    private fun ClearTextEndIconDelegate.click(view: View) {
            // Does nothing when there is no edit text attached.
            run { editText }?.run {
                text?.clear()
                refreshIconState()
            }
    }

    private fun DropdownMenuEndIconDelegate.click(view: View) {
            // Opens the dropdown when it is closed and closes it when it is open.
            showHideDropdown()
    }

    private fun PasswordToggleEndIconDelegate.click(view: View) {
            run { editText }?.run {
                // The cursor end is kept so it can be restored after the transformation method is
                // swapped. selectionEnd is -1 when there is no selection, so restoring is skipped
                // in that case.
                val selection = selectionEnd
                // Masked text becomes plain, and any other state becomes masked.
                if (editText != null && editText.transformationMethod is PasswordTransformationMethod) {
                    editText.transformationMethod = null
                } else {
                    editText.transformationMethod = PasswordTransformationMethod.getInstance()
                }

                if (selection >= 0) {
                    editText.setSelection(selection)
                }
                refreshIconState()
            }
    }

    private fun AboutFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun AudienceFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun ContactsFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun QubitBonusesFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun SelfInfoFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun ShopFragment.click(view: View) {
            findNavController().popBackStack()
    }

    private fun SurvivalOverFragment.click(view: View) {
            findNavController().popBackStack()
    }
}
