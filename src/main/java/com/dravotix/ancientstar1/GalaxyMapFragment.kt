/*
 * Runs the galaxy map screen: it binds the map view, the button row, the bank and income readouts,
 * the task list and an InfoGroup bottom sheet that shows one info panel at a time. Map taps go
 * from the scene to onMapTap, which sends the selected fleet, selects a star or fleet, or opens
 * the multiple-selection list, and each of these picks the panel InfoGroup shows. The current
 * player is observed from the game held by the shared AppViewModel. For each player, onNewPlayer
 * builds a fresh GalaxyMapScene and then calls modeUpdate, which shows or hides controls for the
 * game mode and tutorial step and then checks messages. Selection state lives in the scene's
 * player controller (selectedFleet, selectedStars, selectedFleets) and in the player's customData,
 * so most methods need onViewCreated to have bound every lateinit view first and need a player to
 * have been observed.
 */
package com.dravotix.ancientstar1

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.preference.PreferenceManager

import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.dravotix.ancientstar1.bottominfos.BackToMultiselect
import com.dravotix.ancientstar1.bottominfos.EspionageInfo
import com.dravotix.ancientstar1.bottominfos.InfoGroup
import com.dravotix.ancientstar1.bottominfos.MessageList
import com.dravotix.ancientstar1.bottominfos.MultipleSelectionList
import com.dravotix.ancientstar1.bottominfos.OthersColonyInfo
import com.dravotix.ancientstar1.bottominfos.OthersFleetInfo
import com.dravotix.ancientstar1.bottominfos.OwnColonyInfo
import com.dravotix.ancientstar1.bottominfos.OwnFleetInfo
import com.dravotix.ancientstar1.bottominfos.UncolonizedInfo
import com.dravotix.ancientstar1.core.events.ADiplomacyEventInfo
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.BombardmentEventInfo
import com.dravotix.ancientstar1.core.events.CombinedSpaceCombatInfo
import com.dravotix.ancientstar1.core.events.FirstContactFleetEventInfo
import com.dravotix.ancientstar1.core.events.InventionEventInfo
import com.dravotix.ancientstar1.core.events.ResearchEventInfo
import com.dravotix.ancientstar1.core.game.modes.IGameModeController
import com.dravotix.ancientstar1.core.game.modes.NormalModeController
import com.dravotix.ancientstar1.core.game.modes.SurvivalModeController
import com.dravotix.ancientstar1.core.game.modes.TaskInfo
import com.dravotix.ancientstar1.core.game.modes.tutorial.ColonyOverviewStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.EndStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.MapNavigationStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.SelectHomeworldStep
import com.dravotix.ancientstar1.core.game.modes.tutorial.TutorialModeController
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.incomeFormatter
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.customviews.GalaxyMap
import com.dravotix.ancientstar1.dialogs.BombardmentLog
import com.dravotix.ancientstar1.dialogs.CombatLog
import com.dravotix.ancientstar1.dialogs.MissionPrompt
import com.dravotix.ancientstar1.dialogs.SupplyBreakdown
import com.dravotix.ancientstar1.drawing.GalaxyMapScene
import com.dravotix.ancientstar1.game.ColonyLostInfo
import com.dravotix.ancientstar1.players.PlayerViewData
import com.dravotix.ancientstar1.utils.fillContainer

class GalaxyMapFragment : Fragment() {

    /**
     * Activity-scoped view model shared with the other screens; newsEvent, mapEvent and contact
     * are set on it here just before navigating or opening a dialog.
     */
    private val rootView by activityViewModels<AppViewModel>()
    /**
     * Throws when no game is loaded, so onViewCreated checks ensureGameRunning before anything
     * reads it.
     */
    private val game get() = rootView.currentGame!!
    /**
     * Stays null until the first player controller arrives in onNewPlayer; the methods that use
     * scene!! assume that has already happened.
     */
    private var scene: GalaxyMapScene? = null

