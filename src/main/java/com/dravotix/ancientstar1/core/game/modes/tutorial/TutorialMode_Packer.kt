/*
 * Saves and restores a TutorialMode: its player, its homeworld stars and its current step, whose
 * concrete type varies. pack writes each part under the mode's reference and hands the step to the
 * packer registered for the step's runtime class. On load, instantiateMode builds the mode from
 * the player and homeworlds and caches it by name. fillData then fills those stars, resolves the
 * step from its saved "@type" name, fills it through the matching step packer and stores it as the
 * mode's step. Step packers call back into fillData for their parent mode, so the two calls reach
 * each other.
 */
package com.dravotix.ancientstar1.core.game.modes.tutorial

import com.dravotix.serialization.core.session.UnpackingSession
import com.dravotix.serialization.core.session.PackingSession
import com.dravotix.ancientstar1.core.game.modes.IGameMode
import com.dravotix.ancientstar1.core.game.modes.IIGameMode_Packer
import com.dravotix.serialization.core.references.ReferencePointer

public class TutorialMode_Packer : IIGameMode_Packer {
  override fun typeName(): String = "TutorialMode"

  override fun objType(): Class<*> = TutorialMode::class.java

  override fun instantiate(o: Any, session: UnpackingSession): IGameMode = instantiateMode(o, session)

  public fun pack(obj: TutorialMode, session: PackingSession): ReferencePointer {
    return session.referenceFor(obj, "TutorialMode") {
      val player =
      run { com.dravotix.ancientstar1.core.map.Star_Packer().pack(obj.player, this) }
      put("player", player)
      val homeworlds =
      run { val list = obj.homeworlds.map {
        run { com.dravotix.ancientstar1.core.map.Star_Packer().pack(it, this) }
      }
      list }
      put("homeworlds", homeworlds)
      val step =
      run {
        // The packer is looked up in otherSubclasses by the step's runtime class. A class with no
        // entry throws, with a message naming the class and the step.
        val polyPack =
          ATutorialStep_Packer.otherSubclasses.get(obj.step.javaClass)
            as IATutorialStep_Packer? ?: throw Exception("No matching PackManager for subtype ${obj.step.javaClass}/${obj.step}")
        polyPack.pack(obj.step, this)
      }
      put("step", step)
    }
  }

  override fun pack(obj: IGameMode, session: PackingSession): ReferencePointer = pack(obj as TutorialMode, session)

  override fun fillData(mode: IGameMode, session: UnpackingSession): Unit =
      TutorialMode_Packer.fillData(mode as TutorialMode, session)

