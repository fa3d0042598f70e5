/*
 * Converts a MapNavigationStep to and from the session's map-based form for saving and loading.
 * pack writes the parent tutorial mode, the messages, the camera values and the selected stars
 * under a reference named after the type. Loading runs in two phases. instantiateStep first builds
 * the bare step around its parent mode and registers it by name. fillData then copies the saved
 * fields onto it. The interface overrides only cast and forward to the companion functions, which
 * TutorialMode_Packer also calls directly.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.serialization.core.references.ReferencePointer

public class MapNavigationStep_Packer : IATutorialStep_Packer {
  override fun typeName(): String = "MapNavigationStep"

  override fun objType(): Class<*> = MapNavigationStep::class.java

  override fun instantiate(o: Any, session: UnpackingSession): ATutorialStep =
      instantiateStep(o, session)

  /**
   * Entries are written inside the session.referenceFor block, and nested packers receive the
   * block's receiver as their session.
   */
  override fun pack(obj: ATutorialStep, session: PackingSession): ReferencePointer {
    val obj = obj as MapNavigationStep
    return session.referenceFor(obj, "MapNavigationStep") {
      val parent =
      run { TutorialMode_Packer().pack(obj.parent, this) }
      put("parent", parent)
      // Each message becomes a plain list of its elements, so the stored entry is a list of lists.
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
      put("lastZoom", obj.lastZoom)
      put("lookDistance", obj.lookDistance)
      put("lastOffset", run {
        run { com.dravotix.ancientstar1.core.util.Vector2_Packer().pack(obj.lastOffset, this) }
      })
      put("lastSelected", run {
        run { com.dravotix.ancientstar1.core.util.Vector2_Packer().pack(obj.lastSelected, this) }
      })
      val selectedStars =
      run { val list = obj.selectedStars.map {
        run { com.dravotix.ancientstar1.core.util.Vector2_Packer().pack(it, this) }
      }
      list }
      put("selectedStars", selectedStars)
    }
  }

  override fun fillData(step: ATutorialStep, session: UnpackingSession): Unit =
      MapNavigationStep_Packer.fillData(step as MapNavigationStep, session)

  public companion object {
    @JvmStatic
    public fun fillData(obj: MapNavigationStep, session: UnpackingSession): Unit {
      // Stops here when session.fillGuard returns true, so the filling below runs only for objects
      // the guard lets through.
      if (session.fillGuard(obj)) return
      val data = session.getData(obj) as Map<*, *>
      val selectedStars = obj.selectedStars
      // A missing key leaves lastZoom, lastOffset or lastSelected null. lookDistance has no such
      // check, so if its key is missing the !! throws.
      obj.lastZoom = if (data.containsKey("lastZoom")) (data["lastZoom"]!! as Number).toFloat() else null
      obj.lookDistance = (data["lookDistance"]!! as Number).toFloat()
      obj.lastOffset = if (data.containsKey("lastOffset")) com.dravotix.ancientstar1.core.util.Vector2_Packer().unpack(data["lastOffset"]!!, session) else null
      obj.lastSelected = if (data.containsKey("lastSelected")) com.dravotix.ancientstar1.core.util.Vector2_Packer().unpack(data["lastSelected"]!!, session) else null
      (data["selectedStars"]!! as List<*>).forEach {
        val struct = it as List<*>
        val x = struct[0]!!
        val y = struct[1]!!
        val itemValue = Vector2((x as Number).toFloat(), (y as Number).toFloat())
        session.rememberData(itemValue, it)
        selectedStars.add(itemValue)
      }
      obj.selectedStars.forEach {
        session.getData(it)
      }
      // The parent mode is filled last. The mode's own fillData fills its step in turn, so each of
      // these calls reaches the other.
      TutorialMode_Packer.fillData(obj.parent, session)
    }

    @JvmStatic
    public fun instantiateStep(o: Any, session: UnpackingSession): MapNavigationStep {
      val pointer = o as ReferencePointer
      val name = pointer.name
      val data = session.dereference(name) as Map<*, *>
      val cachedInstance = session.getInstance(name)
      // An instance already registered under this name is returned as is, so repeated references
      // to one name share one object.
      if (cachedInstance != null) return cachedInstance as MapNavigationStep
      val parent = data["parent"]!!
      // The step constructor needs its parent mode, so the mode is instantiated first. fillData
      // completes both later.
      val parent_instance = TutorialMode_Packer.instantiateMode(parent, session)
      val obj = MapNavigationStep(parent_instance)
      // Registering under the pointer name makes later lookups of the same name return this object
      // through the cache check above.
      session.rememberInstance(obj, name)
      return obj
    }
  }
}