    private lateinit var map: GalaxyMap
    private lateinit var researchButton: ImageButton
    private lateinit var diplomacyButton: ImageButton
    private lateinit var messagesButton: ImageButton
    private lateinit var qubitBonusesButton: ImageButton
    private lateinit var supplyPanel: View
    private lateinit var supplyIcon: View
    private lateinit var turnButton: Button
    private lateinit var backToMultiselect: BackToMultiselect
    private lateinit var ownColonyInfo: OwnColonyInfo
    private lateinit var uncolonizedInfo: UncolonizedInfo
    private lateinit var othersColonyInfo: OthersColonyInfo
    private lateinit var ownFleetInfo: OwnFleetInfo
    private lateinit var othersFleetInfo: OthersFleetInfo
    private lateinit var multipleSelection: MultipleSelectionList
    private lateinit var espionageInfo: EspionageInfo
    private lateinit var messageList: MessageList
    private lateinit var infoGroup: InfoGroup
    private lateinit var bankInfo: TextView
    private lateinit var incomeInfo: TextView
    private lateinit var taskList: ViewGroup

    /**
     * Autosaves on every navigation except to the map itself, the research screen or the diplomacy
     * screen.
     */
    private val navListener = NavController.OnDestinationChangedListener { _, destination, _ ->
        if (destination.id !in listOf(R.id.galaxyMapFragment, R.id.researchFragment, R.id.diplomacyFragment))
        {
            rootView.autosave()
        }
    }

    /**
     * The inflated layout is returned as non-null; onViewCreated looks up every view in it.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_galaxy_map, container, false)!!

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so the autosave listener is active while this fragment is
        // in the foreground.
        findNavController().addOnDestinationChangedListener(navListener)
    }

    override fun onPause() {
        // Removed before super.onPause, pairing with onResume, so the autosave only runs on
        // destination changes while this fragment is resumed.
        findNavController().removeOnDestinationChangedListener(navListener)
        super.onPause()
    }

    /**
     * Map-located events centre the map on their star or fleet, diplomacy events open contacts,
     * and research or invention events open research. Any other type is ignored. AMapEventInfo is
     * matched first, so its subtypes never reach the later branches.
     */
    private fun openEvent(info: Any) {
        when (info) {
            is AMapEventInfo -> map.lookAt(info.location.star.position)
            is ColonyLostInfo -> map.lookAt(info.location.star.position)
            is FirstContactFleetEventInfo -> map.lookAt(info.event.fleet.position)
            is ADiplomacyEventInfo ->
                findNavController().navigate(R.id.action_galaxyMapFragment_to_contactsFragment)
            is ResearchEventInfo, is InventionEventInfo ->
                findNavController().navigate(R.id.action_galaxyMapFragment_to_researchFragment)
        }
    }

    /**
     * Refreshes the bank and net income readouts from the current player; called on a new player
     * and by panels that spend money.
     */
    private fun onPlayerDataChange() {
        val player = game.currentPlayer.value!!.player
        bankInfo.text = player.money.toString(1)
        incomeInfo.text = incomeFormatter.format(player.netIncome)
    }

    /**
     * Recomputes control visibility from the game mode. Research, diplomacy and the supply
     * readouts stay hidden through the tutorial until its EndStep. The turn button is hidden only
     * on the steps listed in isTurnHidden, and the qubit bonuses button is shown only in survival
     * mode.
     */
    private fun modeUpdate() {
        val mode = game.mode

        researchButton.visibility = if (mode is TutorialModeController &&
            mode.mode.step !is EndStep) View.GONE else View.VISIBLE
        diplomacyButton.visibility = if (mode is TutorialModeController &&
            mode.mode.step !is EndStep) View.GONE else View.VISIBLE
        supplyPanel.visibility = if (mode is TutorialModeController &&
            mode.mode.step !is EndStep) View.GONE else View.VISIBLE
        supplyIcon.visibility = if (mode is TutorialModeController &&
            mode.mode.step !is EndStep) View.GONE else View.VISIBLE
        turnButton.visibility = if (mode.isTurnHidden()) View.GONE else View.VISIBLE

        qubitBonusesButton.visibility = if (mode is SurvivalModeController) View.VISIBLE else View.GONE

        // The task list is rebuilt from mode.tasks on every update, so completed tasks get their
        // strikethrough refreshed.
        taskList.fillContainer(R.layout.item_task, mode.tasks, { task, itemView ->
            (itemView as TextView).text = task.describe(requireContext())
        }, false)

        // Tutorial steps can change what the map highlights and what the open panel should offer,
        // so both are refreshed here.
        if (mode is TutorialModeController) {
            scene?.redraw()
            infoGroup.current?.modeUpdate(mode)
        }

        checkMessages()
    }

