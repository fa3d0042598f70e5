/*
 * Lists qubit bonuses in a RecyclerView, with a label above it showing unspent and total qubits.
 * onCreateView wires the toolbar back click through ClickDispatcher id 8. onViewCreated leaves if
 * no game is running. Otherwise it binds the label, installs a QubitBonusAdapter over the metagame
 * controller whose callback calls update, and calls update once to fill the label.
 */
package com.dravotix.ancientstar1

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView

import com.dravotix.ancientstar1.game.QubitBonusAdapter

class QubitBonusesFragment : Fragment() {
    private val rootView: AppViewModel by activityViewModels()
    /**
     * Assigned in onViewCreated. If update runs before that, reading this field throws
     * UninitializedPropertyAccessException.
     */
    lateinit var availableQubits: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_qubit_bonuses, container, false)

        val toolbar: Toolbar = view.findViewById(R.id.toolbar)
        toolbar.setNavigationOnClickListener(ClickDispatcher(8, this))

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (rootView.ensureGameRunning().not()) {
            findNavController().popBackStack()
            return
        }
        availableQubits = view.findViewById(R.id.available_qubits)
        view.findViewById<RecyclerView>(R.id.bonus_list).adapter =
            QubitBonusAdapter(rootView.metagame.controller) {
                update()
            }
        update()
    }

    /**
     * Reads the controller afresh on each call, so changes made through the adapter appear. The
     * format arguments are unspent qubits first, then the metagame total.
     */
    fun update() {
        val controller = rootView.metagame.controller
        availableQubits.text = getString(R.string.available_qubits, controller.qubitsUnspent, controller.metagame.qubits)
    }
}
