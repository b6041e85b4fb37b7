/*
 * Exercises NoticeAlarm's static calls through Robolectric's alarm and notification managers.
 * setAlarm takes a JSON notice whose key identifies both its alarm and its notification. hasNotice
 * reports by that key, a fired alarm posts the notification with the key as its id and a content
 * intent that opens AppActivity, and cancelAlarm removes both. An AppActivity is started before
 * each test.
 */
package jp.talmevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NoticeAlarmTest {

	/**
	 * delta 60 means seconds: it schedules the alarm 60000 ms ahead. With "once" set, the alarm
	 * has an interval of 0.
	 */
	static final String NOTICE = "{\"key\":7,\"title\":\"Kanojo\",\"contentTxt\":\"She is waiting\",\"delta\":60,\"once\":\"once\"}";

	Application app = RuntimeEnvironment.getApplication();
	AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	NotificationManager notices = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void start() {
		Robolectric.setupActivity(AppActivity.class);
	}

	List<ScheduledAlarm> scheduled() {
		return shadowOf(alarms).getScheduledAlarms();
	}

	void fire() {
		shadowOf(alarms).fireAlarm(scheduled().get(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setAlarmSchedulesOnceOrRepeating() {
		long now = System.currentTimeMillis();
		NoticeAlarm.setAlarm(app, NOTICE);
		// repeatTime 3600 seconds becomes an interval of 3600 × 1000 = 3600000 ms, and a delta of
		// 0 puts its trigger at about now.
		NoticeAlarm.setAlarm(app, "{\"key\":8,\"delta\":0,\"repeatTime\":3600}");
		assertEquals(2, scheduled().size());
		// By interval, entry 0 is the key-8 repeating alarm and entry 1 is the key-7 one-off
		// alarm.
		assertEquals(3600000, scheduled().get(0).interval);
		assertEquals(0, scheduled().get(1).interval);
		// A tolerance of 1000 ms covers the time that passes between reading now and scheduling.
		assertEquals(now + 60000, scheduled().get(1).triggerAtTime, 1000);
		assertTrue(NoticeAlarm.hasNotice(app, 7));
		assertTrue(NoticeAlarm.hasNotice(app, 8));
		assertFalse(NoticeAlarm.hasNotice(app, 9));
	}

	@Test
	public void firedAlarmShowsNoticeThatOpensApp() throws Exception {
		NoticeAlarm.setAlarm(app, NOTICE);
		// The text holds no other 7, so only the key changes, to 8.
		NoticeAlarm.setAlarm(app, NOTICE.replace("7", "8"));
		fire();
		fire();
		Notification notice = shadowOf(notices).getNotification(7);
		assertEquals("Kanojo", notice.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("She is waiting", notice.extras.getString(Notification.EXTRA_TEXT));
		for (int id : new int[] { 7, 8 }) {
			// Each notice's content intent starts AppActivity, and getNextStartedActivity takes
			// these starts in order.
			shadowOf(notices).getNotification(id).contentIntent.send();
			assertEquals(AppActivity.class.getName(),
					shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void cancelAlarmRemovesAlarmAndNotice() {
		NoticeAlarm.setAlarm(app, NOTICE);
		fire();
		// Cancelling after the alarm has fired removes the scheduled alarm, the shown notification
		// and the stored notice.
		NoticeAlarm.cancelAlarm(app, 7);
		assertTrue(scheduled().isEmpty());
		assertNull(shadowOf(notices).getNotification(7));
		assertFalse(NoticeAlarm.hasNotice(app, 7));
	}

	@Test
	public void malformedJsonOrOtherKeyChangesNothing() {
		// setAlarm does not throw on unparsable JSON and schedules nothing.
		NoticeAlarm.setAlarm(app, "{key:");
		assertTrue(scheduled().isEmpty());
		NoticeAlarm.setAlarm(app, NOTICE);
		// Cancelling a key that was never set leaves key 7's alarm and notice untouched.
		NoticeAlarm.cancelAlarm(app, 8);
		assertEquals(1, scheduled().size());
		assertTrue(NoticeAlarm.hasNotice(app, 7));
	}
}
