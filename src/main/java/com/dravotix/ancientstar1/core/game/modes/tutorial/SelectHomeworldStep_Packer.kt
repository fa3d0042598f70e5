/*
 * Saves and restores a SelectHomeworldStep, whose own state is the homeworldSelected flag,
 * together with its parent tutorial mode and messages. Loading is split into two calls.
 * instantiateStep creates the step around its parent mode and registers it under its reference
 * name. fillData, called afterwards, sets the flag and then fills the parent.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

public class SelectHomeworldStep_Packer : IATutorialStep_Packer {
  override fun typeName(): String = "SelectHomeworldStep"

  override fun objType(): Class<*> = SelectHomeworldStep::class.java

  override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep =
      instantiateStep(o, session)

  override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
    val obj = obj as SelectHomeworldStep
    return session.referenceFor(obj, "SelectHomeworldStep") {
      val parent =
      run { TutorialMode_Packer().pack(obj.parent, this) }
      put("parent", parent)
      val messages =
      run { val list = obj.getMessages().map {
        run {
          val innerList = it.toList().map {
            it
          }
          innerList
        }
      }
      list }
      put("message", messages)
      put("homeworldSelected", obj.homeworldSelected)
    }
  }

  override fun fillData(step: ATutorialStep, session: UnpackingSession): Unit =
      SelectHomeworldStep_Packer.fillData(step as SelectHomeworldStep, session)

  public companion object {
    @JvmStatic
    public fun fillData(obj: SelectHomeworldStep, session: UnpackingSession): Unit {
      if (session.fillGuard(obj)) return
      val data = session.getData(obj) as Map<*, *>
      // The raw value must already be a Boolean. A number or string fails the cast, and a missing
      // key fails at the !!.
      obj.homeworldSelected = data["homeworldSelected"]!! as Boolean
      TutorialMode_Packer.fillData(obj.parent, session)
    }

    @JvmStatic
    public fun instantiateStep(o: Any, session: UnpackingSession): SelectHomeworldStep {
      val pointer = o as ReferencePointer
      val name = pointer.name
      val data = session.dereference(name) as Map<*, *>
      val cachedInstance = session.getInstance(name)
      if (cachedInstance != null) return cachedInstance as SelectHomeworldStep
      val parent = data["parent"]!!
      // TutorialMode_Packer.instantiateMode returns an already cached mode when one exists, so
      // steps that name the same mode share it.
      val parent_instance = TutorialMode_Packer.instantiateMode(parent, session)
      val obj = SelectHomeworldStep(parent_instance)
      session.rememberInstance(obj, name)
      return obj
    }
  }
}
