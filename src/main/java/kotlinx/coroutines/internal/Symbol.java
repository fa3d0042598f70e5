/*
 * Symbol serves several roles, chosen by classId or by the interface through which it is called,
 * and each role uses the stored symbol string. toString brackets it only when classId is 0,
 * handleEmoji tests a text span against it, and accept sends it over a binder call, completing the
 * task with the Intent from the reply.
 */
package kotlinx.coroutines.internal;

import android.content.Intent;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.emoji2.text.EmojiProcessor$EmojiProcessCallback;
import androidx.emoji2.text.TypefaceEmojiRasterizer;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.games.internal.zzah;
import com.google.android.gms.games.internal.zzam;
import com.google.android.gms.internal.base.zaa;
import com.google.android.gms.internal.games_v2.zzc;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class Symbol implements EmojiProcessor$EmojiProcessCallback, RemoteCall {
    public String symbol;
    /**
     * Read only by toString; only 0 gives the bracketed form.
     */
    public final int classId;
    @Override
    public String toString() {
        switch (classId) {
            case 0:
            	return "<" + symbol + ">";

            default:
            	return super.toString();
        }
    }

	/**
	 * symbol stays null and classId 2 makes toString fall back to the default.
	 */
	public Symbol() {
		classId = 2;
	}

	public Symbol(String symbol, int classId) {
		this.classId = classId;
		this.symbol = symbol;
	}

	@Override
	public boolean handleEmoji(CharSequence sequence,
			int start, int end,
			TypefaceEmojiRasterizer rasterizer) {
		CharSequence sub = sequence.subSequence(start, end);
		// Compares characters, so any CharSequence with the same text matches a String symbol.
		if (TextUtils.equals(sub, symbol)) {
			// Keeps the low two bits and sets 4, e.g. 11 (0b1011) becomes 7 (0b0111).
			rasterizer.mCache = (rasterizer.mCache & 3) | 4;
			return false;
		}
		return true;
	}

    @Override
    public void accept(Object client, Object completer) {
        try {
            TaskCompletionSource source = (TaskCompletionSource) completer;
            zaa service = (zzam) ((zzah) client).getService();
            final String resultingIntentId = symbol;
            // Asks the games service (transaction 18001) for an Intent
            Parcel request = service.zza();
            request.writeString(resultingIntentId);
            request.writeInt(-1);
            request.writeInt(-1);
            Parcel reply = Parcel.obtain();
            try {
                service.zaa.transact(18001, request, reply, 0);
                // Rethrows any exception the remote side wrote into the reply.
                reply.readException();
            } catch (RuntimeException e) {
                // The reply is freed here only on failure, because on success it is still needed
                // to read the Intent below.
                reply.recycle();
                throw e;
            } finally {
                request.recycle();
            }
            Intent result = (Intent) zzc.zzb(reply, Intent.CREATOR);
            reply.recycle();
            source.setResult(result);
        } catch (Throwable thrown) {
            // rethrow throws by itself, so this throw never runs; it only satisfies the compiler.
            throw rethrow(thrown);
        }
    }

	@Override
	public Object getResult() {
		return this;
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Unchecked cast lets a checked exception leave accept without a throws clause.
		throw (T) thrown;
	}
}
