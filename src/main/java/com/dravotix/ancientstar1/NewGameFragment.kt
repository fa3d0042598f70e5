/*
 * Runs the new-game setup screen. It inflates a layout and fills in a name field, a color button,
 * a player-count slider and four list pickers for difficulty, map shape, map size and balance,
 * plus a map preview. Each choice is held in a property delegated to SettingPropertyInt or
 * SettingPropertyString, and all of these delegates share the commitListeners list. Listener
 * objects are built with an integer kind that selects their action. Every selection change must be
 * followed by updateInfo, which refreshes the labels and hands the preview a new generator. The
 * companion object holds the preference keys and the per-shape size tables that selectedMapSize
 * indexes.
 */
package com.dravotix.ancientstar1

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListAdapter
import android.widget.ListPopupWindow
import android.widget.SeekBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.preference.PreferenceManager

import com.dravotix.ancientstar1.core.game.modes.NormalMode
import com.dravotix.ancientstar1.core.gamecreation.CircleRingMap
import com.dravotix.ancientstar1.core.gamecreation.IMapShape
import com.dravotix.ancientstar1.core.gamecreation.MapSize
import com.dravotix.ancientstar1.core.gamecreation.SpiralMap
import com.dravotix.ancientstar1.core.gamecreation.SpiralMapSize
import com.dravotix.ancientstar1.core.gamecreation.SquareMap
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.creation.ColorAdapter
import com.dravotix.ancientstar1.customviews.MapPreview
import com.dravotix.ancientstar1.utils.SettingPropertyInt
import com.dravotix.ancientstar1.utils.SettingPropertyString
import com.dravotix.ancientstar1.utils.colorOf

import java.util.ArrayList

import kotlin.random.Random

class NewGameFragment : Fragment() {
    /**
     * Activity-scoped view model. Its selectedMode decides minPlayers and whether the difficulty
     * row is shown.
     */
    val rootView: AppViewModel by activityViewModels()

    val random = Random.Default

    /**
     * On the first read, the getter copies the stored name from default SharedPreferences into the
     * settingProperties map, and later reads use the map. Because the check is containsKey, an
     * absent preference is cached as a null entry and is not read again. The setter changes only
     * the map entry.
     */
    var playerName: String?
        get() {
        if (!playerNameSetting.viewModel.settingProperties.containsKey(PREF_LAST_GAME_NAME)) {
            val ctx = requireContext()
            playerNameSetting.viewModel.settingProperties[PREF_LAST_GAME_NAME] =
                PreferenceManager.getDefaultSharedPreferences(ctx).getString(PREF_LAST_GAME_NAME, null)
        }

        return playerNameSetting.viewModel.settingProperties[PREF_LAST_GAME_NAME] as String?
    }
        set(value) { playerNameSetting.viewModel.settingProperties[PREF_LAST_GAME_NAME] = value }

    /**
     * Kotlin initializes properties in declaration order, so this list must stay above
     * playerNameSetting and the delegates below. If it were moved after them, they would receive
     * it before it is initialized.
     */
    val commitListeners = ArrayList<(Context) -> Unit>()
    private val playerNameSetting = SettingPropertyString(this, commitListeners)

    /**
     * Defaults to index 2 of ColorAdapter.colors, which updateInfo and the content-description
     * lookup index directly.
     */
    var selectedColor: Int by SettingPropertyInt(
        this,
        commitListeners,
        PREF_LAST_GAME_COLOR,
        2
    )
    var selectedPlayers: Int by SettingPropertyInt(
        this,
        commitListeners,
        PREF_LAST_GAME_PLAYERS,
        2
    )
    var selectedDifficulty: Int by SettingPropertyInt(
        this,
        commitListeners,
        PREF_LAST_GAME_DIFFICULTY,
        1
    )
    /**
     * Values 0 to 5 pick a branch in mapShape. Any other value makes mapShape throw.
     */
    var selectedMapShape: Int by SettingPropertyInt(
        this,
        commitListeners,
        PREF_LAST_GAME_MAP_SHAPE,
        0
    )
    /**
     * Indexes the size tables, each of which has five entries, so the valid range is 0 to 4. The
     * default of 2 picks the middle entry.
     */
    var selectedMapSize: Int by SettingPropertyInt(this, commitListeners, PREF_LAST_GAME_MAP_SIZE, 2)
    var selectedMapBalance: Int by SettingPropertyInt(
        this,
        commitListeners,
        PREF_LAST_GAME_MAP_BALANCE,
        0
    )

