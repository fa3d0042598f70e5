package com.dravotix.ancientstar1.bottominfos

import androidx.appcompat.widget.TooltipPopup

import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.map.StarController

/**
 * Bottom sheet with several selectables; each callback receives the item picked from its group.
 */
class MultipleSelectionList(
    val backButton: TooltipPopup,
    val onSelectStar: (StarController) -> Unit,
    val onFleetSelect: (Any) -> Unit,
    val onEventSelect: (Any) -> Unit,
): ABottomInfo(R.layout.bottomsheet_multiple_selectables, null)
