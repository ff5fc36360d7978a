/*
 * Stand-in for the JPush SDK's JPushInterface (cn.jpush.android.api): a plain push service with
 * no server. It keeps the alias and tags the app registers, answers on the main thread, and lets a
 * run deliver a "custom message" as the broadcast the SDK would send to the app's receiver.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Static entry points of the push service as the app calls them.
 */
public class JPushInterface {
	/** Broadcast action of a custom (pass-through) message. */
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** String extra: the message text. */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	/** String extra: the message's extra fields, a JSON object text. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static String sAlias;
	private static Set<String> sTags = Collections.emptySet();

	private JPushInterface() {
	}

	/** Screen shown; the SDK counts it for its usage statistics. Nothing is kept or sent here. */
	public static void onResume(Context context) {
	}

	/** Screen left; see {@link #onResume}. */
	public static void onPause(Context context) {
	}

	/**
	 * Stores the alias and tags (null leaves the stored value unchanged) and answers the
	 * callback with code 0 on the main thread.
	 */
	public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
			final TagAliasCallback callback) {
		final Set<String> stored;
		synchronized (JPushInterface.class) {
			if (alias != null) {
				sAlias = alias;
			}
			if (tags != null) {
				sTags = Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
			}
			stored = sTags;
		}
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, alias, stored);
				}
			});
		}
	}

	/** The alias last registered with setAliasAndTags, or null. */
	public static synchronized String getAlias() {
		return sAlias;
	}

	/** The tags last registered with setAliasAndTags (empty when none). */
	public static synchronized Set<String> getTags() {
		return sTags;
	}

	/**
	 * Delivers a custom message the way the push service does: a broadcast with action
	 * {@link #ACTION_MESSAGE_RECEIVED} and extras {@link #EXTRA_MESSAGE} and {@link #EXTRA_EXTRA},
	 * addressed to the package of the given context.
	 */
	public static void deliverCustomMessage(Context context, String message, String extras) {
		Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		intent.putExtra(EXTRA_EXTRA, extras);
		context.sendBroadcast(intent);
	}
}
