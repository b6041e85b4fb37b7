/*
 * Starts the game's activity, keeps it in a static field, and creates the BillingHelper with this
 * app's package name. Store results go to the helper first and reach the base Activity only when
 * the helper does not claim them. Payment outcomes and tweet successes are passed to the script's
 * global functions as strings.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import jp.talmevan.BillingHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher activity. It owns the BillingHelper and hands billing and tweet share results to
 * the game's script.
 */
public class AppActivity extends Activity {

	/**
	 * Set in onCreate, so it stays null until an instance is created, and each new instance
	 * replaces the one before.
	 */
	public static AppActivity mActivity;

	/** Cleared by BillingHelper.purchase while the store's checkout is in front. */
	public boolean isReallyNeedPause = true;

	public BillingHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		billingHelper = new BillingHelper(this, getPackageName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// The helper answers true only for its own request code. If it throws JSONException,
			// the result falls through to super as if unclaimed.
			if (billingHelper.onActivityResult(requestCode, resultCode, data)) {
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onPayCb(boolean success, String purchaseData, String dataSignature) {
		JSONObject result = new JSONObject();
		try {
			result.put("success", success);
			// org.json drops a key whose value is put as null, so a failed checkout with no data
			// reaches the script as {"success":false}.
			result.put("purchaseData", purchaseData);
			result.put("dataSignature", dataSignature);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onPayCb", result.toString());
	}

	public void onSuccessShareToTwitter() {
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("onSuccessShareToTwitter", "");
	}
}
