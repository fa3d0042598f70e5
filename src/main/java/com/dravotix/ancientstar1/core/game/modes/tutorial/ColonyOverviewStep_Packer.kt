/*
 * Packs a ColonyOverviewStep into a map of its parent TutorialMode reference and three flags
 * (inspectColony, inspectShip, enqueuedShip). It unpacks the step by first building the object
 * around its parent and later filling in the flags.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession

import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

class ColonyOverviewStep_Packer: IATutorialStep_Packer {
    override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep = instantiateStep(o, session)

    override fun objType(): Class<*> {
        return ColonyOverviewStep::class.java;
    }

    override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
        val obj = obj as ColonyOverviewStep;
        val key = "ColonyOverviewStep";
        // The fixed key ColonyOverviewStep names the stored data, and instantiateStep looks that
        // data up again through the pointer's name.
        return session.referenceFor(obj, key,  
            {return@referenceFor mapOf( 
            "parent" to session.resolveObject((obj.parent as Any),null),
            "inspectColony" to obj.inspectColony,
            "inspectShip" to obj.inspectShip,
            "enqueuedShip" to obj.enqueuedShip,) })
    }

    override fun typeName(): String = "ColonyOverviewStep"

    override fun fillData(step: ATutorialStep, session: UnpackingSession) =
        Companion.fillData(step as ColonyOverviewStep, session)

    companion object {
        
        fun instantiateStep(o: Any, session: UnpackingSession): ColonyOverviewStep {
            val ptr = o as ReferencePointer
            val key = ptr.name
            val data = session.dereference(ptr.name) as Map<String, Any>
            // Reuses an instance already remembered under this key, so several pointers to it
            // unpack to one object.
            session.getInstance(key)?.let { return it as ColonyOverviewStep }      
            val instance = ColonyOverviewStep(TutorialMode_Packer.instantiateMode((data.get("parent")!!), session));
            session.rememberInstance(instance, key);
            return instance;        
        }
        
        fun fillData(obj: ColonyOverviewStep, session: UnpackingSession) {
            // Skips the fill when the session's fill guard returns true for this object.
            if(session.fillGuard(obj)) return
            val dataMap = (session.getData(obj) as Map<String, Any>)  
            obj.inspectColony = dataMap.get("inspectColony")!! as Boolean;
            obj.inspectShip = dataMap.get("inspectShip")!! as Boolean;
            obj.enqueuedShip = dataMap.get("enqueuedShip")!! as Boolean;
            // The parent mode is filled after the step's own flags, carrying the fill on down the
            // object graph.
            TutorialMode_Packer.fillData(obj.parent,session);
            return ;
        }
    }
    
}
