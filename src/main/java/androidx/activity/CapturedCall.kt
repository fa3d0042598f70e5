/*
 * Runs one of several small no-argument actions on a single captured object, picked by the integer
 * classId. invoke casts captured to the type that the chosen id expects, so pairing an id with an
 * object of another type throws ClassCastException. Ids 0, 4, 8 and 9 act only for their effects,
 * 1, 3 and 10 to 13 return a value, and 2 builds a NavHostController for a NavHostFragment and
 * restores its saved navigation state. Any other id returns captured unchanged. Beyond its two
 * fields the class keeps no state, so each call depends only on classId and the captured object.
 */
package androidx.activity

import android.os.Bundle

import androidx.core.math.MathUtils
import androidx.lifecycle.ViewModelKt
import androidx.lifecycle.ViewModelStoreOwner
import androidx.navigation.NavBackStackEntryState
import androidx.navigation.NavDeepLink
import androidx.navigation.NavHostController
import androidx.navigation.NavInflater
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import androidx.savedstate.Recreator
import androidx.savedstate.SavedStateRegistryOwner
import androidx.tracing.Trace

import com.android.billingclient.api.zzdl
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.StartMenuFragment
import com.dravotix.ancientstar1.core.game.GameController
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.tutorial.BuildShipStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.ColonyOverviewStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.MapNavigationStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.ScoutStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.SelectHomeworldStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.util.Arc
import com.dravotix.ancientstar1.core.util.ArcPoint
import com.dravotix.ancientstar1.core.util.Vector2

import kotlin.collections.ArrayDeque
import kotlin.math.sqrt

/**
 * Runs one of several small functions, chosen by [classId], on the [captured] object.
 */
