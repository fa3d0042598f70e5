/*
 * Collects static helpers for views, themes, strings and Parcels: drawable tint lookup, HTML
 * parsing, theme attribute resolution, layout suppression, lenient string formatting, byte
 * escaping, and Parcel writers that frame each field with a header and a length. The class itself
 * declares only abstract members for subclasses and exposes every helper through its companion,
 * where @JvmStatic lets Java callers reach them as static methods. The Parcel writers share one
 * protocol: beginHeader writes a marker and a length placeholder, the payload follows, then
 * finishHeader seeks back to fill in the length, so the two calls must always be paired in that
 * order. The only shared mutable state is sTryHiddenSuppressLayout, which suppressLayout clears
 * once the pre-Q method proves absent.
 */
package androidx.transition

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ColorStateListDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.Html
import android.text.Spanned
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewPropertyAnimator

import androidx.annotation.DoNotInline
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.emoji2.text.MetadataRepo
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApi.Settings
import com.google.android.gms.common.internal.zzae
import com.google.android.gms.internal.play_billing.zzcm
import com.google.android.gms.internal.play_billing.zzcn
import com.google.android.gms.internal.play_billing.zzdh
import com.google.android.gms.internal.play_billing.zzes
import com.google.android.gms.internal.play_billing.zzh
import com.google.android.gms.internal.play_billing.zzm
import com.google.android.gms.internal.play_billing.zzo
import com.google.android.material.shape.ShapePath
import com.dravotix.ancientstar1.core.events.AMapEventInfo
import com.dravotix.ancientstar1.core.events.BombardmentEventInfo
import com.dravotix.ancientstar1.core.events.ColonizationEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactFleetEventInfo
import com.dravotix.ancientstar1.core.events.FirstContactStarEventInfo
import com.dravotix.ancientstar1.core.events.InvasionEventInfo
import com.dravotix.ancientstar1.core.events.RelationChangeEventInfo
import com.dravotix.ancientstar1.core.events.RelationPropositionEventInfo
import com.dravotix.ancientstar1.core.events.ScoutEventInfo
import com.dravotix.ancientstar1.core.events.ShipsBuiltEvent
import com.dravotix.ancientstar1.core.events.ShipsBuiltEventInfo
import com.dravotix.ancientstar1.core.game.SpyRoll
import com.dravotix.ancientstar1.core.game.Technology
import com.dravotix.ancientstar1.core.map.Fleet
import com.dravotix.ancientstar1.core.map.FleetController
import com.dravotix.ancientstar1.core.map.ShipType
import com.dravotix.ancientstar1.core.map.Star
import com.dravotix.ancientstar1.core.map.StarType
import com.dravotix.ancientstar1.core.players.Player
import com.dravotix.ancientstar1.core.players.PlayerController
import com.dravotix.ancientstar1.core.util.Vector2
import com.dravotix.ancientstar1.core.util.decimalFormatter
import com.dravotix.ancientstar1.core.util.get
import com.dravotix.ancientstar1.game.ColonyLostInfo
import com.dravotix.ancientstar1.game.ShipsBuiltTotalInfo
import com.dravotix.serialization.core.references.ReferenceAnchor
import com.dravotix.serialization.core.references.ReferencePointer

import java.util.logging.Level
import java.util.logging.Logger

import kotlin.random.Random

import org.json.JSONArray
import org.json.JSONObject

/**
 * The internal constructor means only classes in the same module can subclass this type, while the
 * companion helpers need no instance at all.
 */
public abstract class ViewGroupUtils internal constructor() {

    /**
     * Open with an empty body, so a subclass that does not override it gets a call that does
     * nothing.
     */
    open fun noOp() {}

