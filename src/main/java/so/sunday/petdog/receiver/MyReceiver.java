package so.sunday.petdog.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;

import so.sunday.petdog.fragment.MapFragment;
import so.sunday.petdog.fragment.MeFragment;
import so.sunday.petdog.utils.PetDogSharedPreferences;

/**
 * Receives the push service's custom messages ({@link JPushInterface#ACTION_MESSAGE_RECEIVED})
 * and hands them on inside the app.
 * <p>
 * Message format: {@link JPushInterface#EXTRA_EXTRA} is a JSON object
 * {@code {"type": TYPE, "id": "<user id>"}}; the message text is not read. TYPE is one of
 * <ul>
 * <li>{@code "invite"}: user {@code id} invites this user to walk together (sent after that user's
 * Stroll/invite) → broadcast {@link MapFragment#MESSAGE_RECEIVED_ACTION} with String extra
 * {@code "id"}; the map then answers with Stroll/response and refreshes the dogs nearby.</li>
 * <li>{@code "exit"}: user {@code id} left the walk team → broadcast
 * {@link MapFragment#MESSAGE_RECEIVED_EXIT} (extra {@code "id"}); the map refreshes the dogs
 * nearby.</li>
 * <li>{@code "dynamic"}, {@code "backpack"}, {@code "order"}: something new in my dynamics,
 * backpack or orders → the matching stored flag is set and {@link MeFragment#handler} gets what 0
 * so the "我" page shows its "new" mark.</li>
 * </ul>
 * Other types are ignored. The broadcasts are addressed to this app's package.
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		Bundle bundle = intent.getExtras();
		String extras = bundle == null ? null : bundle.getString(JPushInterface.EXTRA_EXTRA);
		JSONObject json;
		try {
			json = new JSONObject(extras);
		} catch (Exception e) {
			Log.e(TAG, "custom message without JSON extras: " + extras);
			return;
		}
		String type = json.optString("type");
		String id = json.optString("id");
		if ("invite".equals(type)) {
			send(context, MapFragment.MESSAGE_RECEIVED_ACTION, id);
		} else if ("exit".equals(type)) {
			send(context, MapFragment.MESSAGE_RECEIVED_EXIT, id);
		} else if ("dynamic".equals(type)) {
			PetDogSharedPreferences.setDynamic(context, true);
			MeFragment.handler.sendEmptyMessage(0);
		} else if ("backpack".equals(type)) {
			PetDogSharedPreferences.setBackpack(context, true);
			MeFragment.handler.sendEmptyMessage(0);
		} else if ("order".equals(type)) {
			PetDogSharedPreferences.setOrder(context, true);
			MeFragment.handler.sendEmptyMessage(0);
		} else {
			Log.i(TAG, "custom message of unknown type: " + extras);
		}
	}

	private void send(Context context, String action, String id) {
		Intent msgIntent = new Intent(action);
		msgIntent.setPackage(context.getPackageName());
		msgIntent.putExtra("id", id);
		context.sendBroadcast(msgIntent);
	}
}
