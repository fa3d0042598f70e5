package com.dravotix.ancientstar1

/**
 * Kind 0 refreshes the mode state; any other kind checks messages.
 */
class GalaxyMapTask(private val fragment: GalaxyMapFragment, private val kind: Int):Runnable
{
    override fun run() {
        when (kind) {
            0 -> fragment.modeUpdate()
            else -> fragment.checkMessages()
        }
    }
}
