/*
 * Acts as a callable that amends a named save by writing a relations entry that maps each given
 * unordered pair, stored as two reference pointers, to 0.
 */
package com.dravotix.ancientstar1.dialogs

import com.dravotix.ancientstar1.core.util.UnorderedPair
import com.dravotix.ancientstar1.game.ViewSaveUpgrader
import com.dravotix.serialization.core.references.ReferencePointer

class RelationsAmender(
    private val upgrader: ViewSaveUpgrader,
    private val pairs: List<UnorderedPair<*>>,
): (String, Map<String, Any?>) -> Unit {
    override fun invoke(name: String, save: Map<String, Any?>) {
        upgrader.amend(
            name,
            "relations" to pairs.associate {
                // Both members of every pair must be Strings, or the cast throws.
                listOf(ReferencePointer(it.first as String), ReferencePointer(it.second as String)) to 0
            },
        )
    }
}
