/*
 * Serializes a ColonizeStep as a map that holds a reference to its TutorialMode and its three task
 * flags, and restores it in two phases. instantiateStep creates the object or reuses it, going by
 * the pointer's name, and fillData then copies the flags back and continues into the parent mode's
 * fill.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class ColonizeStep_Packer: IATutorialStep_Packer {
    override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep = instantiateStep(o, session)

    override fun objType(): Class<*> {
        return ColonizeStep::class.java;
    }

    override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
        val obj = obj as ColonizeStep;
        val key = "ColonizeStep";
        // The flags are written by name and fillData reads them back by the same names, so a key
        // renamed here must be renamed there too.
        return session.referenceFor(obj, key,  
            {return@referenceFor mapOf( 
            "parent" to session.resolveObject((obj.parent as Any),null),
            "colonizerBuilt" to obj.colonizerBuilt,
            "destinationMarked" to obj.destinationMarked,
            "expanded" to obj.expanded,) })
    }

    override fun typeName(): String = "ColonizeStep"

    override fun fillData(step: ATutorialStep, session: UnpackingSession) =
        Companion.fillData(step as ColonizeStep, session)

    companion object {
        
        fun instantiateStep(o: Any, session: UnpackingSession): ColonizeStep {
            val ptr = o as ReferencePointer
            val key = ptr.name
            val data = session.dereference(ptr.name) as Map<String, Any>
            session.getInstance(key)?.let { return it as ColonizeStep }      
            // The parent mode is rebuilt first through TutorialMode_Packer, because the step's
            // constructor needs it.
            val instance = ColonizeStep(TutorialMode_Packer.instantiateMode((data.get("parent")!!), session));
            session.rememberInstance(instance, key);
            return instance;        
        }
        
        fun fillData(obj: ColonizeStep, session: UnpackingSession) {
            if(session.fillGuard(obj)) return
            val dataMap = (session.getData(obj) as Map<String, Any>)  
            // Each key must be present and hold a Boolean; a missing one throws through !!.
            obj.colonizerBuilt = dataMap.get("colonizerBuilt")!! as Boolean;
            obj.destinationMarked = dataMap.get("destinationMarked")!! as Boolean;
            obj.expanded = dataMap.get("expanded")!! as Boolean;
            TutorialMode_Packer.fillData(obj.parent,session);
            return ;
        }
    }
    
}