    /**
     * NormalMode needs at least 2 players, and every other mode allows 1.
     */
    val minPlayers: Int
        get() = if (rootView.selectedMode is NormalMode) {
            2
        } else {
            1
        }

    /**
     * Builds a new shape object on every read. Shapes 1 and 2 both use CircleRingMap but draw from
     * different tables, and shapes 3 to 5 differ only by their spiral table. A selectedMapSize
     * outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    val mapShape: IMapShape
        get() {
            return when (selectedMapShape) {
                0 -> SquareMap(squareMapSizes[selectedMapSize])
                1 -> CircleRingMap(circleMapSizes[selectedMapSize])
                2 -> CircleRingMap(ringMapSizes[selectedMapSize])
                3 -> SpiralMap(spiral2MapSizes[selectedMapSize])
                4 -> SpiralMap(spiral3MapSizes[selectedMapSize])
                5 -> SpiralMap(spiral6MapSizes[selectedMapSize])
                else -> throw NotImplementedError("GameMap shape")
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_game, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        val toolbar = view.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(NewGameFragmentClickListener(this, 0))
        mapPreview = view.findViewById(R.id.map_preview)

        nameInput = view.findViewById(R.id.player_name_input)
        // Uses the remembered name if there is one. Otherwise it picks a random entry from the
        // human_names resource array.
        nameInput.setText(
            if (playerName != null) {
                playerName
            } else {
                val nameList = resources.getStringArray(R.array.human_names)
                nameList[random.nextInt(nameList.size)]
            },
        )

        colorAdapter = ColorAdapter(requireContext())
        colorPicker = view.findViewById(R.id.player_color_picker)
        colorPicker.setOnClickListener(NewGameFragmentClickListener(this, 1))

        // Clamps a stored count that may not fit the current mode; for example, a saved 1 becomes
        // 2 under NormalMode. This must run before the slider is set up, because the slider's
        // progress is derived from this value.
        selectedPlayers =
            selectedPlayers.coerceIn(minPlayers..ColorAdapter.colors.size)

        val slider = view.findViewById<SeekBar>(R.id.players_slider)
        // The slider is offset by minPlayers, so progress 0 means the minimum. For example, with 8
        // colors and a minimum of 2, max is 6 and a count of 4 gives progress 2.
        slider.max = ColorAdapter.colors.size - minPlayers
        slider.progress = selectedPlayers - minPlayers
        slider.setOnSeekBarChangeListener(SeekBarChangeListener(1, this))

        countInfo = view.findViewById(R.id.player_count_info)

        difficultyContainer = view.findViewById(R.id.difficulty_selection_container)
        difficultyAdapter = ArrayAdapter(requireContext(), R.layout.item_label_only, resources.getStringArray(R.array.difficulty_names))
        difficultyPicker = view.findViewById(R.id.difficulty_picker)

        // Difficulty applies only to NormalMode, so the whole container is hidden in other modes.
        difficultyContainer.visibility = if (rootView.selectedMode !is NormalMode) View.GONE else View.VISIBLE
        difficultyPicker.setOnClickListener(
            NewGameFragmentClickListener(
                this,
                2,
            ),
        )

        shapeAdapter = ArrayAdapter(requireContext(), R.layout.item_label_only, resources.getStringArray(R.array.map_shape_names))
        shapePicker = view.findViewById(R.id.map_shape_picker)
        shapePicker.setOnClickListener(
            NewGameFragmentClickListener(
                this,
                3,
            ),
        )

        sizeAdapter = ArrayAdapter(requireContext(), R.layout.item_label_only, resources.getStringArray(R.array.map_size_names))
        sizePicker = view.findViewById(R.id.map_size_picker)
        sizePicker.setOnClickListener(
            NewGameFragmentClickListener(
                this,
                4,
            ),
        )

        balanceAdapter = ArrayAdapter(requireContext(), R.layout.item_label_only, resources.getStringArray(R.array.map_balance_names))
        balancePicker = view.findViewById(R.id.map_balance_picker)
        balancePicker.setOnClickListener(
            NewGameFragmentClickListener(
                this,
                5,
            ),
        )

        // Must run after every lateinit view and adapter above has been assigned. Otherwise
        // updateInfo throws UninitializedPropertyAccessException.
        updateInfo()

        val startGame = view.findViewById<Button>(R.id.startGameButton)
        startGame.setOnClickListener(
            NewGameFragmentClickListener(
                this,
                6,
            ),
        )
    }

    /**
     * All of these are assigned in onViewCreated, so reading them before that throws. The
     * non-private adapters and nameInput can also be reached from outside the class.
     */
    lateinit var nameInput: EditText
    lateinit var colorAdapter: ColorAdapter
    private lateinit var colorPicker: ImageButton
    private lateinit var countInfo: TextView
    private lateinit var mapPreview: MapPreview
    private lateinit var difficultyContainer: View
    lateinit var difficultyAdapter: ArrayAdapter<String>
    private lateinit var difficultyPicker: Button
    lateinit var shapeAdapter: ArrayAdapter<String>
    private lateinit var shapePicker: Button
    lateinit var sizeAdapter: ArrayAdapter<String>
    private lateinit var sizePicker: Button
    lateinit var balanceAdapter: ArrayAdapter<String>
    private lateinit var balancePicker: Button