    /**
     * Returns early when there is no current player yet.
     */
    private fun checkMessages() {
        val playerController = game.currentPlayer.value ?: return
        val player = playerController.player
        val isEmpty = playerController.reports(requireContext()).isEmpty()
        // The messages button is hidden only when the player has no read messages and there are no
        // reports; either one on its own keeps it visible.
        messagesButton.visibility = if ((player.customData?.readMessages.isNullOrEmpty())
                && isEmpty) View.GONE else View.VISIBLE

        // nextMessage yields a pair of prompt array and index that is passed to MissionPrompt.
        // When the prompt is dismissed, onPromptDismiss calls this method again, so the next
        // pending message can follow.
        val nextMessage = player.customData?.nextMessage(game.mode.messages)

        if (nextMessage != null) {
            MissionPrompt().apply {
                arguments = bundleOf("PROMPT_ARRAY" to nextMessage.first,
                                     "PROMPT_INDEX" to nextMessage.second)
            }.show(parentFragmentManager, "mission_prompt")
        }

        // Whenever there are reports, the message list replaces whatever panel the sheet was
        // showing.
        if (!isEmpty) infoGroup.show(messageList) {
            it.show(playerController, ::openEvent)
        }
    }

    /**
     * Called for each new player controller: builds the scene for it and shows its news or its
     * last selection.
     */
    private fun onNewPlayer(controller: PlayerController) {
        val context = requireContext()
        // The default_rally preference defaults to true and is copied onto the player on every
        // call, so a changed setting takes effect on the next player switch.
        val defaultRally = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("default_rally", true)
        val player = controller.player
        player.defaultRally = defaultRally
        // View data is created once per player and kept in customData, so selection and sheet
        // state persist across scene rebuilds.
        if (player.customData == null) {
            val data = PlayerViewData()
            data.initView(controller)
            controller.player.customData = data
        }
        // A new scene replaces the old one for each controller, and its taps are routed to
        // onMapTap.
        val scene = GalaxyMapScene(controller)
        scene.onSelect = { onMapTap(it) }
        this.scene = scene
        map.scene = scene
        // The stored turn is shown plus one; a stored turn of 0 shows as turn 1.
        turnButton.text =
            resources.getString(R.string.turn, controller.gameController.data.turn + 1)
        onPlayerDataChange()
        val destination = findNavController().currentDestination
        // News and selection restore happen only while the map is the current screen, so a player
        // change seen from another screen does not navigate away.
        if (destination != null && destination.id == R.id.galaxyMapFragment) {
            val globalEvents = game.currentPlayer.value!!.globalEvents
            // Only the first global event is removed and shown. The rest stay in the list and are
            // shown on later calls, one event per visit.
            if (globalEvents.any()) {
                val info = globalEvents.first()
                globalEvents.remove(info)
                rootView.newsEvent = info
                findNavController().navigate(R.id.action_galaxyMapFragment_to_newsFragment)
            } else {
                restoreSelection()
            }
        }
        modeUpdate()
    }