class CapturedCall(
    @JvmField val classId: Int,
    @JvmField val captured: Any?
) : Function0<Any?> {

    /**
     * The result type follows classId: null for 0, Unit for 4, 8 and 9, a Boolean for 11, a
     * NavDeepLink for 3, a NavHostController for 2, and for the other ids whatever the read member
     * holds.
     */
    override fun invoke(): Any? {
        when (classId) {
            0 -> {
                (captured as ComponentActivity).reportFullyDrawn()
                return null
            }
            1 -> return ViewModelKt.getSavedStateHandlesVM(captured as ViewModelStoreOwner)
            2 -> {
                val fragment = captured as NavHostFragment
                // A fragment that is not yet attached has no context, so building the controller
                // before attachment fails here.
                val context = fragment.context
                    ?: throw IllegalStateException("NavController cannot be created before the fragment is attached")
                val navHostController = NavHostController(context)
                val impl = navHostController.impl
                val lifecycleObserver = impl.lifecycleObserver
                val navigatorProvider = impl._navigatorProvider
                // The observer is first removed from any earlier owner's lifecycle, so it never
                // listens to two lifecycles at once. When the fragment is already the owner, this
                // step is skipped, so the observer is not added twice.
                if (fragment != impl.lifecycleOwner) {
                    impl.lifecycleOwner?.lifecycle?.removeObserver(lifecycleObserver)
                    impl.lifecycleOwner = fragment
                    fragment.mLifecycleRegistry.addObserver(lifecycleObserver)
                }
                val viewModelStore = fragment.viewModelStore
                // The view model may only change while the back queue is empty. Once setGraph has
                // filled the queue, a change throws, so this step must come before any graph is
                // set.
                if (impl.viewModel != Trace.getInstance(viewModelStore)) {
                    if (!impl.backQueue.isEmpty()) {
                        throw IllegalStateException("ViewModelStore should be set before setGraph call")
                    }
                    impl.viewModel = Trace.getInstance(viewModelStore)
                }
                navigatorProvider.addNavigator(
                    DialogFragmentNavigator(fragment.requireContext(), fragment.childFragmentManager)
                )
                val requireContext2 = fragment.requireContext()
                val childFragmentManager = fragment.childFragmentManager
                val fragmentId = fragment.mFragmentId
                // A fragment id of 0 or -1 falls back to R.id.nav_host_fragment_container. A
                // fragment with id 42 hosts its destinations in container 42.
                val containerId = if (fragmentId == 0 || fragmentId == -1) R.id.nav_host_fragment_container else fragmentId
                navigatorProvider.addNavigator(FragmentNavigator(requireContext2, childFragmentManager, containerId))
                // This bundle is null when nothing was saved under the key, and then the whole
                // restore block is skipped.
                val consumeRestoredStateForKey = (fragment.mSavedStateRegistryController.zzc_2 as zzdl)
                    .consumeRestoredStateForKey("android-support-nav:fragment:navControllerState")
                if (consumeRestoredStateForKey != null) {
                    // The class loader is set before any nested bundle or parcelable is read out
                    // of the saved state.
                    consumeRestoredStateForKey.classLoader = context.classLoader
                    val backStackStates = impl.backStackStates
                    val navigatorState: Bundle?
                    if (consumeRestoredStateForKey.containsKey("android-support-nav:controller:navigatorState")) {
                        navigatorState = consumeRestoredStateForKey.getBundle("android-support-nav:controller:navigatorState")
                        if (navigatorState == null) {
                            MathUtils.keyOrValueNotFoundError("android-support-nav:controller:navigatorState")
                            throw NullPointerException()
                        }
                    } else {
                        navigatorState = null
                    }
                    impl.navigatorStateToRestore = navigatorState
                    impl.backStackToRestore =
                        if (consumeRestoredStateForKey.containsKey("android-support-nav:controller:backStack")) {
                            (Trace.getSavedStateList_impl(
                                "android-support-nav:controller:backStack",
                                consumeRestoredStateForKey
                            ) as List<Bundle>).toTypedArray()
                        } else {
                            null
                        }
                    // The map is cleared before refilling, so saved stacks are never mixed with
                    // entries left from earlier.
                    backStackStates.clear()
                    // The two arrays are read only when both keys exist, and they are paired by
                    // index. An empty id string is stored as null: for destIds [5, 7] and ids
                    // ["a", ""], the map gets 5→"a" and 7→null.
                    if (consumeRestoredStateForKey.containsKey("android-support-nav:controller:backStackDestIds") &&
                        consumeRestoredStateForKey.containsKey("android-support-nav:controller:backStackIds")
                    ) {
                        val intArray = consumeRestoredStateForKey.getIntArray("android-support-nav:controller:backStackDestIds")
                        if (intArray == null) {
                            MathUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackDestIds")
                            throw NullPointerException()
                        }
                        val stringArrayList = consumeRestoredStateForKey.getStringArrayList("android-support-nav:controller:backStackIds")
                        if (stringArrayList == null) {
                            MathUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackIds")
                            throw NullPointerException()
                        }
                        intArray.forEachIndexed { index, destId ->
                            impl.backStackMap[destId] =
                                if (stringArrayList[index] != "") stringArrayList[index] else null
                        }
                    }
                    if (consumeRestoredStateForKey.containsKey("android-support-nav:controller:backStackStates")) {
                        val stringArrayList2 = consumeRestoredStateForKey.getStringArrayList("android-support-nav:controller:backStackStates")
                        if (stringArrayList2 == null) {
                            MathUtils.keyOrValueNotFoundError("android-support-nav:controller:backStackStates")
                            throw NullPointerException()
                        }
                        // Each listed name whose own key is missing is skipped silently.
                        for (next in stringArrayList2) {
                            if (consumeRestoredStateForKey.containsKey("android-support-nav:controller:backStackStates:$next")) {
                                val savedStateList = Trace.getSavedStateList_impl(
                                    "android-support-nav:controller:backStackStates:$next",
                                    consumeRestoredStateForKey
                                )
                                // Entries are appended with addLast in list order, so each deque
                                // keeps the saved stack order.
                                val arrayDeque = ArrayDeque<NavBackStackEntryState>(savedStateList.size)
                                for (entry in savedStateList) {
                                    arrayDeque.addLast(NavBackStackEntryState(entry as Bundle))
                                }
                                backStackStates[next] = arrayDeque
                            }
                        }
                    }
                    // The first read uses default false and the second uses default true. A
                    // missing key gives false then true, which yields null and then false. A
                    // stored false gives false, and a stored true gives true.
                    val handled = consumeRestoredStateForKey.getBoolean("android-support-nav:controller:deepLinkHandled", false)
                    val deepLinkHandled: Boolean? =
                        if (!handled && consumeRestoredStateForKey.getBoolean("android-support-nav:controller:deepLinkHandled", true)) {
                            null
                        } else {
                            handled
                        }
                    navHostController.deepLinkHandled = deepLinkHandled ?: false
                }
                (fragment.mSavedStateRegistryController.zzc_2 as zzdl).registerSavedStateProvider(
                    "android-support-nav:fragment:navControllerState",
                    ComponentActivityExternalSyntheticLambda2(4, navHostController)
                )
                // A graph id saved by an earlier instance replaces the fragment's current graphId
                // before the graph is chosen below.
                val consumeRestoredStateForKey2 = (fragment.mSavedStateRegistryController.zzc_2 as zzdl)
                    .consumeRestoredStateForKey("android-support-nav:fragment:graphId")
                if (consumeRestoredStateForKey2 != null) {
                    fragment.graphId = consumeRestoredStateForKey2.getInt("android-support-nav:fragment:graphId")
                }
                (fragment.mSavedStateRegistryController.zzc_2 as zzdl).registerSavedStateProvider(
                    "android-support-nav:fragment:graphId",
                    ComponentActivityExternalSyntheticLambda2(5, fragment)
                )
                val graphId = fragment.graphId
                val lazy = navHostController.`navInflater$delegate`
                // The fragment's own graphId takes priority and is inflated without start
                // arguments. Only when it is 0 are the arguments consulted, and their
                // startDestinationArgs are passed with that graph.
                if (graphId != 0) {
                    impl.`setGraph$navigation_runtime_release`((lazy.value as NavInflater).inflate(graphId), null)
                } else {
                    val arguments = fragment.mArguments
                    val argumentsGraphId = arguments?.getInt("android-support-nav:fragment:graphId") ?: 0
                    val startDestinationArgs = arguments?.getBundle("android-support-nav:fragment:startDestinationArgs")
                    // If both ids are 0, no graph is set, and the controller is returned with an
                    // empty back queue.
                    if (argumentsGraphId != 0) {
                        impl.`setGraph$navigation_runtime_release`(
                            (lazy.value as NavInflater).inflate(argumentsGraphId),
                            startDestinationArgs
                        )
                    }
                }
                return navHostController
            }
            3 -> {
                val uriPattern = captured as String
                // The captured string is used as the URI pattern, and no action or MIME type is
                // given.
                return NavDeepLink(uriPattern, null, null)
            }
            4 -> {
                val savedStateRegistryOwner = captured as SavedStateRegistryOwner
                // A Recreator is attached to the owner's lifecycle. This call does not act on it
                // directly and only returns Unit.
                savedStateRegistryOwner.lifecycle.addObserver(Recreator(0, savedStateRegistryOwner))
                return Unit
            }
            8 -> {
                // The navigation controller is found from the start menu fragment, and navigation
                // follows the action to the galaxy map.
                Trace.findNavController(captured as StartMenuFragment)
                    .navigate(R.id.action_startMenuFragment_to_galaxyMapFragment)
                return Unit
            }
            9 -> {
                val gameController = captured as GameController
                // The turn is passed to the current mode, with the controller itself as the
                // argument, so each mode decides what a new turn does.
                gameController.data.mode.onNewTurn(gameController)
                return Unit
            }
            10 -> return (captured as BuildShipStep).builtShip
            // This step is complete only after 4 or more stars are scouted; exactly 3 still gives
            // false.
            11 -> return (captured as ScoutStep).scoutedStars > 3
            12 -> return (captured as SelectHomeworldStep).homeworldSelected
            // The value of qubitsUnspent on the meta controller is returned as it is.
            13 -> return (captured as MetaGameController).qubitsUnspent
            else -> return captured
        }
    }
}
