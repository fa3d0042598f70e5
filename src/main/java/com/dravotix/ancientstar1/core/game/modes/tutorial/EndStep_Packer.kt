/*
 * Serializes the final tutorial step, EndStep, which carries only a reference to its TutorialMode
 * and a done flag. pack writes both under a fixed key, instantiateStep rebuilds or reuses the
 * step, and fillData restores done and then fills the parent mode.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class EndStep_Packer: IATutorialStep_Packer {
    override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep = instantiateStep(o, session)

    override fun objType(): Class<*> {
        return EndStep::class.java;
    }

    override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
        val obj = obj as EndStep;
        val key = "EndStep";
        return session.referenceFor(obj, key,  
            {return@referenceFor mapOf( 
            "parent" to session.resolveObject((obj.parent as Any),null),
            "done" to obj.done,) })
    }

    override fun typeName(): String = "EndStep"

    override fun fillData(step: ATutorialStep, session: UnpackingSession) =
        Companion.fillData(step as EndStep, session)

    companion object {
        
        fun instantiateStep(o: Any, session: UnpackingSession): EndStep {
            val ptr = o as ReferencePointer
            val key = ptr.name
            val data = session.dereference(ptr.name) as Map<String, Any>
            session.getInstance(key)?.let { return it as EndStep }      
            // The !! makes a missing parent entry throw instead of building a step without its
            // mode.
            val instance = EndStep(TutorialMode_Packer.instantiateMode((data.get("parent")!!), session));
            session.rememberInstance(instance, key);
            return instance;        
        }
        
        fun fillData(obj: EndStep, session: UnpackingSession) {
            // Returns at once when the fill guard returns true for this object, leaving done
            // unchanged.
            if(session.fillGuard(obj)) return
            val dataMap = (session.getData(obj) as Map<String, Any>)  
            obj.done = dataMap.get("done")!! as Boolean;
            TutorialMode_Packer.fillData(obj.parent,session);
            return ;
        }
    }
    
}
