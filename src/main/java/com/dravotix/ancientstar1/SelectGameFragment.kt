/*
 * Shows the saved games in a list, lets the user pick one to preview its map, and lets them load,
 * share or delete it. Each entry is built by calling rootView.previewOf on every game in
 * rootView.saves. The first selection is the file remembered in the view model, or else the most
 * recently modified save. Every selection change goes through onSelect, which updates the map
 * preview, the list highlight, the remembered file name and the start button together. The
 * lateinit fields are set in onViewCreated, so onSelect can only run after them.
 */
package com.dravotix.ancientstar1

import android.content.ClipData
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.dravotix.ancientstar1.customviews.MapPreview
import com.dravotix.ancientstar1.game.SavePreview
import com.dravotix.ancientstar1.game.SavePreviewAdapter

class SelectGameFragment
	: Fragment()
{

	val rootView: AppViewModel by activityViewModels()

	lateinit var savesAdapter: SavePreviewAdapter
	lateinit var mapPreview: MapPreview
	lateinit var startButton: Button
	lateinit var confirmDeleteDialog: AlertDialog
	var selection: SavePreview? = null

	override fun onCreateView(
		inflater: LayoutInflater, container: ViewGroup?,
		savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_select_game, container, false)

	/** Make changes on the UI to reflect the newly selected game. */
	fun onSelect(gameSelection: SavePreview)
	{
		// Picking the current selection again returns early, so the map preview is not rebuilt.
		if(gameSelection == selection)
			return

		selection = gameSelection
		mapPreview.mapGenerator = MapGeneratorCallback(7, gameSelection)
		savesAdapter.selected = gameSelection
		savesAdapter.notifyDataSetChanged()
		rootView.lastSelectedGame = gameSelection.file.fileName
		// Loading is offered only when the preview holds a game. When its game is null the button
		// is removed from the layout.
		startButton.visibility = if(gameSelection.game != null) View.VISIBLE else View.GONE
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		// toolbar setup
		view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
			findNavController().popBackStack()
		}

		// map preview
		mapPreview = view.findViewById(R.id.game_preview)

		// prepare save files
		val saveFiles = rootView.saves.games.map { rootView.previewOf(it) }.toMutableList()
		// With no saves, maxByOrNull returns null and the !! throws, so this screen needs at least
		// one save.
		val latestGame = saveFiles.find { it.file.fileName == rootView.lastSelectedGame }
			?: saveFiles.maxByOrNull { it.file.modificationDate }!!

		// saves list view setup
		savesAdapter = SavePreviewAdapter(saveFiles)
		val savesList: ListView = view.findViewById(R.id.game_list)
		savesList.adapter = savesAdapter
		savesList.setOnItemClickListener { _, _, position, _ ->
			onSelect(savesAdapter.items[position])
		}
		// scroll to the selected save once the list is laid out
		savesList.postDelayed({
			// By the time this delayed call runs, onSelect at the end of onViewCreated has already
			// set selected.
			savesList.smoothScrollToPosition(savesAdapter.items.indexOf(savesAdapter.selected))
		}, 50)

		// delete button setup
		val confirmDeleteBuilder = AlertDialog.Builder(requireContext())
		confirmDeleteBuilder.apply {
			setTitle(R.string.confirm_delete_title)
			setMessage(R.string.confirm_delete_text)
			setPositiveButton(R.string.confirm_delete_yes) { _, _ ->
				selection!!.file.let { gameToDelete ->
					val fileName = gameToDelete.fileName
					// The cached preview, the file on disk and the view model's current game are
					// all dropped when they match the deleted save.
					rootView.saves.previews.remove(fileName)
					val saveFile = rootView.saves.context.getFileStreamPath(fileName)
					if(saveFile.exists())
						saveFile.delete()
					if(rootView.currentGame?.saveFile == fileName)
						rootView.currentGame = null
				}
				savesAdapter.apply {
					val deletedIndex = items.indexOf(selected)
					items.removeAt(deletedIndex)
					if(items.isNotEmpty())
					{
						// The same index is kept and clamped to the new range. Deleting index 2 of
						// 3 items leaves indices 0..1, so index 1 is selected. Deleting index 0
						// selects the item that moved up into index 0.
						selected = items[deletedIndex.coerceIn(items.indices)]
						notifyDataSetChanged()
					}
				}
				// onSelect pushes the new selection to the map and the buttons. An empty list
				// leaves the screen instead.
				if(savesAdapter.items.size > 0)
					onSelect(savesAdapter.selected)
				else findNavController().popBackStack()
			}
			setNegativeButton(R.string.confirm_delete_no) { _, _ -> }
		}
		confirmDeleteDialog = confirmDeleteBuilder.create()

		view.findViewById<View>(R.id.delete_game).apply {
			setOnClickListener { confirmDeleteDialog.show() }
			// A long press shows a toast naming the button.
			setOnLongClickListener { Toast.makeText(requireContext(), R.string.delete_game_button, Toast.LENGTH_SHORT).show(); true }
		}

		// load button setup
		startButton = view.findViewById(R.id.load_game)
		startButton.setOnClickListener {
			selection.let { sel ->
				if(sel != null)
				{
					rootView.loadGame(sel.file)
					// The game is loaded before navigating, so the galaxy map opens on the
					// selected save.
					findNavController().navigate(R.id.action_selectGameFragment_to_galaxyMapFragment)
				}
			}
		}

		// share button setup
		view.findViewById<View>(R.id.share_game).apply {
			setOnClickListener {
				selection.let { sel ->
					if(sel != null)
					{
						val context = requireContext()
						val file = requireContext().getFileStreamPath(sel.file.fileName)
						// The authority must match a FileProvider declared for the app, or
						// getUriForFile throws.
						val uri = FileProvider.getUriForFile(context, "com.dravotix.ancientstar1.game.fileprovider", file)
						startActivity(Intent
										  .createChooser(
											  Intent().apply {
												  action = Intent.ACTION_SEND
												  putExtra(Intent.EXTRA_STREAM, uri)
												  type = "text/plain"
												  clipData = ClipData.newRawUri("", uri)
												  // The clip data and the read grant let the receiving
												  // app open the content URI.
												  addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
											  },
											  null)
						)
					}
				}
			}
			setOnLongClickListener { Toast.makeText(requireContext(), R.string.share_game_button, Toast.LENGTH_SHORT).show(); true }
		}

		// The first selection is applied last, once the adapter, map preview and start button all
		// exist.
		onSelect(latestGame)
	}
}
