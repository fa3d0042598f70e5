/*
 * Collects static helpers for several unrelated jobs: game display text and icons (star names,
 * fleets, ships, player colors, inventions, bonuses), Material and transition view tweaks, reading
 * size-prefixed fields from a Parcel, decoding protobuf wire-format bytes, index and range
 * precondition checks, and building a Play Games shortcut configuration from manifest metadata.
 * All Parcel readers go through readSize, which may consume an extra int, so each reader captures
 * dataPosition only after that call and then jumps the cursor to the field's end. The protobuf
 * decoders return the next byte index and leave what they decoded in the shared zzej object: ints
 * in zza, longs in zzb, objects in zzc, with nesting depth in zze. Callers must therefore read
 * those fields right after each call, before the next decode overwrites them. The companion also
 * holds process-wide caches: the transition-alpha fallback flag, the reflected view-flags field,
 * and the wearable feature checks.
 */
package kotlin

import android.animation.TimeInterpolator
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.ImageView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.app.AppCompatDelegateImpl
import androidx.core.graphics.ColorUtils
import androidx.core.math.MathUtils
import androidx.startup.StartupException
import androidx.transition.ViewGroupUtils
import androidx.transition.ViewUtilsApi19

import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.internal.zabq
import com.google.android.gms.common.wrappers.Wrappers
import com.google.android.gms.games.internal.v2.appshortcuts.PlayGamesAppShortcutsActivity
import com.google.android.gms.games.internal.v2.appshortcuts.zzr
import com.google.android.gms.internal.games_v2.zzgz
import com.google.android.gms.internal.play_billing.zzcn
import com.google.android.gms.internal.play_billing.zzej
import com.google.android.gms.internal.play_billing.zzes
import com.google.android.gms.internal.play_billing.zzfv
import com.google.android.gms.internal.play_billing.zzfz
import com.google.android.gms.internal.play_billing.zzgc
import com.google.android.gms.internal.play_billing.zzhe
import com.google.android.gms.internal.play_billing.zzhl
import com.google.android.gms.internal.play_billing.zzic
import com.google.android.gms.internal.play_billing.zzo
import com.google.android.gms.tasks.zzw
import com.google.android.material.internal.CheckableImageButton
import com.google.android.material.shape.CutCornerTreatment
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.RoundedCornerTreatment
import com.google.android.material.textfield.TextInputLayout
import com.dravotix.ancientstar1.R
import com.dravotix.ancientstar1.core.game.GameData
import com.dravotix.ancientstar1.core.game.Invention
import com.dravotix.ancientstar1.core.game.InventionType
import com.dravotix.ancientstar1.core.game.ResearchProgress
import com.dravotix.ancientstar1.core.gamecreation.GameMap
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.StarController
import com.dravotix.ancientstar1.core.map.StarNameLength
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.map.TraitType
import com.dravotix.ancientstar1.core.metaprogression.MetaBonusType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerColor
import com.dravotix.ancientstar1.core.players.RelationType
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.core.util.capitalize
import com.dravotix.ancientstar1.core.util.takeOne
import com.dravotix.ancientstar1.game.RunningGame

import java.lang.reflect.Field
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

import kotlin.internal.PlatformImplementations
import kotlin.internal.jdk7.JDK7PlatformImplementations
import kotlin.random.Random
import kotlin.text.MatcherMatchResult

/**
 * Subclasses must supply zza(), and they must override buildClient$1 for buildClient to work. The
 * transition helpers are open instance methods; every other helper sits in the companion and needs
 * no instance.
 */
abstract class ExceptionsKt {
    /**
     * Casts both callbacks and listener to zabq, so passing any other implementation fails with
     * ClassCastException before buildClient$1 runs. The other arguments are passed through
     * unchanged.
     */
    open fun buildClient(context: Context, looper: Looper, game: RunningGame, options: Any?,
                        callbacks: GoogleApiClient.ConnectionCallbacks, listener: GoogleApiClient.OnConnectionFailedListener): Api.Client {
        return `buildClient$1`(context, looper, game, options, callbacks as zabq, listener as zabq)
    }

    /**
     * This base version always throws UnsupportedOperationException, so a client can only be built
     * through a subclass that overrides this method.
     */
    open fun `buildClient$1`(context: Context, looper: Looper, game: RunningGame, options: Any?,
                         callbacks: zabq,
                         listener: zabq): Api.Client {
        throw UnsupportedOperationException("buildClient must be implemented")
    }

    /**
     * Reads through Api29Impl while sTryHiddenTransitionAlpha is true. The first NoSuchMethodError
     * clears that companion flag for every instance, so later calls go straight to view.alpha
     * without trying the hidden path again.
     */
    open fun getTransitionAlpha(view: View): Float {
        if (sTryHiddenTransitionAlpha) {
            try {
                return ViewUtilsApi19.Api29Impl.getTransitionAlpha(view)
            } catch (e: NoSuchMethodError) {
                // Not available
                sTryHiddenTransitionAlpha = false
            }

        }
        return view.alpha
    }

    /**
     * Mirrors getTransitionAlpha and shares its flag: once either method hits NoSuchMethodError,
     * both use the public alpha property for the rest of the process.
     */
    open fun setTransitionAlpha(view: View, alpha: Float) {
        if (sTryHiddenTransitionAlpha) {
            try {
                ViewUtilsApi19.Api29Impl.setTransitionAlpha(view, alpha)
                return
            } catch (e: NoSuchMethodError) {
                // Not available
                sTryHiddenTransitionAlpha = false
            }

        }
        view.alpha = alpha
    }

    /**
     * The reflective lookup of mViewFlags runs at most once. sViewFlagsFieldFetched is set even
     * when the field is not found; sViewFlagsField then stays null and every later call does
     * nothing.
     */
    open fun setTransitionVisibility(view: View, visibility: Int) {
        if (!sViewFlagsFieldFetched) {
            try {
                sViewFlagsField = View::class.java.getDeclaredField("mViewFlags")
                sViewFlagsField!!.isAccessible = true
            } catch (e: NoSuchFieldException) {
                // Not available
            }

            sViewFlagsFieldFetched = true
        }
        if (sViewFlagsField != null) {
            try {
                // Only the bits in 0xc are cleared before visibility is ORed in, and any bits of
                // visibility outside that mask are ORed in too. Callers must therefore pass values
                // confined to those bits.
                val visibilityFlag = sViewFlagsField!!.getInt(view)
                // 0xc masks the visibility bits of the view flags
                sViewFlagsField!!.setInt(view, visibilityFlag and 0xc.inv() or visibility)
            } catch (ignored: IllegalAccessException) {
                // This shouldn't happen since we set accessible in the try block above
            }

        }
    }

    abstract fun zza(): Long

