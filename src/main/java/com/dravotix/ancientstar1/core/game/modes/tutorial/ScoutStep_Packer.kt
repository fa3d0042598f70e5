/*
 * Saves and restores a ScoutStep, whose own state is the scoutedStars count, together with its
 * parent tutorial mode and messages. instantiateStep rebuilds the step around its parent mode and
 * caches it under its reference name. fillData, called afterwards, sets the count and then fills
 * the parent mode.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.serialization.core.references.ReferencePointer

public class ScoutStep_Packer : IATutorialStep_Packer {
  override fun typeName(): String = "ScoutStep"

  override fun objType(): Class<*> = ScoutStep::class.java

  override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep = instantiateStep(o,
      session)

  override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
    val obj = obj as ScoutStep
    return session.referenceFor(obj, "ScoutStep") {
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
      put("scoutedStars", obj.scoutedStars)
    }
  }

  override fun fillData(step: ATutorialStep, session: UnpackingSession): Unit =
      ScoutStep_Packer.fillData(step as ScoutStep, session)

  public companion object {
    @JvmStatic
    public fun fillData(obj: ScoutStep, session: UnpackingSession): Unit {
      // Stops here when session.fillGuard returns true, so the field and the parent are filled
      // only for objects the guard passes.
      if (session.fillGuard(obj)) return
      val data = session.getData(obj) as Map<*, *>
      // The stored number is narrowed with Number.toInt, so both 3.0 and 3.9 give 3. A missing key
      // throws at the !!.
      obj.scoutedStars = (data["scoutedStars"]!! as Number).toInt()
      TutorialMode_Packer.fillData(obj.parent, session)
    }

    @JvmStatic
    public fun instantiateStep(o: Any, session: UnpackingSession): ScoutStep {
      val pointer = o as ReferencePointer
      val name = pointer.name
      val data = session.dereference(name) as Map<*, *>
      val cachedInstance = session.getInstance(name)
      // A cached instance for the name is returned before any parent is built, so an already
      // loaded step is never rebuilt.
      if (cachedInstance != null) return cachedInstance as ScoutStep
      val parent = data["parent"]!!
      val parent_instance = TutorialMode_Packer.instantiateMode(parent, session)
      val obj = ScoutStep(parent_instance)
      session.rememberInstance(obj, name)
      return obj
    }
  }
}
