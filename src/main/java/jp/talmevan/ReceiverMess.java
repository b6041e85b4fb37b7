/*
 * Receives the alarm broadcasts scheduled by NoticeAlarm.setAlarm and shows each as a notification
 * built from the extras stored there, with key as the notification id; broadcasts with any other
 * action are ignored.
 */
package jp.talmevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ReceiverMess extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("jp.talmevan.PushAction")) {
			Log.v("ReceiverMess", "ReceiverMess onReceive");
			Bundle bundle = intent.getExtras();
			String bundleId = bundle.getString("bundleId");
			String content = bundle.getString("content");
			String title = bundle.getString("title");
			String contentTxt = bundle.getString("contentTxt");
			int key = bundle.getInt("key");
			Log.v("ReceiverMess", "ReceiverMess onReceive ok " + bundleId);
			NotificationHelper.showNotification(context, bundleId, content, title, contentTxt, key);
		}
	}
}