    companion object {
        /**
         * Shared by getTransitionAlpha and setTransitionAlpha. It starts true so the Api29Impl
         * path is tried first, and it is never set back to true once cleared.
         */
        @JvmField
        var sTryHiddenTransitionAlpha = true

        /**
         * Holds the cached mViewFlags field. It has meaning only after sViewFlagsFieldFetched
         * becomes true, and null at that point means the lookup failed.
         */
        @JvmField
        var sViewFlagsField: Field? = null

        @JvmField
        var sViewFlagsFieldFetched = false

        @JvmField
        var zzc: Boolean? = null

        /**
         * Cache for isWearable. The first context passed decides the answer for the whole process.
         */
        @JvmField
        var zzf_2: Boolean? = null

        /**
         * Cache for the "cn.google" feature check in isWearableWithoutPlayStore. Once set it is
         * never refreshed.
         */
        @JvmField
        var zzg: Boolean? = null

        @JvmField
        var zzj: Boolean? = null

        @JvmField
        var zzl: Boolean? = null

        /**
         * Does nothing when e and exception are the same object, because a throwable cannot
         * suppress itself. When the reflected SDK version is known and below 19, the reflected
         * method is invoked. Otherwise the platform Throwable.addSuppressed is called directly.
         */
        @JvmStatic
        fun addSuppressed(e: Throwable, exception: Throwable) {
            if (e !== exception) {
                val sdkVersion = JDK7PlatformImplementations.ReflectSdkVersion.sdkVersion
                if (sdkVersion != null && sdkVersion < 19) {
                    val addSuppressed = PlatformImplementations.ReflectThrowable.addSuppressed
                    if (addSuppressed != null) {
                        addSuppressed.invoke(e, exception)
                        return
                    }
                } else {
                    (e as java.lang.Throwable).addSuppressed(exception)
                }
            }
        }

        @JvmStatic
        fun applyIconTint(layout: TextInputLayout, button: CheckableImageButton, list: ColorStateList?,
                          mode: PorterDuff.Mode?) {
            var drawable = button.drawable
            if (drawable != null) {
                // mutate gives this button its own drawable state, so the tint set below does not
                // spread to other users of the same drawable resource.
                drawable = drawable.mutate()
                if (list != null && list.isStateful) {
                    // Builds the merged state from the layout's states followed by the button's,
                    // e.g. layout [a, b] and button [c] give [a, b, c]. The stateful list is
                    // resolved once against that merge and frozen into a single-colour list.
                    // refreshIconDrawableState must therefore run again whenever those states
                    // change.
                    val layoutState = layout.drawableState
                    val buttonState = button.drawableState
                    val length = layoutState.size
                    val merged = layoutState.copyOf(layoutState.size + buttonState.size)
                    System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                    drawable.setTintList(ColorStateList.valueOf(list.getColorForState(merged, list.defaultColor)))
                } else {
                    drawable.setTintList(list)
                }
                if (mode != null) {
                    drawable.setTintMode(mode)
                }
            }
            // mutate may return the same instance, so the drawable is only set back when it is a
            // new object. With no drawable on the button, both sides are null and nothing is set.
            if (button.drawable !== drawable) {
                button.setImageDrawable(drawable)
            }
        }

        /**
         * Exhaustive over PlayerColor, so adding a colour requires a new branch here or
         * compilation fails. Each branch returns a resolved colour int, not a resource id.
         */
        @JvmStatic
        fun colorOf(gameColor: PlayerColor, context: Context) = when(gameColor) {
            PlayerColor.Red -> context.getColor(R.color.player_red)
            PlayerColor.Green-> context.getColor(R.color.player_green)
            PlayerColor.Blue -> context.getColor(R.color.player_blue)
            PlayerColor.Yellow -> context.getColor(R.color.player_yellow)
            PlayerColor.Pink -> context.getColor(R.color.player_pink)
            PlayerColor.Cyan -> context.getColor(R.color.player_cyan)
            PlayerColor.Orange -> context.getColor(R.color.player_orange)
            PlayerColor.Grey -> context.getColor(R.color.player_grey)
            PlayerColor.None -> context.getColor(R.color.player_none)
        }

        /**
         * A prefix of 0 or more produces "prefix name" joined by one space, and a negative prefix
         * produces the constellation name alone. For example, prefix 2 gives prefixes[2] + " " +
         * names[constellation]. Both indices go straight into the resource arrays, so an index
         * past an array's end throws ArrayIndexOutOfBoundsException.
         */
        @JvmStatic
        fun composeStarName(context: Context, star: StarController, prefixes: Int, names: Int): String {
            return if (star.star.prefix >= 0) {
                context.resources.getStringArray(prefixes)[star.star.prefix] + " " +
                        context.resources.getStringArray(names)[star.star.constellation]
            } else {
                context.resources.getStringArray(names)[star.star.constellation]
            }
        }

        /**
         * Maps stored integers to ScaleType. Value 4, and any value not listed, falls through to
         * CENTER.
         */
        @JvmStatic
        fun convertScaleType(value: Int): ImageView.ScaleType = when (value) {
            0 -> ImageView.ScaleType.FIT_XY
            1 -> ImageView.ScaleType.FIT_START
            2 -> ImageView.ScaleType.FIT_CENTER
            3 -> ImageView.ScaleType.FIT_END
            5 -> ImageView.ScaleType.CENTER_CROP
            6 -> ImageView.ScaleType.CENTER_INSIDE
            else -> ImageView.ScaleType.CENTER
        }

        /**
         * readSize runs before dataPosition is captured because it may consume an extra int
         * holding the size, so position marks where the payload starts. After readBundle the
         * cursor is forced to position + size, which lands the next field correctly however many
         * bytes readBundle consumed. A size of 0 returns null without moving past any payload.
         */
        @JvmStatic
        fun createBundle(parcel: Parcel, header: Int): Bundle? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val bundle = parcel.readBundle()
            parcel.setDataPosition(position + size)
            return bundle
        }

        /**
         * Only 1 selects cut corners; 0 and every other value give rounded corners.
         */
        @JvmStatic
        fun createCornerTreatment(family: Int): ViewGroupUtils = when (family) {
            0 -> RoundedCornerTreatment()
            1 -> CutCornerTreatment()
            else -> RoundedCornerTreatment()
        }