    /**
     * Shows a modal dropdown under anchor. When a row is tapped, consumer receives that row's id,
     * updateInfo refreshes the screen, and the popup closes.
     */
    fun openListPicker(
        anchor: View,
        adapter: ListAdapter,
        consumer: (Long) -> Unit,
    ) {
        val listPopupWindow = ListPopupWindow(requireContext())
        listPopupWindow.setAdapter(adapter)

        // A width of 135 dp is converted to pixels; for example, a density of 2.0 gives 270 px.
        listPopupWindow.width = (135 * resources.displayMetrics.density).toInt()
        listPopupWindow.height = AbsListView.LayoutParams.WRAP_CONTENT
        listPopupWindow.isModal = true
        listPopupWindow.anchorView = anchor

        // For an ArrayAdapter, the row id equals the position, so consumer receives the index into
        // the resource array.
        listPopupWindow.setOnItemClickListener { _, _, _, id ->
            consumer(id)
            updateInfo()
            listPopupWindow.dismiss()
        }

        listPopupWindow.show()
    }

    /**
     * Re-reads every selection and rewrites all labels. Each selected index must be within its
     * string array, or the lookup throws ArrayIndexOutOfBoundsException.
     */
    fun updateInfo() {
        val color = ColorAdapter.colors[selectedColor]

        colorPicker.setImageDrawable(ColorDrawable(colorOf(color, requireContext())))

        countInfo.text = selectedPlayers.toString()

        // The difficulty_names resources are read again here rather than taken from
        // difficultyAdapter, so both must come from the same array for the labels to match the
        // popup rows.
        difficultyPicker.text = resources.getStringArray(R.array.difficulty_names)[selectedDifficulty].toString()

        shapePicker.text = resources.getStringArray(R.array.map_shape_names)[selectedMapShape].toString()

        sizePicker.text = resources.getStringArray(R.array.map_size_names)[selectedMapSize].toString()

        balancePicker.text = resources.getStringArray(R.array.map_balance_names)[selectedMapBalance].toString()

        // Gives the color button an accessible name for the known colors. Any other color falls
        // back to the generic picker description.
        colorPicker.contentDescription =
            when (ColorAdapter.colors[selectedColor]) {
                PlayerColor.Red -> getString(R.string.color_red)
                PlayerColor.Green -> getString(R.string.color_green)
                PlayerColor.Blue -> getString(R.string.color_blue)
                PlayerColor.Yellow -> getString(R.string.color_yellow)
                PlayerColor.Pink -> getString(R.string.color_pink)
                PlayerColor.Cyan -> getString(R.string.color_cyan)
                PlayerColor.Orange -> getString(R.string.color_orange)
                else -> getString(R.string.color_picker_description)
            }

        // A new callback is assigned on every refresh, so the preview always reflects the current
        // selections.
        mapPreview.mapGenerator = MapGeneratorCallback(6, this)
    }

