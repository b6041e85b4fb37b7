/*
 * Sends the tweet composer's result broadcasts from a started AppActivity and checks that only
 * UPLOAD_SUCCESS reaches the script, as onSuccessShareToTwitter with an empty value. Failure and
 * cancel broadcasts produce no script call at all.
 */
package jp.talmevan.kanojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TwitterReceiverTest {

	static void broadcast(AppActivity activity, String result) {
		// The action is the composer's prefix plus the result name, and idling delivers the
		// broadcast to whatever receiver the app has registered.
		activity.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer." + result));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void uploadSuccessReachesScript() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		broadcast(activity, "UPLOAD_SUCCESS");
		// The trailing space comes from the bridge stub's name, space and value format when the
		// value is empty.
		assertEquals("onSuccessShareToTwitter ", ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").get(0).msg);
	}

	@Test
	public void failureAndCancelReachNothing() {
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		broadcast(activity, "UPLOAD_FAILURE");
		broadcast(activity, "TWEET_COMPOSE_CANCEL");
		assertTrue(ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge").isEmpty());
	}
}