    /**
     * None of the abstract members below has a body here; each concrete subclass must supply all
     * of them before it can be instantiated.
     */
    abstract fun calculateInnerMargin(layoutParams: ViewGroup.MarginLayoutParams): Int
    abstract fun calculateSlideOffset(topOfSheet: Int): Float
    abstract fun getCornerPath(shapePath: ShapePath, angle: Float, interpolation: Float)
    abstract fun getExpandedOffset(): Int
    abstract fun getHiddenOffset(): Int
    abstract fun getMaxViewPositionHorizontal(): Int
    abstract fun getMinViewPositionHorizontal(): Int
    abstract fun getOuterEdge(child: View): Int
    abstract fun getParentInnerEdge(parent: CoordinatorLayout): Int
    abstract fun getSheetEdge(): Int
    abstract fun getSize(child: View, layoutParams: ViewGroup.MarginLayoutParams): Int
    abstract fun getViewEdge(): Int
    abstract fun getViewTranslationAnimator(
        child: View,
        sheetEdge: Int
    ): ViewPropertyAnimator?

    abstract fun isExpandingOutwards(slideOffset: Float): Boolean
    abstract fun isReleasedCloseToInnerEdge(view: View): Boolean
    abstract fun isSwipeSignificant(yPositionDiff: Float, yVelocity: Float): Boolean
    abstract fun onFontRetrievalFailed(reason: Int)
    abstract fun onFontRetrieved(typeface: Typeface, fontResourcesParsingFailed: Boolean)
    abstract fun shouldHide(child: View, yVelocity: Float): Boolean
    abstract fun updateCoplanarSiblingLayoutParams(
        coplanarSiblingViewParams: ViewGroup.MarginLayoutParams,
        sheetInsetEdge: Int,
        outerMarginSize: Int
    )

    /**
     * These members are declared only in terms of the imported types and carry no implementation
     * here, so what their Boolean results mean is set by each subclass.
     */
    abstract fun listenersOf(target: zzdh): zzcm.zzd?
    abstract fun putNext(node: zzm, next: zzm?)
    abstract fun waitersOf(target: zzdh): zzcn.zze?
    abstract fun putThread(node: zzm, thread: Thread?)
    abstract fun setNext(node: zzcn.zze, next: zzcn.zze?)
    abstract fun casListeners(target: zzo, expect: zzh?, update: zzh?): Boolean
    abstract fun setThread(node: zzcn.zze, thread: Thread?)
    abstract fun casValue(target: zzo, expect: Any?, update: Any?): Boolean
    abstract fun compareAndSetListeners(target: zzdh, expect: zzcm.zzd?, update: zzcm.zzd?): Boolean
    abstract fun casWaiters(target: zzo, expect: zzm?, update: zzm?): Boolean
    abstract fun compareAndSetValue(target: zzcn, expect: Any?, update: Any?): Boolean
    abstract fun compareAndSetWaiters(target: zzcn, expect: zzcn.zze?, update: zzcn.zze?): Boolean

    /**
     * The private constructor leaves the companion as the only way in, so this class only groups
     * the API 29 call.
     */
    internal class Api29Impl private constructor() {
        companion object {
            @DoNotInline
            fun suppressLayout(group: ViewGroup, suppress: Boolean) {
                group.suppressLayout(suppress)
            }
        }
    }

    companion object {
        /**
         * Returns the [Drawable]'s color as a tint list if it is a [ColorDrawable] or,
         * on API 29+, a [ColorStateListDrawable]; `null` otherwise.
         *
         * @param drawable Target drawable
         * @return Tint list of drawable
         */
        @JvmStatic
        fun getColorStateListOrNull(drawable: Drawable?): ColorStateList? {
            // A null drawable fails both `is` checks and falls through to the null result.
            if (drawable is ColorDrawable) {
                return ColorStateList.valueOf(drawable.color)
            }
            // ColorStateListDrawable exists only from Q, so the type check is guarded by the SDK
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                if (drawable is ColorStateListDrawable) {
                    return drawable.colorStateList
                }
            }
            // Any other drawable type, such as a bitmap or gradient, has no single color list to
            // report.
            return null
        }