    /**
     * A map tap: the selection may mix types; each list keeps only its own type, so anything else
     * in it is ignored.
     */
    private fun onMapTap(items: Iterable<*>) {
        val stars = items.filterIsInstance<StarController>()
        val fleets = items.filterIsInstance<FleetController>()
        val events = items.filterIsInstance<AMapEventInfo>()
        // Assumes a scene exists; taps only arrive from the scene set in onNewPlayer.
        val player = scene!!.player
        // reset the back-to-multiselect state and hide it
        backToMultiselect.stars = emptyList()
        backToMultiselect.fleets = emptyList()
        backToMultiselect.events = emptyList()
        backToMultiselect.group.visibility = View.INVISIBLE
        // One tapped star with an own fleet selected always sends the fleet, even if fleets were
        // tapped too. For example, one star plus two fleets while an own fleet is selected sends
        // that fleet.
        if (stars.size == 1 && player.selectedFleet?.isOwn == true) {
            sendFleet(stars.first())
        } else if (stars.size + fleets.size > 1 || events.isNotEmpty()) {
            infoGroup.show(multipleSelection) {
                it.update(stars, fleets, events, player)
            }
            val selectedFleet = scene!!.player.selectedFleet
            if (selectedFleet != null && !selectedFleet.isOwn) {
                scene!!.player.deselect()
            } else {
                val scenePlayer = scene!!.player
                scenePlayer.selectedStars[scenePlayer.player] = null
            }
        } else {
            //one selected star or one selected fleet or nothing
            if (stars.size == 1 && player.selectedFleet == null) {
                selectStar(stars.first())
                player.selectedStars[player.player]=stars.first().star
            } else if (fleets.size == 1) {
                onFleetSelect(fleets.first())
            } else {//nothing to select - deselect
                // The map is redrawn only if a fleet was selected, because only then does the
                // drawn selection change.
                val redraw = player.selectedFleet != null
                player.deselect()
                infoGroup.hideAll()
                if (redraw) scene!!.redraw()
            }
        }
    }

    /**
     * Used by the multiple-selection list: with an own fleet selected, picking a star sends the
     * fleet there instead of showing the star.
     */
    private fun onStarSelect(star: StarController) {
        val selectedFleet = scene!!.player.selectedFleet
        if (selectedFleet != null && selectedFleet.isOwn) {
            sendFleet(star)
        } else {
            selectStar(star)
        }
    }

    /**
     * Records the fleet as this player's selection and redraws so the map marks it.
     */
    private fun onFleetSelect(fleet: FleetController) {
        selectFleet(fleet)
        val player = scene!!.player
        player.selectedFleets[player.player] = fleet
        scene!!.redraw()
    }

    /**
     * A combat or bombardment opens its log; any other event is opened like a report.
     */
    private fun selectEvent(event: Any) {
        // Stored on the shared model before the dialog opens, so the event is available once the
        // log is shown.
        rootView.mapEvent = event
        when (event) {
            is CombinedSpaceCombatInfo -> CombatLog().show(parentFragmentManager, "combat_log")
            is BombardmentEventInfo -> BombardmentLog().show(parentFragmentManager, "bombardment_log")
            else -> openEvent(event)
        }
    }

    /**
     * Hailing a colony's owner opens the diplomacy screen with that player.
     */
    private fun onHail(star: StarController) {
        // Requires the star to have a colony with an owner; only the foreign colony panel offers
        // hailing.
        rootView.contact = star.colony!!.owner!!
        findNavController().navigate(R.id.diplomacyFragment)
    }