        /**
         * Follows the same size-prefixed pattern as createBundle, letting the supplied creator
         * read the payload. The cursor is then reset to the field end, whatever the creator
         * consumed.
         */
        @JvmStatic
        fun <T : Parcelable> createParcelable(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): T? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val parcelable = creator.createFromParcel(parcel)
            parcel.setDataPosition(position + size)
            return parcelable
        }

        /**
         * Follows the same size-prefixed pattern: a zero size yields null, and otherwise the
         * cursor ends exactly size bytes past the payload start.
         */
        @JvmStatic
        fun createString(parcel: Parcel, header: Int): String? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val string = parcel.readString()
            parcel.setDataPosition(position + size)
            return string
        }

        /**
         * Follows the same size-prefixed pattern as createString, but reads a string list.
         */
        @JvmStatic
        fun createStringList(parcel: Parcel, header: Int): ArrayList<String>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val list = parcel.createStringArrayList()
            parcel.setDataPosition(position + size)
            return list
        }

        /**
         * Follows the same size-prefixed pattern, building an array element by element with the
         * creator.
         */
        @JvmStatic
        fun <T> createTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val array = parcel.createTypedArray(creator)
            parcel.setDataPosition(position + size)
            return array
        }

        /**
         * Same as createTypedArray, but returns an ArrayList.
         */
        @JvmStatic
        fun <T> createTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val list = parcel.createTypedArrayList(creator)
            parcel.setDataPosition(position + size)
            return list
        }

        /**
         * The loggability check and the log call use the same getTag result, so the tag that is
         * checked is the tag that is written. String.format runs only when DEBUG is loggable, so
         * formatting costs nothing otherwise.
         */
        @JvmStatic
        fun d(tag: String, format: String, arg: Any?) {
            if (Log.isLoggable(getTag(tag), Log.DEBUG)) {
                Log.d(getTag(tag), String.format(format, arg))
            }
        }

        /**
         * Pairs with validateObjectHeader: after all fields are read, the cursor must equal the
         * end it returned. Stopping short of it or running past it both throw StartupException
         * carrying the parcel.
         */
        @JvmStatic
        fun ensureAtEnd(parcel: Parcel, end: Int) {
            if (parcel.dataPosition() != end) {
                throw StartupException("Overread allowed size end=$end", parcel)
            }
        }

        /**
         * Reuses existing child views as rows instead of rebuilding them. With hasHeader, child 0
         * is never passed to function or removed. For example, a container with a header and 5
         * rows given 3 items fills children 1 to 3 and removes children 5 and then 4.
         */
        @JvmStatic
        fun <T> fillContainer(container: ViewGroup, layout: Int, data: Iterable<T>, function: (T, View) -> Unit, hasHeader: Boolean) {
            var index = if (hasHeader) 1 else 0
            for (item in data) {
                // New rows are inflated with attachToRoot false, so they get the container's
                // layout params but are added explicitly. Because they are only appended, child
                // indices stay in step with data order.
                if (container.childCount <= index) {
                    container.addView(LayoutInflater.from(container.context).inflate(layout, container, false))
                }
                function(item, container.getChildAt(index))
                index++
            }
            // Removes leftover rows from the end. With empty data only the header, if any,
            // remains.
            while (container.childCount > index) {
                container.removeViewAt(container.childCount - 1)
            }
        }

        /**
         * Always treats child 0 as a header, so the first view of the table layout is never filled
         * or removed.
         */
        @JvmStatic
        fun <T> fillTable(group: ViewGroup, layout: Int, data: Collection<T>, function: (T, View) -> Unit) {
            fillContainer(group, layout, data, function, true)
        }

        /**
         * Returns the icon of the ship type with the largest count. On a tie the first entry in
         * the map's iteration order wins. An empty ships map makes maxBy throw
         * NoSuchElementException.
         */
        @JvmStatic
        fun fleetIcon(fleet: FleetController): Int =
            shipTypeIcon(fleet.ships.entries.maxBy { it.value.count }.key)

        /**
         * Creates a new zzw and passes result to its zzb before returning it.
         */
        @JvmStatic
        fun <TResult> forResult(result: TResult): zzw<TResult> {
            val task = zzw<TResult>()
            task.zzb(result)
            return task
        }

        /**
         * resolveTypedValueOrThrow receives the view's class name for its failure case. A non-zero
         * resourceId means the attribute points to a colour resource, which is loaded through the
         * context; otherwise value.data holds the literal colour.
         */
        @JvmStatic
        fun getColor(view: View, attr: Int): Int {
            val context = view.context
            val value = ViewGroupUtils.resolveTypedValueOrThrow(attr, view.context, view.javaClass.canonicalName)
            val resourceId = value.resourceId
            if (resourceId != 0) {
                return context.getColor(resourceId)
            }
            return value.data
        }

        /**
         * A resource id is preferred and resolved through MathUtils. When there is no value, the
         * id is 0, or MathUtils returns null, the TypedArray's own getColorStateList decides the
         * result.
         */
        @JvmStatic
        fun getColorStateList(context: Context, array: TypedArray, index: Int): ColorStateList? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = MathUtils.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return array.getColorStateList(index)
        }

        /**
         * Uses the same resolution order as getColorStateList: a MathUtils lookup by resource id
         * first, then the TypedArray's own getDrawable.
         */
        @JvmStatic
        fun getDrawable(context: Context, array: TypedArray, index: Int): Drawable? {
            if (array.hasValue(index)) {
                val resourceId = array.getResourceId(index, 0)
                if (resourceId != 0) {
                    val drawable = MathUtils.getDrawable(context, resourceId)
                    if (drawable != null) {
                        return drawable
                    }
                }
            }
            return array.getDrawable(index)
        }

        /**
         * toFloat throws NumberFormatException for non-numeric text. The bounds are inclusive, so
         * "0" and "1" pass while "1.2" throws IllegalArgumentException.
         */
        @JvmStatic
        fun getLegacyControlPoint(parts: Array<String>, index: Int): Float {
            val value = parts[index].toFloat()
            if (value < 0.0f || value > 1.0f) {
                throw IllegalArgumentException("Motion easing control point value must be between 0 and 1; instead got: $value")
            }
            return value
        }

        /**
         * Below API 26, Android limits log tags to 23 characters. Since "TRuntime." is 9
         * characters, a 15-character tag loses its last character and longer tags lose more; from
         * API 26 on the full tag is kept.
         */
        @JvmStatic
        fun getTag(tag: String): String {
            if (Build.VERSION.SDK_INT < 26) {
                val fullTag = "TRuntime.$tag"
                return if (fullTag.length > 23) fullTag.substring(0, 23) else fullTag
            }
            return "TRuntime.$tag"
        }

        /**
         * Converts sRGB to linear light, then to CIE XYZ, and calls the colour light when Y is
         * above 50 on a 0 to 100 scale. Alpha is ignored, and argb 0 returns false early. White
         * gives linear 1.0 per channel, Y 100, so true. Mid grey 128 gives about 0.216 per
         * channel, Y about 21.6, so false: mid grey counts as dark.
         */
        @JvmStatic
        fun isColorLight(argb: Int): Boolean {
            if (argb == 0) return false
            // The buffer comes from ColorUtils.TEMP_ARRAY and is created and stored there on first
            // use, so repeated calls avoid allocation.
            val tempArray = ColorUtils.TEMP_ARRAY.get() ?: DoubleArray(3).also { ColorUtils.TEMP_ARRAY.set(it) }
            val red = Color.red(argb)
            val green = Color.green(argb)
            val blue = Color.blue(argb)
            if (tempArray.size != 3) {
                throw IllegalArgumentException("outXyz must have a length of 3.")
            }
            // sRGB to linear components, then to CIE XYZ
            var sr = red / 255.0
            sr = if (sr < 0.04045) sr / 12.92 else Math.pow((sr + 0.055) / 1.055, 2.4)
            var sg = green / 255.0
            sg = if (sg < 0.04045) sg / 12.92 else Math.pow((sg + 0.055) / 1.055, 2.4)
            var sb = blue / 255.0
            sb = if (sb < 0.04045) sb / 12.92 else Math.pow((sb + 0.055) / 1.055, 2.4)
            // These are the X, Y and Z rows of the linear sRGB to XYZ matrix, scaled by 100. All
            // three are written into the shared buffer, but only tempArray[1] decides the result.
            tempArray[0] = (sr * 0.4124 + sg * 0.3576 + sb * 0.1805) * 100.0
            tempArray[1] = (sr * 0.2126 + sg * 0.7152 + sb * 0.0722) * 100.0
            tempArray[2] = (sr * 0.0193 + sg * 0.1192 + sb * 0.9505) * 100.0
            return tempArray[1] / 100.0 > 0.5
        }

        @JvmStatic
        fun isFontScaleAtLeast1_3(context: Context): Boolean {
            return context.resources.configuration.fontScale >= 1.3f
        }

        /**
         * For example, "path(M0,0 L1,1)" with type "path" returns true. Nothing is trimmed, so a
         * leading space makes the check fail.
         */
        @JvmStatic
        fun isLegacyEasingType(value: String, type: String): Boolean {
            return value.startsWith("$type(") && value.endsWith(")")
        }

        /**
         * Reads the watch feature only on the first call and caches it in zzf_2.
         */
        @JvmStatic
        fun isWearable(context: Context): Boolean {
            val packageManager = context.packageManager
            if (zzf_2 == null) {
                zzf_2 = packageManager.hasSystemFeature("android.hardware.type.watch")
            }
            return zzf_2!!
        }

        /**
         * On a wearable below API 24 this returns true straight away. Otherwise it returns false
         * when the "cn.google" feature (cached in zzg) is absent, or when isAtLeastO holds and the
         * SDK is below 30, and true in every other case.
         */
        @JvmStatic
        fun isWearableWithoutPlayStore(context: Context): Boolean {
            if (!isWearable(context) || Build.VERSION.SDK_INT >= 24) {
                if (zzg == null) {
                    zzg = context.packageManager.hasSystemFeature("cn.google")
                }
                if (!zzg!! || ViewGroupUtils.isAtLeastO() && Build.VERSION.SDK_INT < 30) {
                    return false
                }
            }
            return true
        }

        /**
         * Scales the overlay's own alpha by the factor and composites it over base. For example,
         * overlay alpha 200 with factor 0.5 becomes 100 before blending.
         */
        @JvmStatic
        fun layer(alpha: Float, base: Int, overlay: Int): Int {
            return ColorUtils.compositeColors(ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha)), base)
        }

        /**
         * Returns null when there is nothing to adjust: below API 31, an adjustment of
         * Int.MAX_VALUE (the platform's undefined marker), an adjustment of 0, or a null typeface.
         * Otherwise the new weight is clamped to 1..1000, e.g. weight 400 plus 300 gives 700,
         * keeping italics.
         */
        @JvmStatic
        fun maybeCopyWithFontWeightAdjustment(configuration: Configuration, typeface: Typeface?): Typeface? {
            if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Int.MAX_VALUE
                && configuration.fontWeightAdjustment != 0 && typeface != null) {
                val weight = typeface.weight
                return Typeface.create(typeface, MathUtils.clamp(configuration.fontWeightAdjustment + weight, 1, 1000),
                    typeface.isItalic)
            }
            return null
        }

        /**
         * Empty yields "" without touching the star. Medium pairs short prefixes with long
         * constellation names.
         */
        @JvmStatic
        fun nameOf(context: Context, star: StarController, length: StarNameLength): String = when (length) {
            StarNameLength.Empty -> ""
            StarNameLength.Short -> composeStarName(context, star, R.array.starPrefixesShort, R.array.constellationNamesShort)
            StarNameLength.Medium -> composeStarName(context, star, R.array.starPrefixesShort, R.array.constellationNamesLong)
            StarNameLength.Long -> composeStarName(context, star, R.array.starPrefixesLong, R.array.constellationNamesLong)
        }

        /**
         * Falls back to the unknown_name string whenever the owner has no name.
         */
        @JvmStatic
        fun ownerName(context: Context, fleet: FleetController): String =
            fleet.owner.name ?: context.getString(R.string.unknown_name)

        /**
         * The field must be exactly 4 bytes or StartupException is thrown. Any non-zero int reads
         * as true.
         */
        @JvmStatic
        fun readBoolean(parcel: Parcel, header: Int): Boolean {
            zza(parcel, header, 4)
            return parcel.readInt() != 0
        }

        /**
         * Follows the same size-prefixed pattern as createBundle; a zero size means no binder and
         * returns null.
         */
        @JvmStatic
        fun readIBinder(parcel: Parcel, header: Int): IBinder? {
            val size = readSize(parcel, header)
            val position = parcel.dataPosition()
            if (size == 0) return null
            val binder = parcel.readStrongBinder()
            parcel.setDataPosition(position + size)
            return binder
        }

        /**
         * A field whose size is not 4 throws StartupException instead of being misread.
         */
        @JvmStatic
        fun readInt(parcel: Parcel, header: Int): Int {
            zza(parcel, header, 4)
            return parcel.readInt()
        }

        /**
         * Requires an 8-byte field, checked the same way as readInt.
         */
        @JvmStatic
        fun readLong(parcel: Parcel, header: Int): Long {
            zza(parcel, header, 8)
            return parcel.readLong()
        }

        /**
         * Upper 16 bits of header 0x00080003 give size 8 with no extra read. When they are all
         * ones, the size comes from the next int in the parcel, which moves the cursor 4 bytes.
         * The low 16 bits are not used here.
         */
        @JvmStatic
        fun readSize(parcel: Parcel, header: Int): Int {
            // The size sits in the upper 16 bits of the header unless they are all set
            if ((header and 0xffff.inv()) != -65536) {
                return (header shr 16) and 0xffff
            }
            return parcel.readInt()
        }

        /**
         * Unlike applyIconTint, this does nothing when list is null or not stateful. When it acts,
         * it always replaces the button's drawable with the mutated, tinted one.
         */
        @JvmStatic
        fun refreshIconDrawableState(layout: TextInputLayout, button: CheckableImageButton, list: ColorStateList?) {
            val drawable = button.drawable
            if (button.drawable != null && list != null && list.isStateful) {
                val layoutState = layout.drawableState
                val buttonState = button.drawableState
                val length = layoutState.size
                val merged = layoutState.copyOf(layoutState.size + buttonState.size)
                System.arraycopy(buttonState, 0, merged, length, buttonState.size)
                val color = list.getColorForState(merged, list.defaultColor)
                val tinted = drawable!!.mutate()
                tinted.setTintList(ColorStateList.valueOf(color))
                button.setImageDrawable(tinted)
            }
        }

        /**
         * Only a resolved value of type 16 is returned as the duration. A missing attribute or any
         * other type yields defaultDuration.
         */
        @JvmStatic
        fun resolveThemeDuration(context: Context, attr: Int, defaultDuration: Int): Int {
            val value = ViewGroupUtils.resolve(context, attr)
            if (value != null && value.type == 16) {
                return value.data
            }
            return defaultDuration
        }

        /**
         * An unresolvable attribute returns the default. A resolved value must be of type 3 or the
         * method throws. Text not in the cubic-bezier(...) or path(...) form is treated as a
         * reference and loaded by resource id through AnimationUtils.
         */
        @JvmStatic
        fun resolveThemeInterpolator(context: Context, attr: Int, defaultInterpolator: TimeInterpolator): TimeInterpolator {
            val value = TypedValue()
            if (!context.theme.resolveAttribute(attr, value, true)) {
                return defaultInterpolator
            }
            if (value.type != 3) {
                throw IllegalArgumentException("Motion easing theme attribute must be an @interpolator resource for ?attr/motionEasing*Interpolator attributes or a string for ?attr/motionEasing* attributes.")
            }
            val text: CharSequence? = value.string
            val easing = text.toString()
            if (!isLegacyEasingType(easing, "cubic-bezier") && !isLegacyEasingType(easing, "path")) {
                return AnimationUtils.loadInterpolator(context, value.resourceId)
            }
            if (isLegacyEasingType(easing, "cubic-bezier")) {
                // 13 is the length of "cubic-bezier(", and the trailing ")" is dropped. For
                // example, "cubic-bezier(0.4,0,0.2,1)" splits into ["0.4", "0", "0.2", "1"] and
                // becomes PathInterpolator(0.4, 0, 0.2, 1). A count other than four, or any point
                // outside 0..1, throws.
                val parts = easing.substring(13, easing.length - 1).split(",").toTypedArray()
                if (parts.size != 4) {
                    throw IllegalArgumentException("Motion easing theme attribute must have 4 control points if using bezier curve format; instead got: " + parts.size)
                }
                val x1 = getLegacyControlPoint(parts, 0)
                val y1 = getLegacyControlPoint(parts, 1)
                val x2 = getLegacyControlPoint(parts, 2)
                val y2 = getLegacyControlPoint(parts, 3)
                return PathInterpolator(x1, y1, x2, y2)
            }
            if (!isLegacyEasingType(easing, "path")) {
                throw IllegalArgumentException("Invalid motion easing type: $easing")
            }
            // 5 is the length of "path(". The text between it and the final ")" is parsed as path
            // data.
            val pathData = easing.substring(5, easing.length - 1)
            return PathInterpolator(MathUtils.createPathFromPathData(pathData))
        }

        /**
         * Exhaustive over RelationType and returns string resource ids, not text.
         */
        @JvmStatic
        fun resourceOf(type: RelationType) = when(type) {
            RelationType.War -> R.string.relation_war_short
            RelationType.Peace -> R.string.relation_peace_short
            RelationType.Alliance -> R.string.relation_alliance_short
        }

        /**
         * The listener is only tested for null, never attached. Click listeners make the button
         * clickable and pressable, a long-click listener makes it long-clickable, and either makes
         * it focusable with importantForAccessibility 1 (otherwise 2). For example, no click
         * listeners and a non-null listener give focusable and long-clickable but not clickable.
         */
        @JvmStatic
        fun setIconClickable(button: CheckableImageButton, listener: View.OnLongClickListener?) {
            val hasOnClickListeners = button.hasOnClickListeners()
            val hasLongClickListener = listener != null
            val focusable = hasOnClickListeners || hasLongClickListener
            button.setFocusable(focusable)
            button.setClickable(hasOnClickListeners)
            button.setPressable(hasOnClickListeners)
            button.setLongClickable(hasLongClickListener)
            button.importantForAccessibility = if (focusable) 1 else 2
        }

        /**
         * "day" maps to 1, "night" to 2 and any other text to -1, which AppCompat treats as
         * following the system.
         */
        @JvmStatic
        fun setNightMode(mode: String) {
            val nightMode = when (mode) {
                "day" -> 1
                "night" -> 2
                else -> -1
            }
            if (nightMode != -1 && nightMode != 0 && nightMode != 1 && nightMode != 2) {
                return
            }
            // Only a real change is applied. The delegate list is walked under
            // sActivityDelegatesLock, cleared weak references are skipped, and each live delegate
            // is cast to AppCompatDelegateImpl and reconfigured.
            if (AppCompatDelegate.sDefaultNightMode != nightMode) {
                AppCompatDelegate.sDefaultNightMode = nightMode
                synchronized(AppCompatDelegate.sActivityDelegatesLock) {
                    for (reference in AppCompatDelegate.sActivityDelegates) {
                        val delegate = reference.get()
                        if (delegate != null) {
                            (delegate as AppCompatDelegateImpl).applyApplicationSpecificConfig(true, true)
                        }
                    }
                }
            }
        }

        /**
         * Works only when the elevation overlay is enabled. It sums the elevation of every View
         * ancestor and stops at the first parent that is not a View, then calls updateZ only when
         * the stored value actually changes.
         */
        @JvmStatic
        fun setParentAbsoluteElevation(view: View, drawable: MaterialShapeDrawable) {
            val provider = drawable.drawableState.elevationOverlayProvider
            if (provider != null && provider.elevationOverlayEnabled) {
                var parent = view.parent
                var elevation = 0.0f
                while (parent is View) {
                    elevation += parent.elevation
                    parent = parent.parent
                }
                val state = drawable.drawableState
                if (state.parentAbsoluteElevation != elevation) {
                    state.parentAbsoluteElevation = elevation
                    drawable.updateZ()
                }
            }
        }

        /**
         * Flattens the fleet into a type-to-count map and formats it with the map overload below.
         */
        @JvmStatic
        fun shipCountText(context: Context, fleet: FleetController): String {
            return shipCountText(context, fleet.ships.entries.associateBy({ it.key }, { it.value.count }))
        }

        /**
         * Exhaustive over ShipType and returns drawable resource ids.
         */
        @JvmStatic
        fun shipTypeIcon(type: ShipType) = when (type) {
            ShipType.Cruiser -> R.drawable.cruiser
            ShipType.Destroyer -> R.drawable.destroyer
            ShipType.Battleship -> R.drawable.battleship
            ShipType.ColonyShip -> R.drawable.colony_ship
            ShipType.TroopShip -> R.drawable.troop_ship
        }

        /**
         * Colony and troop ships use plain names, while the warships use their project-title
         * strings.
         */
        @JvmStatic
        fun shipTypeName(type: ShipType) = when (type) {
            ShipType.Cruiser -> R.string.cruiser_project_title
            ShipType.Destroyer -> R.string.destroyer_project_title
            ShipType.Battleship -> R.string.battleship_project_title
            ShipType.ColonyShip -> R.string.colony_ship
            ShipType.TroopShip -> R.string.troop_ship
        }

        /**
         * Advances past the field's payload after readSize has consumed any long-form size. A
         * cursor that ends up past the object's end is caught later by ensureAtEnd.
         */
        @JvmStatic
        fun skipUnknownField(parcel: Parcel, header: Int) {
            val size = readSize(parcel, header)
            parcel.setDataPosition(parcel.dataPosition() + size)
        }

        /**
         * Builds text such as "<size>, <type>, <trait>", where the size part appears only when
         * known and the trait part only when non-null and not Normal. The whole text is then
         * passed through capitalize.
         */
        @JvmStatic
        fun starProperties(context: Context, star: StarController): String {
            val result = StringBuilder()
            if (star.size != null) result.append(context.getString(R.string.star_size_short, star.size) + ", ")
            result.append(nameOf(context, star.star.type))
            // Normal is excluded because nameOf(trait) throws for it.
            if (star.trait != TraitType.Normal && star.trait != null) result.append(", " + nameOf(context, star.trait!!))

            return result.toString().capitalize()
        }

        /**
         * Reads the header int, then the size (possibly consuming one more int), and only then
         * captures start. It returns the absolute end offset that ensureAtEnd later checks.
         */
        @JvmStatic
        fun validateObjectHeader(parcel: Parcel): Int {
            val header = parcel.readInt()
            val size = readSize(parcel, header)
            val start = parcel.dataPosition()
            // The low 16 bits must equal 0x4f45 or StartupException is thrown.
            if ((header and 0xffff) != 0x4f45) {
                throw StartupException("Expected object header. Got 0x" + Integer.toHexString(header), parcel)
            }
            val end = size + start
            // end < start catches int overflow from a huge size. For example, start 100 with size
            // 40 gives end 140, accepted only when dataSize is at least 140.
            if (end < start || end > parcel.dataSize()) {
                throw StartupException("Size read is invalid start=$start end=$end", parcel)
            }
            return end
        }

        // Compare-and-set that retries while the field still holds the expected value
        @JvmStatic
        fun zza(updater: AtomicReferenceFieldUpdater<zzcn, Any?>, owner: zzcn, expected: Any?, update: Any?): Boolean {
            // Returns true only on a successful swap. A failed attempt retries while the field
            // still holds expected, and the loop returns false once another thread has stored a
            // different value.
            do {
                if (updater.compareAndSet(owner, expected, update)) {
                    return true
                }
            } while (updater.get(owner) === expected || updater.get(owner) === expected)
            return false
        }

        /**
         * Zigzag decoding maps unsigned codes back to signed values: 0→0, 1→-1, 2→1, 3→-2, 4→2.
         */
        @JvmStatic
        fun zzb(value: Int): Int {
            return (value ushr 1) xor -(value and 1)
        }

        /**
         * This is a position check: index may equal size, one past the last element, unlike the
         * element checks zza(index, size) and zzb(index, size).
         */
        @JvmStatic
        fun `zzb$1`(index: Int, size: Int) {
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(zzf(index, size, "index"))
            }
        }

        /**
         * Accepts 0 ≤ start ≤ end ≤ size and otherwise reports the first offending bound: start,
         * then end, then their order. For example, start 2, end 1, size 5 gives "end index (1)
         * must not be less than start index (2)".
         */
        @JvmStatic
        fun zzd(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                val message = if (start in 0..size) {
                    if (end in 0..size) {
                        ViewGroupUtils.zza("end index (%s) must not be less than start index (%s)", end, start)
                    } else zze(end, size, "end index")
                } else zze(start, size, "start index")
                throw IndexOutOfBoundsException(message)
            }
        }

        /**
         * Same check as zzd, but builds its messages through zzf and ViewGroupUtils.zzb.
         */
        @JvmStatic
        fun `zzd$1`(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                val message = if (start in 0..size) {
                    if (end in 0..size) {
                        ViewGroupUtils.zzb("end index (%s) must not be less than start index (%s)", end, start)
                    } else zzf(end, size, "end index")
                } else zzf(start, size, "start index")
                throw IndexOutOfBoundsException(message)
            }
        }

        /**
         * Parses a run of repeated length-prefixed messages sharing tag. Each message comes from
         * schema.zze(), is filled by zzn, is passed to schema.zzf and is appended to list. After
         * each message the next tag is read into state.zza; a different tag stops the loop, and
         * the returned pos still points at that tag so the caller reads it again.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zze(schema: zzhl<Any?>, tag: Int, data: ByteArray, position: Int, limit: Int, list: zzfz<Any?>, state: zzej): Int {
            val first = schema.zze()
            var pos = zzn(first, schema, data, position, limit, state)
            schema.zzf(first)
            state.zzc = first
            list.add(first)
            while (pos < limit) {
                val next = zzi(data, pos, state)
                if (tag != state.zza) {
                    break
                }
                val message = schema.zze()
                pos = zzn(message, schema, data, next, limit, state)
                schema.zzf(message)
                state.zzc = message
                list.add(message)
            }
            return pos
        }

        /**
         * Reads a packed run: a varint byte length, then varints until that end. For example,
         * length 3 with bytes 01 AC 02 adds 1 and 300. A value straddling the end leaves pos past
         * it, which throws.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zzf(data: ByteArray, position: Int, list: zzfz<*>, state: zzej): Int {
            val ints = list as zzfv
            var pos = zzi(data, position, state)
            val end = state.zza + pos
            while (pos < end) {
                pos = zzi(data, pos, state)
                ints.zzg(state.zza)
            }
            if (pos != end) {
                throw zzgc("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
            }
            return pos
        }

        /**
         * Dispatches on the low three bits of tag and rejects a field number of zero. Each value
         * is stored in fields under the full tag, and the index just after the value is returned.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zzh(tag: Int, data: ByteArray, position: Int, limit: Int, fields: zzic, state: zzej): Int {
            if (tag ushr 3 == 0) {
                throw zzgc("Protocol message contained an invalid tag (zero).")
            }
            when (tag and 7) {
                0 -> {
                    // A varint value is decoded as a long into state.zzb.
                    val next = zzl(data, position, state)
                    fields.zzj(tag, state.zzb)
                    return next
                }
                1 -> {
                    // The value is a fixed 8 bytes, read little-endian.
                    fields.zzj(tag, zzp(data, position))
                    return position + 8
                }
                2 -> {
                    // The value is a length-prefixed byte run. A zero length stores the shared
                    // zzes.zza instead of copying.
                    val start = zzi(data, position, state)
                    val length = state.zza
                    if (length < 0) {
                        throw zzgc("CodedInputStream encountered an embedded string or message which claimed to have negative size.")
                    }
                    if (length > data.size - start) {
                        throw zzgc("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
                    }
                    if (length == 0) {
                        fields.zzj(tag, zzes.zza)
                    } else {
                        fields.zzj(tag, zzes.zzk(data, start, length))
                    }
                    return start + length
                }
                3 -> {
                    // Group: read nested fields until the matching end-group tag
                    val endTag = tag and 7.inv() or 4
                    val group = zzic.zzf()
                    // The depth counter is shared with zzn and zzm, so nesting through any mix of
                    // them stops at 100 levels.
                    if (++state.zze >= 100) {
                        throw zzgc("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
                    }
                    var pos = position
                    var lastTag = 0
                    while (pos < limit) {
                        pos = zzi(data, pos, state)
                        lastTag = state.zza
                        if (lastTag == endTag) {
                            break
                        }
                        // Each nested field is decoded recursively into the new group.
                        pos = zzh(lastTag, data, pos, limit, group, state)
                    }
                    // Depth is restored before validation. Reaching limit without seeing endTag,
                    // or running past limit, throws.
                    state.zze--
                    if (pos > limit || lastTag != endTag) {
                        throw zzgc("Failed to parse the message.")
                    }
                    fields.zzj(tag, group)
                    return pos
                }
                5 -> {
                    // The value is a fixed 4 bytes, read little-endian.
                    fields.zzj(tag, zzb(data, position))
                    return position + 4
                }
                else -> throw zzgc("Protocol message contained an invalid tag (zero).")
            }
        }

        /**
         * A byte with its high bit clear is non-negative as a signed byte and is the whole value,
         * so it goes into state.zza directly. Longer varints continue in zzj.
         */
        @JvmStatic
        fun zzi(data: ByteArray, position: Int, state: zzej): Int {
            val next = position + 1
            val first = data[position]
            if (first >= 0) {
                state.zza = first.toInt()
                return next
            }
            return zzj(first.toInt(), data, next, state)
        }

        /**
         * first is the already-read lead byte, and each byte adds 7 bits, lowest group first. For
         * example, AC 02 gives low 0x2C (44), then 2 shifted by 7 gives 256, so state.zza becomes
         * 300 and position + 1 is returned. Only the low 4 bits of a fifth byte fit into the int.
         */
        @JvmStatic
        fun zzj(first: Int, data: ByteArray, position: Int, state: zzej): Int {
            val b0 = data[position].toInt()
            val p1 = position + 1
            val low = first and 0x7f
            if (b0 >= 0) {
                state.zza = low or (b0 shl 7)
                return p1
            }
            val v1 = low or ((b0 and 0x7f) shl 7)
            val p2 = position + 2
            val b1 = data[p1].toInt()
            if (b1 >= 0) {
                state.zza = v1 or (b1 shl 14)
                return p2
            }
            val v2 = v1 or ((b1 and 0x7f) shl 14)
            val p3 = position + 3
            val b2 = data[p2].toInt()
            if (b2 >= 0) {
                state.zza = v2 or (b2 shl 21)
                return p3
            }
            val v3 = v2 or ((b2 and 0x7f) shl 21)
            var p4 = position + 4
            val b3 = data[p3].toInt()
            if (b3 >= 0) {
                state.zza = v3 or (b3 shl 28)
                return p4
            }
            val result = v3 or ((b3 and 0x7f) shl 28)
            // Skip the remaining bytes of an over-long value
            var next: Int
            // Bytes after the fifth only move the cursor and their bits are dropped, keeping the
            // low 32 bits. The loop stops after the first byte whose high bit is clear.
            while (true) {
                next = p4 + 1
                if (data[p4] >= 0) {
                    break
                }
                p4 = next
            }
            state.zza = result
            return next
        }

        /**
         * Reads a repeated varint field that is not packed: the first value at position, then
         * another value each time the next tag equals tag. On a different tag it returns the index
         * of that tag.
         */
        @JvmStatic
        fun zzk(tag: Int, data: ByteArray, position: Int, limit: Int, list: zzfz<*>, state: zzej): Int {
            val ints = list as zzfv
            var pos = zzi(data, position, state)
            ints.zzg(state.zza)
            while (pos < limit) {
                val next = zzi(data, pos, state)
                if (tag != state.zza) {
                    break
                }
                pos = zzi(data, next, state)
                ints.zzg(state.zza)
            }
            return pos
        }

        /**
         * Decodes a varint of up to 64 bits into state.zzb. Unlike zzj, it keeps accumulating at
         * shift + 7 for as long as bytes have the high bit set.
         */
        @JvmStatic
        fun zzl(data: ByteArray, position: Int, state: zzej): Int {
            val first = data[position].toLong()
            val p1 = position + 1
            if (first >= 0L) {
                state.zzb = first
                return p1
            }
            var pos = position + 2
            var b = data[p1]
            var value = (first and 0x7fL) or ((b.toLong() and 0x7fL) shl 7)
            var shift = 7
            while (b < 0) {
                b = data[pos]
                shift += 7
                value = value or ((b.toLong() and 0x7fL) shl shift)
                pos++
            }
            state.zzb = value
            return pos
        }

        /**
         * Parses a group-encoded message through zzhe.zzc, which is given endGroup, and uses the
         * same depth guard as zzn. Afterwards the message is left in state.zzc.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zzm(message: Any?, schema: zzhl<Any?>, data: ByteArray, position: Int, limit: Int, endGroup: Int, state: zzej): Int {
            val messageSchema = schema as zzhe<Any?>
            if (++state.zze >= 100) {
                throw zzgc("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
            }
            val pos = messageSchema.zzc(message, data, position, limit, endGroup, state)
            state.zze--
            state.zzc = message
            return pos
        }

        /**
         * Reads the length prefix (one byte if non-negative, otherwise through zzj), checks it
         * against limit, and lets schema.zzh parse exactly [pos, end). It returns end even if zzh
         * stops earlier, and the parsed message is left in state.zzc.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zzn(message: Any?, schema: zzhl<Any?>, data: ByteArray, position: Int, limit: Int, state: zzej): Int {
            var pos = position + 1
            var length = data[position].toInt()
            if (length < 0) {
                pos = zzj(length, data, pos, state)
                length = state.zza
            }
            // For example, pos 10 with limit 20 allows at most 10 bytes, so a length of 12 throws.
            if (length < 0 || length > limit - pos) {
                throw zzgc("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
            }
            if (++state.zze >= 100) {
                throw zzgc("Protocol message had too many levels of nesting.  May be malicious.  Use setRecursionLimit() to increase the recursion depth limit.")
            }
            val end = pos + length
            schema.zzh(message, data, pos, end, state)
            state.zze--
            state.zzc = message
            return end
        }

        // Little-endian 64-bit value
        @JvmStatic
        fun zzp(data: ByteArray, position: Int): Long {
            // Byte 0 is least significant, so 01 00 00 00 00 00 00 00 gives 1. Masking each byte
            // with 0xff stops negative bytes from sign-extending into higher bits.
            return (data[position].toLong() and 0xffL) or
                    ((data[position + 1].toLong() and 0xffL) shl 8) or
                    ((data[position + 2].toLong() and 0xffL) shl 16) or
                    ((data[position + 3].toLong() and 0xffL) shl 24) or
                    ((data[position + 4].toLong() and 0xffL) shl 32) or
                    ((data[position + 5].toLong() and 0xffL) shl 40) or
                    ((data[position + 6].toLong() and 0xffL) shl 48) or
                    ((data[position + 7].toLong() and 0xffL) shl 56)
        }

        // Little-endian 32-bit value
        @JvmStatic
        fun zzb(data: ByteArray, position: Int): Int {
            // For example, bytes 78 56 34 12 give 0x12345678. The 0xff masks keep negative bytes
            // from sign-extending.
            val b0 = data[position].toInt() and 0xff
            val b1 = data[position + 1].toInt() and 0xff
            val b2 = data[position + 2].toInt() and 0xff
            return ((data[position + 3].toInt() and 0xff) shl 24) or ((b1 shl 8) or b0 or (b2 shl 16))
        }

        // Compare-and-set that retries while the field still holds the expected value
        @JvmStatic
        fun zza(updater: AtomicReferenceFieldUpdater<zzo, Any?>, owner: zzo, expected: Any?, update: Any?): Boolean {
            // Same retrying compare-and-set as the zzcn overload, for fields of zzo.
            do {
                if (updater.compareAndSet(owner, expected, update)) {
                    return true
                }
            } while (updater.get(owner) === expected || updater.get(owner) === expected)
            return false
        }

        /**
         * This is an element check: it requires 0 ≤ index < size. A negative size is reported only
         * when index is non-negative. For example, index 5 with size 5 gives "index (5) must be
         * less than size (5)".
         */
        @JvmStatic
        fun zzb(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = ViewGroupUtils.zza("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = ViewGroupUtils.zza("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Maps by ordinal, so reordering MetaBonusType silently changes which name each bonus
         * shows. Ordinals of 8 or more throw NoWhenBranchMatchedException.
         */
        @JvmStatic
        fun resourceOf(bonusType: MetaBonusType): Int = when (bonusType.ordinal) {
            0 -> R.string.ind_bonus_name
            1 -> R.string.attack_bonus_name
            2 -> R.string.defense_bonus_name
            3 -> R.string.research_bonus_name
            4 -> R.string.colony_shield_bonus_name
            5 -> R.string.colony_size_bonus_name
            6 -> R.string.factory_limit_bonus_name
            7 -> R.string.stargate_bonus_name
            else -> throw NoWhenBranchMatchedException()
        }

        /**
         * Applies the same resource-first rule as the TypedArray overload, reading from
         * result.input cast to TypedArray. An input of any other type throws ClassCastException,
         * and the fallback is result.getColorStateList.
         */
        @JvmStatic
        fun getColorStateList(context: Context, result: MatcherMatchResult, index: Int): ColorStateList? {
            val input = result.input as TypedArray
            if (input.hasValue(index)) {
                val resourceId = input.getResourceId(index, 0)
                if (resourceId != 0) {
                    val colorStateList = MathUtils.getColorStateList(context, resourceId)
                    if (colorStateList != null) {
                        return colorStateList
                    }
                }
            }
            return result.getColorStateList(index)
        }

        /**
         * Reads a length-prefixed byte field into state.zzc, using the shared zzes.zza when the
         * length is zero. It returns the index after the bytes, and the length is checked against
         * the end of data rather than against a caller's limit.
         */
        @JvmStatic
        @Throws(zzgc::class)
        fun zza(data: ByteArray, position: Int, state: zzej): Int {
            val start = zzi(data, position, state)
            val length = state.zza
            if (length < 0) {
                throw zzgc("CodedInputStream encountered an embedded string or message which claimed to have negative size.")
            }
            if (length > data.size - start) {
                throw zzgc("While parsing a protocol message, the input ended unexpectedly in the middle of a field.  This could mean either that the input has been truncated or that an embedded message misreported its own length.")
            }
            if (length == 0) {
                state.zzc = zzes.zza
                return start
            }
            state.zzc = zzes.zzk(data, start, length)
            return start + length
        }

        /**
         * Exhaustive over StarType and returns localized text.
         */
        @JvmStatic
        fun nameOf(context: Context, starType: StarType): String = when(starType) {
            StarType.Normal -> context.getString(R.string.star_normal)
            StarType.Dwarf -> context.getString(R.string.star_dwarf)
            StarType.Giant -> context.getString(R.string.star_giant)
            StarType.Nebula -> context.getString(R.string.star_nebula)
            StarType.Debris -> context.getString(R.string.star_debris)
        }

        /**
         * An attribute that cannot be resolved yields defaultColor. A resolved one yields its
         * colour resource when resourceId is non-zero, and its raw data otherwise.
         */
        @JvmStatic
        fun getColor(context: Context, attr: Int, defaultColor: Int): Int {
            val value = ViewGroupUtils.resolve(context, attr)
            val color: Int? = if (value != null) {
                val resourceId = value.resourceId
                if (resourceId != 0) context.getColor(resourceId) else value.data
            } else {
                null
            }
            if (color != null) {
                return color
            }
            return defaultColor
        }

        /**
         * Builds the message for a failed position check without throwing for the index itself;
         * only a negative size throws. For example, zzf(7, 5, "end index") returns "end index (7)
         * must not be greater than size (5)".
         */
        @JvmStatic
        fun zzf(index: Int, size: Int, description: String): String {
            if (index < 0) {
                return ViewGroupUtils.zzb("%s (%s) must not be negative", description, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return ViewGroupUtils.zzb("%s (%s) must not be greater than size (%s)", description, index, size)
        }

        /**
         * Normal throws, so callers must filter it out first, as starProperties does.
         */
        @JvmStatic
        fun nameOf(context: Context, trait: TraitType) = when(trait) {
            TraitType.Normal -> throw Exception("Normal trait should not be explicitly described")
            TraitType.Ancient -> context.getString(R.string.trait_ancient)
            TraitType.Rich -> context.getString(R.string.trait_rich)
            TraitType.GemMines -> context.getString(R.string.trait_gems)
            TraitType.Pleasant -> context.getString(R.string.trait_pleasant)
            TraitType.Ruins -> context.getString(R.string.trait_ruins)
        }

        /**
         * For example, size 8 throws "Expected size 4 got 8 (0x8)".
         */
        @JvmStatic
        fun zzb(parcel: Parcel, size: Int) {
            if (size == 4) {
                return
            }
            val hex = Integer.toHexString(size)
            throw StartupException("Expected size 4 got $size (0x$hex)", parcel)
        }

        /**
         * Formats one string per ship type with its count, in the map's iteration order, and joins
         * them with ", ".
         */
        @JvmStatic
        fun shipCountText(context: Context, ships: Map<ShipType, Int>): String {
            val strings = ArrayList<String>()
            for ((type, count) in ships) {
                val resource = when (type) {
                    ShipType.Cruiser -> R.string.cruiser_count
                    ShipType.Destroyer -> R.string.destroyer_count
                    ShipType.Battleship -> R.string.battleship_count
                    ShipType.ColonyShip -> R.string.colony_ship_count
                    ShipType.TroopShip -> R.string.troop_ship_count
                }
                strings.add(context.getString(resource, count))
            }
            return strings.joinToString()
        }

        /**
         * Same as zzf, but formats through ViewGroupUtils.zza. zzd uses it for its messages.
         */
        @JvmStatic
        fun zze(index: Int, size: Int, description: String): String {
            if (index < 0) {
                return ViewGroupUtils.zza("%s (%s) must not be negative", description, index)
            }
            if (size < 0) {
                throw IllegalArgumentException("negative size: $size")
            }
            return ViewGroupUtils.zza("%s (%s) must not be greater than size (%s)", description, index, size)
        }

        /**
         * level 0 to 3 becomes the suffix "I" to "IV", and any other level throws. Types not
         * listed throw "Unknown invention". For example, PopGrowth at level 2 gives
         * invention_pop_growth_name formatted with "III".
         */
        @JvmStatic
        fun nameOf(context: Context, inventionType: InventionType, level: Int): String {
            val typeName =  when(inventionType) {
                InventionType.PopGrowth -> R.string.invention_pop_growth_name
                InventionType.ColonyShipPop -> R.string.invention_colony_ship_pop_name
                InventionType.FactoryCost -> R.string.invention_factory_cost_name
                InventionType.TroopGrowth -> R.string.invention_troop_growth_name
                InventionType.BattleshipArmor -> R.string.invention_battleship_armor_name
                InventionType.CruiserEvasion -> R.string.invention_cruiser_evasion_name
                InventionType.DestroyerAttack -> R.string.invention_destroyer_attack_name
                InventionType.DestroyerBombs -> R.string.invention_destroyer_bombs_name
                InventionType.TroopshipRecovery -> R.string.invention_troopship_recovery_name
                InventionType.NoncombatAttack -> R.string.invention_noncombat_attack_name
                else -> throw Exception("Unknown invention")
            }

            val levelSuffix = when(level) {
                0 -> "I"
                1 -> "II"
                2 -> "III"
                3 -> "IV"
                else -> throw Exception()
            }

            return context.getString(typeName, levelSuffix)
        }

        @JvmStatic
        fun zza(context: Context): zzr? {
            val packageName = context.packageName
            // A package name the package manager cannot find yields a null bundle and therefore a
            // null result.
            val bundle: Bundle? = try {
                Wrappers.packageManager(context).context.packageManager
                    .getApplicationInfo(packageName, 128)?.metaData
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
            var targetActivity = ""
            // A missing or non-numeric APP_ID makes parseLong fail, so appId is null.
            val appId: Long? = if (bundle != null) {
                try {
                    java.lang.Long.parseLong(bundle.getString("com.google.android.gms.games.APP_ID", ""))
                } catch (e: NumberFormatException) {
                    null
                }
            } else {
                null
            }
            // Without a usable app id the method returns null before querying any activities.
            if (appId == null) {
                return null
            }
            val intent = Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER")
                .setPackage(context.packageName)
            val activities = context.packageManager.queryIntentActivities(intent, 795136)
            val builder = zzgz()
            for (info in activities) {
                val activityInfo = info.activityInfo
                if (activityInfo != null) {
                    val enabledSetting = context.packageManager
                        .getComponentEnabledSetting(ComponentName(activityInfo.packageName, activityInfo.name))
                    // When the stored setting is 0, the manifest's enabled flag decides. Otherwise
                    // only 1 counts as enabled, and only exported activities are collected.
                    val enabled = if (enabledSetting == 0) activityInfo.enabled else enabledSetting == 1
                    if (enabled && info.activityInfo.exported) {
                        builder.`zza$com$google$android$gms$internal$games_v2$zzgw`(info)
                    }
                }
            }
            val launchers = builder.zze()
            val count = launchers.zzc
            var maxShortcuts = Int.MAX_VALUE
            // maxShortcuts becomes the minimum limit across launchers, and a launcher without the
            // key adds Int.MAX_VALUE, which changes nothing. For example, limits 5 and 3 give 3.
            for (index in 0 until count) {
                val activityInfo = (launchers.get(index) as ResolveInfo).activityInfo
                if (activityInfo != null) {
                    val name = ComponentName(activityInfo.packageName, activityInfo.name)
                    var info: ActivityInfo? = null
                    try {
                        info = context.packageManager.getActivityInfo(name, 795264)
                    } catch (e: PackageManager.NameNotFoundException) {
                        // Activity no longer present
                    }
                    if (info != null) {
                        val metaData = info.metaData
                        if (metaData != null) {
                            maxShortcuts = Math.min(maxShortcuts,
                                metaData.getInt("com.google.android.gms.games.APP_SHORTCUTS_MAX_NUMBER", Int.MAX_VALUE))
                            // getString falls back to the current value, so the last launcher that
                            // declares a target wins.
                            targetActivity = metaData.getString("com.google.android.gms.games.APP_SHORTCUTS_TARGET_ACTIVITY", targetActivity)
                        }
                    }
                }
            }
            val pair = android.util.Pair(maxShortcuts, targetActivity)
            val id: Long = appId
            val ownPackage = context.packageName
            val maxNumber: Int = pair.first
            // The component always names PlayGamesAppShortcutsActivity in this app's own package.
            val name = ComponentName(context, PlayGamesAppShortcutsActivity::class.java)
            // Characters up to and including space are trimmed from both ends of the target name.
            val target = pair.second.trim { it <= ' ' }
            return zzr(id, ownPackage, maxNumber, name, target)
        }

        /**
         * Same element check as zzb(index, size), but formats through ViewGroupUtils.zzb.
         */
        @JvmStatic
        fun zza(index: Int, size: Int) {
            if (index >= 0 && index < size) {
                return
            }
            val message: String
            if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                message = ViewGroupUtils.zzb("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                message = ViewGroupUtils.zzb("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        /**
         * Checks only the first count entries. A count larger than the array throws
         * ArrayIndexOutOfBoundsException, and the first null found throws with its index.
         */
        @JvmStatic
        fun zza(count: Int, array: Array<Any?>) {
            for (index in 0 until count) {
                if (array[index] == null) {
                    throw NullPointerException("at index $index")
                }
            }
        }

        /**
         * Shared by readBoolean, readInt and readLong: the declared size must equal expected. For
         * example, expected 8 with size 4 throws "Expected size 8 got 4 (0x4)".
         */
        @JvmStatic
        fun zza(parcel: Parcel, header: Int, expected: Int) {
            val size = readSize(parcel, header)
            if (size == expected) {
                return
            }
            val hex = Integer.toHexString(size)
            throw StartupException("Expected size $expected got $size (0x$hex)", parcel)
        }
    }
}
