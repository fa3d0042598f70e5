/*
 * Converts a BuildShipStep to and from the serialization session's map form. pack stores a
 * reference to the parent mode plus the builtShip flag, instantiateStep rebuilds the object around
 * its parent, and fillData restores the flag afterwards. Building and filling are separate calls,
 * so fillData must run on an instance that instantiate produced.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class BuildShipStep_Packer: IATutorialStep_Packer {
    override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep = instantiateStep(o, session)

    override fun objType(): Class<*> {
        return BuildShipStep::class.java;
    }

    override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
        val obj = obj as BuildShipStep;
        val key = "BuildShipStep";
        // Every BuildShipStep is packed under the same fixed key.
        return session.referenceFor(obj, key,  
            {return@referenceFor mapOf( 
            "parent" to session.resolveObject((obj.parent as Any),null),
            "builtShip" to obj.builtShip,) })
    }

    override fun typeName(): String = "BuildShipStep"

    override fun fillData(step: ATutorialStep, session: UnpackingSession) =
        Companion.fillData(step as BuildShipStep, session)

    companion object {

        fun instantiateStep(o: Any, session: UnpackingSession): BuildShipStep {
            val ptr = o as ReferencePointer
            val key = ptr.name
            val data = session.dereference(ptr.name) as Map<String, Any>
            // An instance already remembered under this key is returned as it is, so the step is
            // built only once per session.
            session.getInstance(key)?.let { return it as BuildShipStep }      
            val instance = BuildShipStep(TutorialMode_Packer.instantiateMode((data.get("parent")!!), session));
            session.rememberInstance(instance, key);
            return instance;        
        }
        
        fun fillData(obj: BuildShipStep, session: UnpackingSession) {
            // Stops at once when the session's fill guard returns true for this object.
            if(session.fillGuard(obj)) return
            val dataMap = (session.getData(obj) as Map<String, Any>)  
            obj.builtShip = dataMap.get("builtShip")!! as Boolean;
            TutorialMode_Packer.fillData(obj.parent,session);
            return ;
        }
    }
    
}
