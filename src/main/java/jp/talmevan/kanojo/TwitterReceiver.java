/*
 * Handles broadcasts from the Twitter tweet composer. When an upload succeeds, it tells the
 * running game activity on that activity's UI thread.
 */
package jp.talmevan.kanojo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lua.AppActivity;

public class TwitterReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant is on the left of equals, so a broadcast with a null action matches no
        // branch and does not throw.
        if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
            // This dereferences the static AppActivity.mActivity, so that field must already be
            // set when a broadcast arrives.
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppActivity.mActivity.onSuccessShareToTwitter();
                }
            });
        } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
            AppActivity.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
