/*
 * Lists every unlocked meta bonus in a RecyclerView and lets the player raise or reset each one's
 * level. The adapter builds one BonusController per unlocked type when it is created, and each
 * holder receives its controller at bind time. The holder's buttons write the new level into the
 * metagame's bonusLevels map and redraw the row. They then call onChangeCallback so the owner can
 * refresh whatever depends on qubits.
 */
package com.dravotix.ancientstar1.game

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.metaprogression.BonusController
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.metaprogression.MetaGameController
import com.dravotix.ancientstar1.core.util.capitalize
import com.dravotix.ancientstar1.core.util.toString
import com.dravotix.ancientstar1.utils.htmlToSpannable
import com.dravotix.ancientstar1.utils.resourceOf
import kotlin.math.pow

class QubitBonusAdapter(
    private val metaProgress: MetaGameController,
    private val onChangeCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Built once at construction in enum order, so types unlocked later appear only in a new
     * adapter.
     */
    private val bonuses = MetaBonusType.entries.filter {
        metaProgress.metagame.unlocked.contains(it)
    }.map {
        // The lambda reads qubitsUnspent when called, not when created, so each purchase check
        // sees the current count.
        BonusController(it, metaProgress.metagame) {
            metaProgress.qubitsUnspent
        }
    }.toCollection(arrayListOf<BonusController>())

    override fun getItemCount(): Int = bonuses.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ClassItem).data = bonuses[position]
        // showData depends on data being set on the line above; binding a recycled holder replaces
        // its controller.
        holder.showData()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_qubit_bonus, parent, false)
        return ClassItem(metaProgress, onChangeCallback, view)
    }

    class ClassItem(
        private val metaProgress: MetaGameController,
        private val onChangeCallback: () -> Unit,
        view: View
    ) : RecyclerView.ViewHolder(view) {
        private val bonusName: TextView = view.findViewById(R.id.bonus_name)
        private val bonusInfo: TextView = view.findViewById(R.id.bonus_info)
        private val addButton: Button = view.findViewById(R.id.add_bonus_button)
        private val clearButton: ImageButton = view.findViewById(R.id.clear_bonus_button)

        init {
            // Buying needs the next level's full cost in unspent qubits; if the player is short,
            // the level stays but the row is still redrawn and the callback still fires.
            addButton.setOnClickListener {
                data!!.run {
                    val initialQ = unspentQubits.invoke()
                    // Total qubits spent to reach a level is (n + 4)(n + 5) / 2 - 10, so level n + 1 costs n + 5
                    val existingLevelCost = if (level > 0) (level + 4) * (level + 5) / 2 - 10 else 0
                    // Difference of two totals, which reduces to level + 5: at level 2 it is
                    // (7*8/2 - 10) - (6*7/2 - 10) = 18 - 11 = 7.
                    val nextLevelCost = (if (level + 1 > 0) (level + 5) * (level + 6) / 2 - 10 else 0) - existingLevelCost
                    if (initialQ >= nextLevelCost) {
                        metaGame.bonusLevels[type] = level + 1
                    }
                    showData()
                    onChangeCallback()
                }
            }

            clearButton.setOnClickListener {
                data!!.run {
                    // Clearing returns to the starting level rather than to zero.
                    metaGame.bonusLevels[type] = startingLevel
                    showData()
                    onChangeCallback()
                }
            }
        }

        /**
         * Null until onBindViewHolder sets it; a click or showData before that throws through the
         * !! reads.
         */
        var data: BonusController? = null

        fun showData() {
            val level = data!!.level
            val res = itemView.resources
            // Each branch formats the effect of the current level; the when is used as an
            // expression without else, so it must cover every MetaBonusType.
            val text = when (data!!.type) {
                // Multiplicative bonus of 1.01 per level, shown to three decimals: level 10 gives
                // 1.01^10, about 1.105.
                MetaBonusType.IndustryBonus -> res.getString(
                    R.string.ind_bonus_info,
                    1.01f.pow(metaProgress.metagame.bonusLevels[MetaBonusType.IndustryBonus]!!)
                        .toString(3)
                )

                MetaBonusType.AttackBonus -> res.getString(
                    R.string.attack_bonus_info,
                    1.01f.pow(metaProgress.metagame.bonusLevels[MetaBonusType.AttackBonus]!!)
                        .toString(3)
                )

                MetaBonusType.DefenseBonus -> res.getString(
                    R.string.defense_bonus_info,
                    1.01f.pow(metaProgress.metagame.bonusLevels[MetaBonusType.DefenseBonus]!!)
                        .toString(3)
                )

                MetaBonusType.ResearchBonus -> res.getString(
                    R.string.research_bonus_info,
                    metaProgress.resBonus.toString(2)
                )

                // The colony shield grows 10% per level, compounding: level 3 shows 1.1^3 = 1.331
                // as 1.33.
                MetaBonusType.BombardDefenseBonus -> res.getString(
                    R.string.colony_shield_bonus_info,
                    1.1f.pow(metaProgress.metagame.bonusLevels[MetaBonusType.BombardDefenseBonus]!!)
                        .toString(2)
                )

                // This text and the two strings below are parsed as HTML into spannable text.
                MetaBonusType.ColonySizeBonus ->
                    res.getString(
                        R.string.colony_size_bonus_info,
                        metaProgress.voidEcoBonus.toString(3)
                    ).htmlToSpannable()

                MetaBonusType.FactoriesBonus ->
                    res.getString(
                        R.string.factory_limit_bonus_info,
                        metaProgress.factoriesBonus.toString(2)
                    ).htmlToSpannable()

                MetaBonusType.FriendlySpeedBonus -> {
                    // Speed grows linearly, 1 + 0.1 per level, while the second value compounds by
                    // 1.1 per level: level 3 shows 1.3 and 1.33.
                    val speed = (1 + .1f * metaProgress.metagame.bonusLevels[MetaBonusType.FriendlySpeedBonus]!!).toString(1)
                    val colonySize = 1.1f.pow(metaProgress.metagame.bonusLevels[MetaBonusType.FriendlySpeedBonus]!!).toString(2)
                    res.getString(R.string.stargate_bonus_info, speed, colonySize).htmlToSpannable()
                }
            }
            bonusName.text = res.getString(R.string.bonus_level, res.getString(resourceOf(data!!.type)).capitalize(), level)
            bonusInfo.text = text
            // The button label is the next level's price, matching nextLevelCost above: 5 at level
            // 0.
            addButton.text = (5 + data!!.level).toString()
            // Clearing is offered only once the level is above where it started.
            clearButton.isEnabled = level > data!!.startingLevel
        }
    }
}
