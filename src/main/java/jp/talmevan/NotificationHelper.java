/*
 * Posts a notification with the given title, text and ticker that reopens AppActivity when tapped,
 * using id both as the notification id and as the PendingIntent request code. On Android O and
 * later it first creates a channel identified by id's decimal string; older versions apply the
 * builder's default sound, vibration and lights instead.
 */
package jp.talmevan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.talmevan.kanojo.R;

import org.cocos2dx.lua.AppActivity;

public class NotificationHelper {
	public static void showNotification(Context context, String bundleId, String content, String title,
			String contentTxt, int id) {
		Notification.Builder mBuilder = null;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// One channel per id, e.g. id 7 uses channel "7"; creating a channel whose id already
			// exists updates it rather than adding another.
			String channelId = String.valueOf(id);
			String name = "notice";
			String description = "just show notice";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;

			NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

			mChannel.setDescription(description);

			mChannel.enableVibration(true);
			// VISIBILITY_SECRET hides this channel's notifications on the lock screen.
			mChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);

			Intent resultIntent = new Intent(context, AppActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing AppActivity forward instead of stacking
			// a new instance.
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			mNotificationManager.createNotificationChannel(mChannel);
			mBuilder = new Notification.Builder(context, name);
			mBuilder.setChannelId(channelId);
			mBuilder.setContentTitle(title).setContentText(contentTxt).setTicker(content).setAutoCancel(true)
					.setSmallIcon(R.drawable.icon).build();
			// The id is the request code, so each notification has its own one-shot PendingIntent.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent,
					PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(resultPendingIntent);
		} else {

			Intent resultIntent = new Intent(context, AppActivity.class);
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(context, id, resultIntent,
					PendingIntent.FLAG_ONE_SHOT);
			mBuilder = new Notification.Builder(context).setAutoCancel(true).setContentText(contentTxt)
					.setContentTitle(title).setSmallIcon(R.drawable.icon).setDefaults(Notification.DEFAULT_ALL)
					.setTicker(content).setContentIntent(resultPendingIntent);
		}

		// getNotification builds the notification; posting with an id already shown replaces that
		// notification.
		mNotificationManager.notify(id, mBuilder.getNotification());
	}
}