    private fun openEspionage(star: StarController) {
        // Opens the espionage panel for the star, using the current player, which must be present.
        infoGroup.show(espionageInfo) { it.update(star, game.currentPlayer.value!!) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Without a running game the fragment leaves at once and the lateinit views are never
        // bound.
        if (!rootView.ensureGameRunning()) {
            // no game running any more
            findNavController().popBackStack()
            return
        }

        // long press on a button shows its description
        val hintListener = View.OnLongClickListener {
            Toast.makeText(requireContext(), it.contentDescription, Toast.LENGTH_SHORT).show()
            true
        }

        map = view.findViewById(R.id.map)
        // Taps are ignored until a scene exists.
        map.setOnTapListener { scene?.onTap(it) }
        val backButton = view.findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener { findNavController().popBackStack() }
        backButton.setOnLongClickListener(hintListener)
        researchButton = view.findViewById(R.id.research_button)
        researchButton.setOnClickListener {
            findNavController().navigate(R.id.action_galaxyMapFragment_to_researchFragment)
        }
        researchButton.setOnLongClickListener(hintListener)
        diplomacyButton = view.findViewById(R.id.diplomacy_button)
        diplomacyButton.setOnClickListener {
            findNavController().navigate(R.id.action_galaxyMapFragment_to_contactsFragment)
        }
        diplomacyButton.setOnLongClickListener(hintListener)
        messagesButton = view.findViewById(R.id.messages_button)
        messagesButton.setOnClickListener {
            game.currentPlayer.value?.let { playerController ->
                infoGroup.show(messageList) {
                    it.show(playerController, ::openEvent)
                }
            }
        }
        messagesButton.setOnLongClickListener(hintListener)

        // Tutorial mode gets the message icon and every other mode gets the reports icon.
        messagesButton.setImageDrawable(ContextCompat.getDrawable(requireContext(),
            if (game.mode is TutorialModeController) R.drawable.message_icon
            else R.drawable.reports_icon))

        qubitBonusesButton = view.findViewById(R.id.qbonuses_button)
        qubitBonusesButton.setOnClickListener {
            findNavController().navigate(R.id.action_galaxyMapFragment_to_qubitBonusesFragment)
        }
        qubitBonusesButton.setOnLongClickListener(hintListener)

        supplyPanel = view.findViewById(R.id.supply_numbers)
        supplyPanel.setOnClickListener { showSupplyDetails() }
        supplyIcon = view.findViewById(R.id.supply_icon)
        supplyIcon.setOnClickListener { showSupplyDetails() }

        turnButton = view.findViewById(R.id.turn_button)
        turnButton.setOnClickListener {
            // Ending the turn comes first, so the end check sees the new turn's data.
            rootView.endTurn()
            // Open the game-over screen matching the mode if the game has ended.
            val data = game.controller.data
            // When the game has ended, normal mode opens the game-over screen; every other mode
            // opens the survival-over screen.
            if (data.mode.ended(data)) findNavController().navigate(
                if (game.mode is NormalModeController) R.id.gameOverFragment else R.id.survivalOverFragment
            )
        }
        turnButton.setOnLongClickListener(hintListener)

        bankInfo = view.findViewById(R.id.player_bank)
        incomeInfo = view.findViewById(R.id.player_income)
        taskList = view.findViewById(R.id.task_list)

        // LiveData delivers to this observer only once the view lifecycle is started, which is
        // after the rest of this method has bound the views onNewPlayer uses. Null players are
        // skipped.
        game.currentPlayer.observe(viewLifecycleOwner) {
            if (it != null) {
                onNewPlayer(it)
            }
        }

        // Posted to the map view, so it runs later rather than during the task update.
        (game.mode as? TutorialModeController)?.mode?.onTaskUpdate = { map.post { modeUpdate() } }

        // Reopens the list saved in the shortcut, clears the current selection and redraws the
        // map.
        val backPress = { popup: BackToMultiselect ->
            infoGroup.show(multipleSelection) {
                it.update(popup.stars, popup.fleets, popup.events, scene!!.player)
            }
            scene!!.player.deselect()
            scene!!.redraw()
        }

        // shortcut back to the list of everything at the selected star
        backToMultiselect = BackToMultiselect().apply {
            // Captured here because inside the nested apply below, this refers to the view group.
            val popup = this
            group = view.findViewById<ViewGroup>(R.id.back_icons).apply {
                setOnClickListener { backPress(popup) }
            }
            starIcon = view.findViewById(R.id.back_star)
            fleetsIcon = view.findViewById(R.id.back_has_fleets)
            eventsIcon = view.findViewById(R.id.back_has_events)
        }

        // Changes made in the own colony panel can spend money, so they refresh the readouts as
        // well as the map.
        ownColonyInfo = OwnColonyInfo(rootView) { onPlayerDataChange(); scene?.redraw() }
        uncolonizedInfo = UncolonizedInfo(this::openEspionage) { scene?.redraw() }
        othersColonyInfo = OthersColonyInfo(this::onHail,
            this::openEspionage) { scene?.redraw() }
        ownFleetInfo = OwnFleetInfo(R.layout.bottomsheet_own_fleet, null)
        othersFleetInfo = OthersFleetInfo(R.layout.bottomsheet_others_fleet, null)
        espionageInfo = EspionageInfo { onPlayerDataChange() }
        messageList = MessageList(R.layout.bottomsheet_multiple_selectables, null)
        // Star and fleet picks go through the same routing as single taps, so an own selected
        // fleet is sent to a picked star.
        multipleSelection = MultipleSelectionList(backToMultiselect,
            { onStarSelect(it) },
            { onFleetSelect(it) },
            this::selectEvent)

        // The top panel receives the sheet's top part only in portrait with colony_info_split on.
        // In portrait without the split, the top panel is hidden; in landscape it is left as laid
        // out.
        val portrait = resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT
        val prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        val splitSheet = portrait &&
                prefs.getBoolean("colony_info_split", false)
        val sheet = view.findViewById<ViewGroup>(R.id.bottom_sheet)

        (view.findViewById<View>(if (splitSheet) R.id.top_panel else
            R.id.bottom_sheet_top_parent) as ViewGroup).also {
            // The player is read lazily through the lambda, so InfoGroup always sees the current
            // player rather than the one present now.
            infoGroup = InfoGroup(sheet, it,
                view.findViewById(R.id.bottom_sheet_bottom_parent),
                parentFragmentManager) { game.currentPlayer.value!! }
        }

        if (portrait && !splitSheet) {
            view.findViewById<View>(R.id.top_panel).visibility = View.GONE
        }

        view.findViewById<View>(R.id.close_sheet).setOnClickListener {
            infoGroup.hideAll()
            // The map is redrawn only when a fleet was selected; closing the sheet over a star
            // leaves the star selection in place.
            if (game.currentPlayer.value!!.selectedFleet != null) {
                game.currentPlayer.value!!.deselect()
                scene!!.redraw()
            }
        }

        // With buttons_bottom set, the button row wraps upward. In landscape it is pinned to the
        // bottom left of the turn button. In portrait both the row and the turn button sit above
        // the sheet. The task list loses its BELOW anchor in either case.
        if (prefs.getBoolean("buttons_bottom", false)) {
            val layout = view.findViewById<FlexboxLayout>(R.id.button_row)
            layout.flexWrap = FlexWrap.WRAP_REVERSE

            if (!portrait) {
                (layout.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.LEFT_OF, turnButton.id)
                }
            }
            else {
                (layout.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ABOVE, sheet.id)
                    removeRule(RelativeLayout.BELOW)
                }
                (turnButton.layoutParams as RelativeLayout.LayoutParams).apply {
                    addRule(RelativeLayout.ABOVE, sheet.id)
                    removeRule(RelativeLayout.BELOW)
                }
            }

            (taskList.layoutParams as RelativeLayout.LayoutParams).apply {
                removeRule(RelativeLayout.BELOW)
            }
        }