        /**
         * Creates a Spanned from the given string of HTML.
         *
         * @param html String with HTML-style markup
         * @return a spannable text
         */
        @JvmStatic
        fun htmlToSpannable(html: String): Spanned {
            // From N the two-argument overload is used; FROM_HTML_MODE_LEGACY keeps block elements
            // separated by blank lines, matching the older parser.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
            } else {
                // Before N only the one-argument form exists; the suppression silences its
                // deprecation warning.
                @Suppress("DEPRECATION") Html.fromHtml(html)
            }
        }

        /**
         * Returns a new rect with every edge of [base] multiplied by [unit].
         *
         * @param base Source rect
         * @param unit Scale factor
         * @return the scaled rect
         */
        @JvmStatic
        fun scale(base: RectF, unit: Float): RectF {
            // A new RectF is built, so base is left unchanged; for example (1, 2, 3, 4) with unit
            // 2 gives (2, 4, 6, 8), and a unit of 0 collapses it to an empty rect at the origin.
            return RectF(
                base.left * unit,
                base.top * unit,
                base.right * unit,
                base.bottom * unit
            )
        }

        /**
         * Reads a flag from the app's default shared preferences file, opened by name in private
         * mode.
         */
        @JvmStatic
        fun setting(context: Context, key: String): Boolean {
            // A key that was never stored reads as true, so every setting is on until it is
            // explicitly saved as false.
            return context.getSharedPreferences(
                PreferenceManager.getDefaultSharedPreferencesName(context),
                Context.MODE_PRIVATE
            ).getBoolean(key, true)
        }

        /**
         * Turns any value into a string without letting its toString failure escape; null gives
         * the literal text "null".
         */
        @JvmStatic
        fun lenientToString(`object`: Any?): String {
            return if (`object` == null) {
                "null"
            } else {
                // Only Exception is caught; an Error thrown from toString still propagates to the
                // caller.
                try {
                    `object`.toString()
                } catch (e: Exception) {
                    // The fallback name is the class name plus the identity hash in hex, which
                    // never calls the object's own methods.
                    val objectToString =
                        `object`.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(`object`))
                    // The warning is logged under a fixed logger and source name, so it appears
                    // there whatever the caller's class is.
                    Logger.getLogger("com.google.common.base.Strings")
                        .logp(
                            Level.WARNING,
                            "com.google.common.base.Strings",
                            "lenientToString",
                            "Exception during lenientFormat for $objectToString", e
                        )
                    "<$objectToString threw ${e.javaClass.name}>"
                }
            }
        }

        /**
         * Gives the same results as lenientToString for every input; only the way the fallback
         * text is concatenated differs.
         */
        @JvmStatic
        fun lenientToStringSafe(`object`: Any?): String {
            return if (`object` == null) {
                "null"
            } else {
                try {
                    `object`.toString()
                } catch (e: Exception) {
                    val objectToString =
                        `object`.javaClass.name + '@' + Integer.toHexString(System.identityHashCode(`object`))
                    Logger.getLogger("com.google.common.base.Strings")
                        .logp(
                            Level.WARNING,
                            "com.google.common.base.Strings",
                            "lenientToString",
                            "Exception during lenientFormat for $objectToString", e
                        )

                    // The exception's class name goes into the returned marker text, for example
                    // "<com.example.Foo@1a2b threw java.lang.IllegalStateException>".
                    val exceptionName: String = e.javaClass.name
                    "<".plus(objectToString).plus(" threw ").plus(exceptionName).plus(">")
                }
            }
        }

        /**
         * Replaces each "%s" in order with the next argument; other format codes are not
         * interpreted. For example, "a %s b %s" with (1, 2, 3) gives "a 1 b 2 [3]".
         */
        @JvmStatic
        fun lenientFormat(template: String, vararg args: Any?): String {
            // The capacity is only an initial estimate of 16 chars per argument; the builder grows
            // if the text is longer.
            val builder = StringBuilder(template.length + args.size * 16)
            var templateStart = 0
            var nextStart = 0

            // The loop ends on whichever runs out first, the arguments or the placeholders; with
            // no arguments the template is copied untouched, "%s" included.
            while (nextStart < args.size) {
                // Searching from templateStart skips text already copied, so each placeholder is
                // used at most once.
                val i = template.indexOf("%s", templateStart)
                if (i == -1) {
                    break
                }
                // Copies the literal text between the previous placeholder and this one.
                builder.append(template, templateStart, i)
                builder.append(lenientToString(args[nextStart]))
                // Steps past the two characters of "%s" so the next search starts after it.
                templateStart = i + 2
                ++nextStart
            }

            // Copies whatever follows the last used placeholder, including any "%s" left over
            // because arguments ran out.
            builder.append(template, templateStart, template.length)

            // Arguments without a placeholder are appended in brackets.
            if (nextStart < args.size) {
                // The first extra argument is preceded by " [" and each later one by ", ", giving
                // e.g. "x [1, 2]".
                var sep = " ["

                while (nextStart < args.size) {
                    builder.append(sep)
                    builder.append(lenientToString(args[nextStart]))
                    ++nextStart
                    sep = ", "
                }

                // Closes the bracket only when at least one extra argument was appended.
                builder.append(']')
            }

            return builder.toString()
        }

        /**
         * Follows the same steps as lenientFormat but converts each argument through
         * lenientToStringSafe.
         */
        @JvmStatic
        fun lenientFormatSafe(template: String, vararg args: Any?): String {
            val builder = StringBuilder(template.length + args.size * 16)
            var templateStart = 0
            var nextStart = 0

            while (nextStart < args.size) {
                val i = template.indexOf("%s", templateStart)
                if (i == -1) {
                    break
                }
                builder.append(template, templateStart, i)
                builder.append(lenientToStringSafe(args[nextStart]))
                templateStart = i + 2
                ++nextStart
            }

            builder.append(template, templateStart, template.length)

            // Arguments without a placeholder are appended in brackets.
            if (nextStart < args.size) {
                var sep = " ["

                while (nextStart < args.size) {
                    builder.append(sep)
                    builder.append(lenientToStringSafe(args[nextStart]))
                    ++nextStart
                    sep = ", "
                }

                builder.append(']')
            }

            return builder.toString()
        }

        /**
         * Throws for the first null among the first size entries, naming its index; for example
         * size 2 with (a, null, null) fails "at index 1". A size larger than the array ends in an
         * index-out-of-bounds error instead.
         */
        @JvmStatic
        fun checkElementsNotNull(size: Int, args: Array<out Any?>) {
            for (index in 0 until size) if (args[index] == null) throw NullPointerException("at index $index")
        }

        /**
         * Builds a sign-in client bound to the given activity and its main looper.
         */
        @JvmStatic
        fun getClient(
            activity: FragmentActivity,
            googleSignInOptions: GoogleSignInOptions
        ): GoogleSignInClient {
            // Fails fast on null options before any settings are created.
            zzae.checkNotNull(googleSignInOptions)
            val mapper = Transition1(15)
            val mainLooper = activity.mainLooper
            zzae.checkNotNull(mainLooper, "Looper must not be null.")
            // The settings pair the mapper built above with the activity's main looper.
            val settings = Settings(mapper, mainLooper)

            // The activity is passed as both the first and second constructor argument.
            return GoogleSignInClient(
                activity,
                activity,
                Auth.GOOGLE_SIGN_IN_API,
                googleSignInOptions,
                settings
            )
        }

        /**
         * True on API 26 (Android O) and above.
         */
        @JvmStatic
        fun isAtLeastO(): Boolean {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
        }

        /**
         * Looks up an attribute in the context's theme and returns null when the theme does not
         * define it.
         */
        @JvmStatic
        fun resolve(context: Context, attrId: Int): TypedValue? {
            val value = TypedValue()
            // Passing true makes resolveAttribute follow references, so the returned value is the
            // final resolved data rather than a reference to another resource.
            return if (context.theme.resolveAttribute(attrId, value, true)) value else null
        }

        /**
         * Resolve a boolean attribute value.
         *
         *
         * Used when it is expected that attribute reference may point to a boolean or integer value.
         * In this case, 0 is considered `false`, while any other number is `true`.
         */
        @JvmStatic
        fun resolveBoolean(context: Context, attrId: Int, fallback: Boolean): Boolean {
            // Only a value whose type is TYPE_INT_BOOLEAN is read; an unresolved attribute or any
            // other type, integers included, returns fallback.
            val value = resolve(context, attrId)
            // For a boolean value any nonzero data counts as true.
            return if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
                value.data != 0
            } else {
                fallback
            }
        }

        /**
         * Resolve an attribute and return the resulting TypedValue, or throw an
         * [IllegalArgumentException] with error text from the provided component.
         */
        @JvmStatic
        fun resolveTypedValueOrThrow(
            attributeResId: Int,
            context: Context,
            subscriptErrorMessage: String
        ): TypedValue {
            // Resolution follows references, as in resolve.
            val typedValue = resolve(context, attributeResId)
            // The message lambda runs only on failure, so the resource name is looked up only when
            // the exception is about to be thrown.
            requireNotNull(typedValue) {
                String.format(
                    "%1\$s requires a value for the %2\$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    subscriptErrorMessage,
                    context.resources.getResourceName(attributeResId)
                )
            }
            return typedValue
        }

        // Before Q the same method exists as a hidden API; stop trying once it is missing.
        @JvmStatic
        fun suppressLayout(group: ViewGroup, suppress: Boolean) {
            // From Q the public method is called directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Api29Impl.suppressLayout(group, suppress)
            } else if (sTryHiddenSuppressLayout) {
                // Below Q the same call is attempted, and a missing method surfaces as
                // NoSuchMethodError at call time.
                try {
                    Api29Impl.suppressLayout(group, suppress)
                } catch (e: NoSuchMethodError) {
                    // Clearing the flag makes every later call on this device skip the attempt and
                    // do nothing.
                    sTryHiddenSuppressLayout = false
                }
            }
        }

        @JvmField
        var sTryHiddenSuppressLayout = true

        // True unless the byte is a UTF-8 continuation byte (0x80..0xBF).
        @JvmStatic
        fun isUtf8TrailByte(b: Byte): Boolean {
            // Byte is signed, so 0x80..0xBF appear as -128..-65; this single comparison rejects
            // exactly that range, and all other bytes (-64..127) pass.
            return b > -65
        }

        // Mixes the bits of a hash code.
        @JvmStatic
        fun scrambleHash(hash: Int): Int {
            // The product is computed in Long, then truncated to Int before the rotate and again
            // after the second multiply, so overflow wraps instead of failing.
            return (Integer.rotateLeft((hash * -862048943L).toInt(), 15) * 461845907L).toInt()
        }

        /**
         * Interleaves the two strings character by character, starting with first; for example
         * "abc" and "de" give "adbec".
         */
        @JvmStatic
        fun mergeStrings(first: String, second: String): String {
            // first must be equal in length to second or exactly one longer; any other difference,
            // including second being longer, throws.
            val lengthDiff = first.length - second.length
            return when {
                lengthDiff in 0..1 -> {
                    val result = StringBuilder(first.length + second.length)

                    for (i in first.indices) {
                        result.append(first[i])

                        // When first is one longer, its last character has no partner and is
                        // appended alone.
                        if (second.length > i) result.append(second[i])
                    }

                    result.toString()
                }

                else -> throw IllegalArgumentException("Invalid input received")
            }
        }

        @JvmStatic
        fun escapeBytes(bytes: zzes): String {
            // Capacity is set to the byte count, which is enough when nothing needs escaping;
            // escapes grow the builder.
            val builder = StringBuilder(bytes.zze())

            for (index in 0 until bytes.zze()) {
                val b: Byte = bytes.zza(index)
                // The ten listed control, quote and backslash codes get two-character escapes;
                // other printable ASCII is copied as is.
                when (b.toInt()) {
                    7 -> builder.append("\\a")
                    8 -> builder.append("\\b")
                    9 -> builder.append("\\t")
                    10 -> builder.append("\\n")
                    11 -> builder.append("\\v")
                    12 -> builder.append("\\f")
                    13 -> builder.append("\\r")
                    34 -> builder.append("\\\"")
                    39 -> builder.append("\\'")
                    92 -> builder.append("\\\\")

                    else -> if (b in 32..126) {
                        // Bytes 32..126 are printable ASCII, so the byte value maps straight to
                        // its character.
                        builder.append(b.toInt().toChar())
                    } else {
                        // Three-digit octal escape.
                        builder.append('\\')
                        // The masks keep only the low eight bits of the sign-extended int, so a
                        // negative byte such as -1 becomes "\377" and 0 becomes "\000".
                        builder.append(((b.toInt() ushr 6 and 3) + '0'.code).toChar())
                        builder.append(((b.toInt() ushr 3 and 7) + '0'.code).toChar())
                        builder.append(((b.toInt() and 7) + '0'.code).toChar())
                    }
                }
            }

            return builder.toString()
        }

        /**
         * Writes nothing at all for a null string, so a reader sees the field id as absent rather
         * than empty.
         */
        @JvmStatic
        fun writeString(parcel: Parcel, id: Int, string: String?) {
            if (string == null) {
                return
            } else {
                // The header goes in first and is completed once the string's size is known.
                val start = beginHeader(parcel, id)
                parcel.writeString(string)
                finishHeader(parcel, start)
                return
            }
        }

        @JvmStatic
        fun writeIBinder(parcel: Parcel, id: Int, binder: IBinder?) {
            if (binder == null) {
                return
            } else {
                val start = beginHeader(parcel, id)
                parcel.writeStrongBinder(binder)
                finishHeader(parcel, start)
                return
            }
        }

        @JvmStatic
        fun writeStringList(parcel: Parcel, id: Int, list: List<String>?) {
            if (list == null) {
                return
            } else {
                val start = beginHeader(parcel, id)
                parcel.writeStringList(list)
                finishHeader(parcel, start)
                return
            }
        }

        /**
         * Packs the id into the low 16 bits and the length into the high 16; for example id 3 with
         * length 8 gives 0x00080003. No later length fix-up happens here, unlike beginHeader.
         */
        @JvmStatic
        fun writeShortHeader(parcel: Parcel, id: Int, length: Int) {
            val header = id or (length shl 16)
            parcel.writeInt(header)
        }

        // Writes the field id and a length placeholder; returns where the payload starts.
        @JvmStatic
        fun beginHeader(parcel: Parcel, id: Int): Int {
            // The all-ones high 16 bits mark a header followed by a separate length int; the id
            // occupies the low 16 bits.
            parcel.writeInt(0xFFFF0000.toInt() or id)
            // Placeholder for the payload length, overwritten by finishHeader.
            parcel.writeInt(0)
            // The returned position is the first payload byte, right after the placeholder.
            return parcel.dataPosition()
        }

        // Fills in the length placeholder written by beginHeader.
        @JvmStatic
        fun finishHeader(parcel: Parcel, start: Int) {
            // The current position marks the end of the payload.
            val pos = parcel.dataPosition()
            // The placeholder is the four bytes just before start.
            parcel.setDataPosition(start - 4)
            // Records the payload size; for example start 8 and end 20 store 12.
            parcel.writeInt(pos - start)
            // Restores the write position so later fields are appended after this payload.
            parcel.setDataPosition(pos)
        }

        /**
         * Writes a list framed as one field: the count, then per entry either a single 0 for null
         * or an int followed by the item's bytes.
         */
        @JvmStatic
        fun writeTypedList(
            parcel: Parcel,
            id: Int,
            items: List<Parcelable?>?
        ) {
            if (items == null) {
                return
            } else {
                // A null list writes no header at all, as with the other writers, while an empty
                // list writes a header and a count of 0.
                val start = beginHeader(parcel, id)
                val size = items.size
                parcel.writeInt(size)
                var i = 0

                while (i < size) {
                    val item = items[i]
                    // A null entry takes one int and no payload.
                    if (item == null) {
                        parcel.writeInt(0)
                    } else {
                        // Presence flag, then the item's length, then the item itself.
                        val pos = parcel.dataPosition()
                        // This 1 only reserves the slot; after the item is written the code seeks
                        // back and overwrites it.
                        parcel.writeInt(1)
                        val startPos = parcel.dataPosition()
                        item.writeToParcel(parcel, 0)
                        val endPos = parcel.dataPosition()
                        // Seeks back to the reserved slot, which ends up holding the item's byte
                        // length instead of the 1.
                        parcel.setDataPosition(pos)
                        parcel.writeInt(endPos - startPos)
                        // Jumps past the item so the next entry follows it.
                        parcel.setDataPosition(endPos)
                    }
                    ++i
                }

                finishHeader(parcel, start)
                return
            }
        }

        /**
         * Uses the same framing as writeTypedList, but passes parcelableFlags to each item instead
         * of 0.
         */
        @JvmStatic
        fun writeTypedArray(
            parcel: Parcel,
            id: Int,
            items: Array<out Parcelable?>?,
            parcelableFlags: Int
        ) {
            if (items == null) {
                return
            } else {
                val start = beginHeader(parcel, id)
                val count = items.size
                parcel.writeInt(count)

                for (i in 0 until count) {
                    val item: Parcelable? = items[i]
                    if (item == null) {
                        parcel.writeInt(0)
                    } else {
                        // Presence flag, then the item's length, then the item itself.
                        val pos = parcel.dataPosition()
                        parcel.writeInt(1)
                        val startPos = parcel.dataPosition()
                        // Each item writes itself with the caller's flags, and its byte length is
                        // then stored back in the reserved slot before it.
                        item.writeToParcel(parcel, parcelableFlags)
                        val endPos = parcel.dataPosition()
                        parcel.setDataPosition(pos)
                        parcel.writeInt(endPos - startPos)
                        parcel.setDataPosition(endPos)
                    }
                }

                finishHeader(parcel, start)
                return
            }
        }

        /**
         * Wraps a single Parcelable in a header whose length covers everything writeToParcel
         * emits.
         */
        @JvmStatic
        fun writeParcelable(
            parcel: Parcel,
            id: Int,
            parcelable: Parcelable?,
            flags: Int
        ) {
            if (parcelable == null) {
                return
            } else {
                val start = beginHeader(parcel, id)
                // Nothing here bounds how much the item writes; finishHeader measures it
                // afterward.
                parcelable.writeToParcel(parcel, flags)
                finishHeader(parcel, start)
                return
            }
        }

        /**
         * A null bundle is omitted entirely, and a non-null one is framed like the other fields.
         */
        @JvmStatic
        fun writeBundle(parcel: Parcel, id: Int, bundle: Bundle?) {
            if (bundle == null) {
                return
            } else {
                val start = beginHeader(parcel, id)
                // The Parcel's own bundle format goes inside the header, so the recorded length
                // spans the whole serialized bundle.
                parcel.writeBundle(bundle)
                finishHeader(parcel, start)
                return
            }
        }
    }
}
