package com.dravotix.ancientstar1

class GalaxyMapFragmentLambda8(
    @JvmField
    val fragment: GalaxyMapFragment,
    @JvmField
    val classId: Int
) :
    Function0<Any> {
    /**
     * Ids 0 to 4 return Unit. Any other id returns the current player and throws if none is set.
     */
    override fun invoke(): Any {
        return when (classId) {
            0 -> {
                // Posted to the map view, so it runs later rather than during this call.
                fragment.map.post(GalaxyMapFragmentLambda36(fragment, 0))
                Unit
            }

            1 -> {
                fragment.onPlayerDataChange()
                fragment.scene?.redraw()
                Unit
            }

            2, 3, 4 -> {
                fragment.scene?.redraw()
                Unit
            }
            else -> {
                val value = fragment.game.currentPlayer.value!!
                value
            }
        }
    }
}