    companion object {
        /**
         * Keys for the last-used settings. PREF_LAST_GAME_NAME is read directly from default
         * SharedPreferences, and the others are passed to the delegates.
         */
        const val PREF_LAST_GAME_COLOR = "last_game_color"
        const val PREF_LAST_GAME_NAME = "last_game_name"
        const val PREF_LAST_GAME_PLAYERS = "last_game_players"
        const val PREF_LAST_GAME_DIFFICULTY = "last_game_difficulty"
        const val PREF_LAST_GAME_MAP_SHAPE = "last_game_map_shape"
        const val PREF_LAST_GAME_MAP_SIZE = "last_game_map_size"
        const val PREF_LAST_GAME_MAP_BALANCE = "last_game_map_balance"

        /**
         * Each table lists sizes from smallest to largest and is indexed by selectedMapSize, so
         * all the tables must keep the same length of five.
         */
        val squareMapSizes = arrayOf(5, 6, 7, 8, 10)
        val circleMapSizes = arrayOf(
            MapSize(2, 3, 0),
            MapSize(3, null, 0),
            MapSize(3, 2, 0),
            MapSize(4, 10, 0),
            MapSize(5, 4, 0),
        )
        val ringMapSizes = arrayOf(
            MapSize(3, 3, 2),
            MapSize(4, 2, 3),
            MapSize(4, 5, 2),
            MapSize(5, 3, 3),
            MapSize(7, null, 4),
        )
        /**
         * Wider arms need fewer stars each: the 6-arm table uses smaller distances and counts than
         * the 2-arm table at the same size index.
         */
        val spiral2MapSizes = arrayOf(
            SpiralMapSize(maxStarDistance = 3.7f, starsPerArm = 8, spiralCount = 2),
            SpiralMapSize(maxStarDistance = 3.9f, starsPerArm = 9, spiralCount = 2),
            SpiralMapSize(maxStarDistance = 4.5f, starsPerArm = 11, spiralCount = 2),
            SpiralMapSize(maxStarDistance = 5.5f, starsPerArm = 12, spiralCount = 2),
            SpiralMapSize(maxStarDistance = 7.5f, starsPerArm = 14, spiralCount = 2),
        )
        val spiral3MapSizes = arrayOf(
            SpiralMapSize(maxStarDistance = 2.7f, starsPerArm = 8, spiralCount = 3),
            SpiralMapSize(maxStarDistance = 3.15f, starsPerArm = 9, spiralCount = 3),
            SpiralMapSize(maxStarDistance = 3.5f, starsPerArm = 11, spiralCount = 3),
            SpiralMapSize(maxStarDistance = 4.0f, starsPerArm = 12, spiralCount = 3),
            SpiralMapSize(maxStarDistance = 5.1f, starsPerArm = 15, spiralCount = 3),
        )
        val spiral6MapSizes = arrayOf(
            SpiralMapSize(maxStarDistance = 2.0f, starsPerArm = 6, spiralCount = 6),
            SpiralMapSize(maxStarDistance = 2.0f, starsPerArm = 8, spiralCount = 6),
            SpiralMapSize(maxStarDistance = 2.5f, starsPerArm = 9, spiralCount = 6),
            SpiralMapSize(maxStarDistance = 2.7f, starsPerArm = 10, spiralCount = 6),
            SpiralMapSize(maxStarDistance = 3.5f, starsPerArm = 13, spiralCount = 6),
        )
        /**
         * Five steps from 0 to 1 in increments of 0.25.
         */
        val randomness = arrayOf(
            0.0f,
            0.25f,
            0.5f,
            0.75f,
            1.0f,
        )
    }
}
