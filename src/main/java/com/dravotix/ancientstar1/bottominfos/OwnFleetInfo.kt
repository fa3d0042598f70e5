package com.dravotix.ancientstar1.bottominfos

/**
 * Adds nothing to ABottomInfo; the layout id and optional title id pass straight through.
 */
class OwnFleetInfo(layoutId: Int, titleId: Int?) : ABottomInfo(layoutId, titleId) {
}