  public companion object {
    @JvmStatic
    public fun fillData(obj: TutorialMode, session: UnpackingSession): Unit {
      if (session.fillGuard(obj)) return
      val data = session.getData(obj) as Map<*, *>
      com.dravotix.ancientstar1.core.map.Star_Packer.fillData(obj.player, session)
      obj.homeworlds.forEach {
        session.getData(it)
        com.dravotix.ancientstar1.core.map.Star_Packer.fillData(it, session)
      }
      // The step entry must be a ReferencePointer. Its dereferenced map carries the "@type" name
      // used to pick a constructor.
      val dataArgument7 = data["step"]!!
      val dataArgument7_Instance = run {
        val ptr = dataArgument7 as ReferencePointer
        val name = ptr.name
        val instance_dataArgument7 = session.dereference(name) as Map<*, *>
        val existing = session.getInstance(name)
        // An instance already registered under the pointer name is reused, skipping the type
        // switch.
        if (existing != null) existing as ATutorialStep else {
          val hintedType = instance_dataArgument7["@type"]
          // Known names go straight to their packer's instantiateStep. For example, "@type" =
          // "ScoutStep" calls ScoutStep_Packer.instantiateStep, which builds the step around its
          // parent mode.
          when {
            run {
              hintedType == "BuildShipStep"
            } -> {
                BuildShipStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "ScoutStep"
            } -> {
                ScoutStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "MapNavigationStep"
            } -> {
                MapNavigationStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "SelectHomeworldStep"
            } -> {
                SelectHomeworldStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "ColonyOverviewStep"
            } -> {
                ColonyOverviewStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "ColonizeStep"
            } -> {
                ColonizeStep_Packer.instantiateStep(dataArgument7, session)
            }
            run {
              hintedType == "EndStep"
            } -> {
                EndStep_Packer.instantiateStep(dataArgument7, session)
            }
            else -> {
              // Any other name is looked up in subclassPackerNames by the same "@type" value, and
              // an absent entry throws.
              val packerName = ATutorialStep_Packer.subclassPackerNames[instance_dataArgument7["@type"]] as IATutorialStep_Packer?
              if (packerName == null) {
                throw Exception("Unknown ATutorialStep subtype")
              }
              packerName.instantiate(dataArgument7, session)
            }
          }
        }
      }
      when {
        run {
          dataArgument7_Instance is BuildShipStep
        } -> {
            BuildShipStep_Packer.fillData(dataArgument7_Instance as BuildShipStep, session)
        }
        run {
          dataArgument7_Instance is ScoutStep
        } -> {
            ScoutStep_Packer.fillData(dataArgument7_Instance as ScoutStep, session)
        }
        run {
          dataArgument7_Instance is MapNavigationStep
        } -> {
            MapNavigationStep_Packer.fillData(dataArgument7_Instance as MapNavigationStep, session)
        }
        run {
          dataArgument7_Instance is SelectHomeworldStep
        } -> {
            SelectHomeworldStep_Packer.fillData(dataArgument7_Instance as SelectHomeworldStep, session)
        }
        run {
          dataArgument7_Instance is ColonyOverviewStep
        } -> {
            ColonyOverviewStep_Packer.fillData(dataArgument7_Instance as ColonyOverviewStep, session)
        }
        run {
          dataArgument7_Instance is ColonizeStep
        } -> {
            ColonizeStep_Packer.fillData(dataArgument7_Instance as ColonizeStep, session)
        }
        run {
          dataArgument7_Instance is EndStep
        } -> {
            EndStep_Packer.fillData(dataArgument7_Instance as EndStep, session)
        }
        else -> {
          // This fallback looks in otherSubclasses, keyed by class, which is the map pack uses,
          // not the type-name map used above.
          val packerName = ATutorialStep_Packer.otherSubclasses[dataArgument7_Instance::class.java] as IATutorialStep_Packer?
          if (packerName == null) {
            throw Exception("Unknown ATutorialStep subtype")
          }
          packerName.fillData(dataArgument7_Instance, session)
        }
      }
      // The loaded step replaces the MapNavigationStep that the TutorialMode constructor creates,
      // and only after the loaded step has been filled.
      obj.step = dataArgument7_Instance
    }

    @JvmStatic
    public fun instantiateMode(o: Any, session: UnpackingSession): TutorialMode {
      val pointer = o as ReferencePointer
      val name = pointer.name
      val data = session.dereference(name) as Map<*, *>
      val cachedInstance = session.getInstance(name)
      // A cached mode is returned before the player or homeworlds are touched, so one reference
      // name yields one mode object.
      if (cachedInstance != null) return cachedInstance as TutorialMode
      val player = data["player"]!!
      val player_instance = com.dravotix.ancientstar1.core.map.Star_Packer.instantiatePlayer(player, session)
      val homeworldsData = data["homeworlds"]!!
      // Each homeworld is instantiated and its raw entry recorded with rememberData. A null entry
      // throws at the !!.
      val homeworlds = (homeworldsData as Collection<*>).map {
        val itemValue = com.dravotix.ancientstar1.core.map.Star_Packer.instantiateStar(it!!, session)
        session.rememberData(itemValue, it)
        itemValue
      }.toList()
      // Only the player and homeworlds go into the constructor. The step is restored later by
      // fillData.
      val obj = TutorialMode(player_instance,homeworlds)
      session.rememberInstance(obj, name)
      return obj
    }
  }
}