        // When returning to this screen with a player already present, the previous panel is
        // reopened.
        if (game.currentPlayer.value != null) restoreSelection()

        // Posted, so the message check runs after the dismissed prompt has gone.
        rootView.onPromptDismiss = { view.post { checkMessages() } }
    }

    private fun restoreSelection() {
        val playerController = game.currentPlayer.value!!
        val player = playerController.player

        // Nothing is reopened unless the player's sheet was last left raised.
        if (player.customData?.infoSheetRaised != true) {
            infoGroup.hideAll()
            return
        }

        // A selected fleet takes priority over a selected star.
        if (playerController.selectedFleet != null) {
            selectFleet(playerController.selectedFleet!!)
        }
        else if (playerController.selectedStars[player]?.let {
            playerController.access(it) } != null) {
            selectStar(playerController.selectedStars[player]?.let {
                playerController.access(it)
            }!!)
        }
        else {
            // otherwise, keep nothing selected
            infoGroup.hideAll()
        }
    }

    private fun selectFleet(fleetController: FleetController) {

        // The own fleet panel is used only for own fleets in orbit; an own fleet in transit gets
        // the other fleet panel.
        if (fleetController.isOwn == true && fleetController.inOrbit) {
            infoGroup.show(ownFleetInfo) { it.update(fleetController) }
        }
        else {
            infoGroup.show(othersFleetInfo) { it.update(fleetController) }
        }
    }

    private fun selectStar(starController: StarController) {
        val star = starController.star

        // Own colonies, foreign colonies and uncolonized stars each get their own panel; isOthers
        // is checked only when the star is not own.
        if (starController.isOwn == true) {
            infoGroup.show(ownColonyInfo) { it.update(starController, game) }
        }
        else if (starController.isOthers == true) {
            infoGroup.show(othersColonyInfo) { it.update(starController) }
        }
        else {
            infoGroup.show(uncolonizedInfo) { it.update(starController, game.mode) { star ->
                // Only an own selected fleet can be sent.
                if (scene?.player?.selectedFleet?.isOwn == true) sendFleet(star) } }
        }

        // Records the star as this player's selection. If it has events or own orbiting fleets,
        // the back-to-multiselect shortcut is shown, even for a single fleet.
        scene?.let { it.player?.let { player ->
            // if multiple things at the selected star, bring up the multiselect
            player.selectedStars[player.player] = star

            val events = player.eventsAt(starController)
            val fleets = player.fleets().filter {
                it.inOrbit && it.atStar == starController }

            if (events.isNotEmpty() || fleets.isNotEmpty()) {
                backToMultiselect.show(listOf(starController),
                                       fleets, player.eventsAt(starController))
            }
        } }

        (game.mode as? TutorialModeController)?.mode?.also { mode ->
            (mode.step as? MapNavigationStep)?.also {
                it.selectedStars.add(star.position)
                it.lastSelected = star.position
                it.checkTasks() }
            (mode.step as? SelectHomeworldStep)?.also {
                if (starController.isOwn) it.homeworldSelected = true
                it.checkTasks()
            }
        }
    }

    /**
     * Requires a scene with a player and a selected fleet, as in every caller.
     */
    private fun sendFleet(starController: StarController) {
        val scene = scene!!
        val player = scene.player!!
        // send returns the fleet now under orders, or null. On null the selection is dropped and
        // the sheet closed.
        val fleet = player.selectedFleet!!.send(starController)

        if (fleet != null) {
            selectFleet(fleet)
            player.selectedFleets[player.player] = fleet
        }
        else {
            player.deselect()
            infoGroup.hideAll()
        }

        scene.redraw()
    }

    /**
     * The task text is entry textIndex of the string array named textArray; a completed task is
     * struck through.
     */
    private fun TaskInfo.describe(context: Context): CharSequence {
        // Looks the array up by name at runtime. getIdentifier returns 0 for an unknown name, and
        // getStringArray then throws, so textArray must name an existing array.
        val arrayId = context.resources.getIdentifier(textArray, "array", context.packageName)
        val text = SpannableString(context.resources.getStringArray(arrayId)[textIndex])
        if (completed) text.setSpan(StrikethroughSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    private fun IGameModeController.isTurnHidden(): Boolean {
        val mode = this
        // Compares exact classes, so a subclass of one of these steps does not hide the turn
        // button.
        return mode is TutorialModeController &&
            mode.mode.step::class in arrayOf(
                MapNavigationStep::class,
                SelectHomeworldStep::class,
                ColonyOverviewStep::class
            )
    }

    private fun showSupplyDetails() {
        val player = scene!!.player!!

        // RETURNS is added only when the supply return is positive; otherwise the dialog gets no
        // such key.
        SupplyBreakdown().apply {
            arguments = bundleOf(
                "EXPENSES" to player.player.expenses,
                "INCOME" to player.player.taxes,
            ).apply { if (player.player.supplyReturn > 0) {
                putFloat("RETURNS", player.player.supplyReturn)
            } }
        }.show(parentFragmentManager, "supply_breakdown")
    }
}
