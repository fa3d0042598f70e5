/*
 * Bundles several unrelated deferred actions into one callable object. The constructor stores a
 * target, an action number and one argument. Later, invoke casts the target and argument to the
 * types that action needs and runs it. The actions post work to a view, trim or complete a
 * navigator state's back stack, or record first-contact events for a player. A receiver or
 * argument of the wrong type makes invoke throw ClassCastException.
 */
package com.dravotix.ancientstar1

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import androidx.navigation.`Navigation$$ExternalSyntheticLambda0`
import androidx.navigation.fragment.FragmentNavigator
import com.dravotix.ancientstar1.core.events.FirstContactFleetEvent
import com.dravotix.ancientstar1.core.events.FirstContactStarEvent
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.map.Colony
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star_Packer
import com.dravotix.ancientstar1.core.players.AiContactOpinion
import com.dravotix.ancientstar1.core.players.AiDifficulty
import com.dravotix.ancientstar1.core.players.AiPlayer
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerInfo
import com.dravotix.ancientstar1.core.players.RelationType
import java.util.Objects
import kotlin.math.floor
import kotlin.math.log
import kotlin.math.min

/**
 * Several small callbacks sharing one class; [lambdaId] selects the one that [invoke] runs.
 */
class GalaxyMapCallbacks(
    @JvmField val receiver: Any?,
    @JvmField val lambdaId: Int,
    @JvmField val argument: Any?
) : () -> Unit {

    /**
     * Builds action 2 for the given state and fragment; the entry and navigator parameters are not
     * stored.
     */
    constructor(
        entry: NavBackStackEntry,
        state: NavController.NavControllerNavigatorState,
        navigator: FragmentNavigator,
        fragment: Fragment
    ) : this(state, 2, fragment)

    /**
     * Builds action 1, which removes entry from the state's back stack; the flag parameter is not
     * stored.
     */
    constructor(
        state: NavController.NavControllerNavigatorState,
        entry: NavBackStackEntry,
        flag: Boolean
    ) : this(state, 1, entry)

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Ids 0, 1, 2 and 4 have their own branches; every other id, 3 included, falls through to
        // the colony branch.
        when (lambdaId) {
            0 -> {
                val view = receiver as View
                val fragment = argument as GalaxyMapFragment
                // Posting queues the fragment action on the view's message queue, so it runs on
                // the UI thread after the current work rather than inside this call.
                view.post(GalaxyMapFragmentExternalSyntheticLambda36(fragment, 1))
            }
            1 -> {
                val state = receiver as NavController.NavControllerNavigatorState
                val entry = argument as NavBackStackEntry
                // The lock stops concurrent back stack edits from interleaving; for example, stack
                // [A, B, C] with entry B becomes [A], and an entry not on the stack leaves it
                // unchanged.
                synchronized(state.backStackLock) {
                    // drop the entry and everything above it
                    state._backStack.value = state._backStack.value.takeWhile { it != entry }
                }
            }
            2 -> {
                val state = receiver as NavController.NavControllerNavigatorState
                val fragment = argument as Fragment
                for (entry in state.transitionsInProgress.value) {
                    if (FragmentNavigator.isLoggingEnabled()) {
                        Objects.toString(entry)
                        Objects.toString(fragment)
                    }
                    state.markTransitionComplete(entry)
                }
            }
            4 -> {
                val player = receiver as Player
                val fleet = argument as Fleet
                // The event names the fleet's owner as the contacted party and goes to the
                // diplomacy list, while the colony branch writes to the map list instead.
                player.diplomacyEvents.add(FirstContactFleetEvent(fleet.owner, fleet))
            }
            else -> {
                val player = receiver as Player
                val colony = argument as Colony
                player.mapEvents.add(FirstContactStarEvent(colony.star, colony.owner))
            }
        }
    }
}
