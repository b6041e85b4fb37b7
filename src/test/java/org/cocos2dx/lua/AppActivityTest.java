/*
 * Checks that creating AppActivity records it as mActivity and connects billing when the store
 * service can be bound. Without that service, billing calls fail quietly instead of throwing.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import jp.talmevan.BillingHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void start() throws Exception {
		// Installs the store first, because the helper built in onCreate can only connect to a
		// service that is already registered.
		BillingHelperTest.installPlayBilling();
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(activity, AppActivity.mActivity);
		assertTrue(ShadowLog.getLogsForTag("GgPay").stream()
				.anyMatch(log -> log.msg.equals("Billing service connected.")));
	}

	@Test
	public void withoutBillingServiceEveryCallAnswersFalse() throws Exception {
		// No store is installed here, so the helper never connects. Its calls then answer false,
		// and queryPurchases answers "" rather than "[]".
		AppActivity activity = Robolectric.setupActivity(AppActivity.class);
		assertFalse(activity.billingHelper.loadPrice("gem"));
		assertFalse(activity.billingHelper.purchase(activity, "gem", "p"));
		assertEquals("", activity.billingHelper.queryPurchases());
	}
}
