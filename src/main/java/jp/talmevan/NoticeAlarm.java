/*
 * Schedules, checks and cancels local notification alarms keyed by an int: setAlarm registers a
 * broadcast PendingIntent for ReceiverMess with request code key, and hasNotice and cancelAlarm
 * find that same PendingIntent by rebuilding a matching intent. The action string and receiver
 * class must stay identical across the three methods, since PendingIntent matching ignores extras
 * but not action or component. When the alarm fires, ReceiverMess shows the extras as a
 * notification whose id is the same key.
 */
package jp.talmevan;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAlarm {

	public static void cancelAlarm(Context context, int key) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes a notification already shown with id key, then the pending alarm.
		notificationManager.cancel(key);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// must match the intent used in setAlarm, including its component
		Intent intent = new Intent(context, ReceiverMess.class);
		intent.setAction("jp.talmevan.PushAction");
		// FLAG_NO_CREATE returns null instead of creating one when no PendingIntent exists for
		// this key, so nothing more is cancelled then.
		PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender == null)
			return;
		am.cancel(sender);
		// Cancelling the PendingIntent itself makes later hasNotice calls for this key return
		// false.
		sender.cancel();
	}

	public static boolean hasNotice(Context context, int key) {
		Intent intent = new Intent(context, ReceiverMess.class);
		intent.setAction("jp.talmevan.PushAction");
		// Only looks up; a non-null result means setAlarm ran for this key and cancelAlarm has not
		// since.
		PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_NO_CREATE);
		if (sender == null) {
			Log.v("pendingIntent", "hasNoticeMessage false");
			return false;
		} else {
			Log.v("pendingIntent", "hasNoticeMessage true");
			return true;
		}
	}

	public static void setAlarm(Context context, String arg) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		try {

			String action = "jp.talmevan.PushAction";
			// Malformed JSON lands in the catch and returns without scheduling anything.
			JSONObject jsonObject = new JSONObject(arg);
			String bundleId = jsonObject.optString("bundleId", context.getPackageName());
			String title = jsonObject.optString("title", "null");
			String content = jsonObject.optString("content", "null");
			String contentTxt = jsonObject.optString("contentTxt", "null");
			String once = jsonObject.optString("once", "noonce");
			long delta = jsonObject.optLong("delta", 0);
			long repeatTime = jsonObject.optLong("repeatTime", 0);
			long msTrigger = System.currentTimeMillis();
			// delta and repeatTime arrive in seconds; e.g. delta 60 and repeatTime 86400 give a
			// first trigger 60000 ms from now and a repeat every 86400000 ms.
			delta = delta * 1000;
			repeatTime = repeatTime * 1000;

			int key = jsonObject.optInt("key", 0);
			// A zero or negative delta leaves the trigger at the current time.
			if (delta > 0) {
				msTrigger += delta;
			}

			// Uses AppActivity.mActivity as the intent's context, so this needs that activity to
			// exist.
			Intent intent = new Intent(AppActivity.mActivity, ReceiverMess.class);
			intent.setAction(action);

			Bundle bundle = new Bundle();

			bundle.putString("bundleId", bundleId);
			bundle.putString("title", title);
			bundle.putString("content", content);
			bundle.putString("contentTxt", contentTxt);
			bundle.putInt("key", key);

			intent.putExtras(bundle);

			// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent for the same
			// key, so setting a key again overwrites its text and reschedules it.
			PendingIntent sender = PendingIntent.getBroadcast(context, key, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Log.v("pendingIntent", "msTrigger " + msTrigger);

			// Only the exact string "once" schedules a single alarm; any other value, including
			// the default, repeats.
			if (once.equals("once")) {
				am.set(AlarmManager.RTC, msTrigger, sender);
			} else {
				am.setRepeating(AlarmManager.RTC, msTrigger, repeatTime, sender);
			}

		} catch (JSONException e) {
			return;
		}

	}
}
