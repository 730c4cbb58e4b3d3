/*
 * Tests the timer feature: the timer screen's display, setting through WidgetTimerCheckActivity's
 * pickers, refusal of past times, cancellation, the alarm firing, the time-up screen and repeating
 * timers. Timer state lives in shared preferences under the flag, date, time and repeat keys. The
 * schedule is read from the AlarmManager shadow and the notice from the NotificationManager shadow
 * under id app_name. Helpers replay what Android does between screens: passing results back,
 * sending the alarm's PendingIntent and destroying a finished screen. Every test binds the timer
 * service first, because the screens bind it.
 */
package net.seldeto.widget.clock.r;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTimerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences sp = app.getSharedPreferences(Widget.SPNAME, 0);
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	/**
	 * Looked up in setUp for each test, since each test runs against a fresh application.
	 */
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notices;

	/** Robolectric binds no real service: hand the activities the binder of a created one. */
	static void bindTimerService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, WidgetTimerService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WidgetTimerService.class),
				Robolectric.buildService(WidgetTimerService.class, intent).create().get().onBind(intent));
	}

	@Before
	public void setUp() {
		bindTimerService();
		// Every clip reports a 1000 ms duration; the time-up sound is checked without advancing
		// the clock.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The listener records players in creation order, so the last entry is the newest sound.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private WidgetTimerActivity openTimerScreen() {
		WidgetTimerActivity screen = Robolectric.setupActivity(WidgetTimerActivity.class);
		// Runs work the screen posted to the main looper, such as the service connection callback,
		// before any assertion.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Sets a timer from the timer screen's set button, as a user would, and hands the result back. */
	private WidgetTimerCheckActivity setTimer(WidgetTimerActivity screen, Calendar when, boolean repeat) {
		screen.findViewById(R.id.timersetBtn).performClick();
		// The check screen is built from the intent the set button actually started, so the result
		// can be sent back to that request.
		Intent intent = shadowOf(screen).getNextStartedActivityForResult().intent;
		WidgetTimerCheckActivity check = Robolectric.buildActivity(WidgetTimerCheckActivity.class, intent).setup().get();
		// Posted start-up work runs before the pickers are set, so it cannot overwrite the test's
		// values.
		shadowOf(Looper.getMainLooper()).idle();
		((DatePicker) check.findViewById(R.id.datePicker)).updateDate(when.get(Calendar.YEAR),
				when.get(Calendar.MONTH), when.get(Calendar.DATE));
		TimePicker tp = (TimePicker) check.findViewById(R.id.timePicker);
		tp.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		tp.setCurrentMinute(when.get(Calendar.MINUTE));
		((CheckBox) check.findViewById(R.id.repeatCheck)).setChecked(repeat);
		check.findViewById(R.id.timercheckSetBtn).performClick();
		// Only a finished check screen passes a result back; a refused time leaves it open, and
		// the timer screen receives nothing.
		if (check.isFinishing()) {
			shadowOf(screen).receiveResult(intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		}
		return check;
	}

	private static Calendar at(int year, int month, int day, int hour, int min) {
		Calendar cal = Calendar.getInstance();
		// Calendar.set leaves milliseconds untouched, so they are zeroed next to match what
		// minute-resolution pickers can express.
		cal.set(year, month, day, hour, min, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal;
	}

	private static String timerText(Activity screen) {
		return ((TextView) screen.findViewById(R.id.timerTxt)).getText().toString();
	}

	/** Fires the scheduled alarm as AlarmManager would, and returns the screen it opens. */
	private Intent fireAlarm() throws Exception {
		// getNextScheduledAlarm also removes the alarm from the shadow, so later peeks see only
		// alarms scheduled after this point.
		alarms.getNextScheduledAlarm().operation.send(app, 0, null, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps close and, as Android does once the screen finishes, destroys it. */
	private static void close(ActivityController<WidgetTimeupActivity> screen) {
		screen.get().findViewById(R.id.timeupCloseBtn).performClick();
		assertTrue(screen.get().isFinishing());
		// Finishing does not run the lifecycle in Robolectric, so pause, stop and destroy are
		// driven here; the clean-up checked after close may sit in any of them.
		screen.pause().stop().destroy();
	}

	@Test
	public void timerScreenShowsTheTimerAndOpensManualAndLink() {
		// Month 0 is January, so the screen must show it as 1, and minute 7 is padded to "07".
		sp.edit().putInt(Widget.SPALARMFLAG, 1).putInt(Widget.SP_YEAR, 2027).putInt(Widget.SP_MONTH, 0)
				.putInt(Widget.SP_DAY, 5).putInt(Widget.SP_HOUR, 12).putInt(Widget.SP_MIN, 7).commit();
		WidgetTimerActivity screen = openTimerScreen();
		assertEquals("【2027/1/5 12:07】TimerON", timerText(screen));
		// A timer that is on colours the text's background red.
		assertEquals(Color.RED, ((ColorDrawable) screen.findViewById(R.id.timerTxt).getBackground()).getColor());

		screen.findViewById(R.id.manualBtn).performClick();
		Intent manual = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, manual.getAction());
		assertEquals(screen.getString(R.string.manuUrl), manual.getDataString());
		screen.findViewById(R.id.linkBtn).performClick();
		assertEquals(screen.getString(R.string.linkUrl), shadowOf(screen).getNextStartedActivity().getDataString());
		screen.findViewById(R.id.closeBtn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void settingALaterTimeSavesNotifiesSchedulesAndRefillsThePickers() {
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DATE, 1);
		// Tomorrow at 09:05 is always later than now, whenever the test runs.
		when = at(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DATE), 9, 5);
		WidgetTimerActivity screen = openTimerScreen();
		WidgetTimerCheckActivity check = setTimer(screen, when, true);

		assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
		assertEquals(1, sp.getInt(Widget.SPALARMFLAG, 0));
		// The month is stored 0-based, as Calendar reports it.
		assertEquals(when.get(Calendar.MONTH), sp.getInt(Widget.SP_MONTH, -1));
		assertEquals(1, sp.getInt(Widget.SP_REPAET, 0));
		assertEquals("タイマーをセットしました", notices.getNotification(R.string.app_name).tickerText);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// Trigger times are compared in whole seconds, so sub-second differences do not matter.
		assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
		assertEquals(Widget.ALARM_ACTION, shadowOf(alarm.operation).getSavedIntent().getAction());
		// The date part is unpadded (yyyy/M/d) while hour and minute are padded.
		assertEquals("【" + new SimpleDateFormat("yyyy/M/d").format(when.getTime()) + " 09:05】TimerON", timerText(screen));

		// A fresh check screen should refill its pickers from the timer just saved.
		WidgetTimerCheckActivity again = Robolectric.setupActivity(WidgetTimerCheckActivity.class);
		DatePicker dp = (DatePicker) again.findViewById(R.id.datePicker);
		TimePicker tp = (TimePicker) again.findViewById(R.id.timePicker);
		assertEquals(when.get(Calendar.DATE), dp.getDayOfMonth());
		assertEquals(9, (int) tp.getCurrentHour());
		assertEquals(5, (int) tp.getCurrentMinute());
		assertTrue(((CheckBox) again.findViewById(R.id.repeatCheck)).isChecked());
	}

	@Test
	public void anEarlierTimeIsRefusedAndNothingSaved() {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		// The current time minus one day is always in the past.
		WidgetTimerCheckActivity check = setTimer(openTimerScreen(), yesterday, false);
		assertEquals("入力日時が現在時刻以前です", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// A refused time keeps the check screen open so the user can correct it.
		assertFalse(check.isFinishing());
		// contains proves nothing was written, not even a 0 flag.
		assertFalse(sp.contains(Widget.SPALARMFLAG));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void cancellingClearsTheTimerAlarmAndNotice() {
		WidgetTimerActivity screen = openTimerScreen();
		// A date in 2099 is far enough ahead to be accepted whenever the test runs.
		setTimer(screen, at(2099, 5, 1, 12, 0), true);
		screen.findViewById(R.id.timercancelBtn).performClick();
		for (String key : new String[] { Widget.SPALARMFLAG, Widget.SP_YEAR, Widget.SP_MONTH, Widget.SP_DAY,
				Widget.SP_HOUR, Widget.SP_MIN, Widget.SP_REPAET }) {
			// The -1 default shows that cancelling writes each key as 0 rather than removing it.
			assertEquals(key, 0, sp.getInt(key, -1));
		}
		assertNull(alarms.peekNextScheduledAlarm());
		assertNull(notices.getNotification(R.string.app_name));
		assertEquals("【 ----/--/-- --:-- 】TimerOFF", timerText(screen));
	}

	@Test
	public void theAlarmGoingOffClearsAOneShotTimerAndOpensTheTimeUpScreen() throws Exception {
		setTimer(openTimerScreen(), at(2099, 5, 1, 12, 0), false);
		assertEquals(WidgetTimeupActivity.class.getName(), fireAlarm().getComponent().getClassName());
		// A one-shot timer is cleared when it fires, writing 0 into its keys.
		assertEquals(0, sp.getInt(Widget.SPALARMFLAG, -1));
		assertEquals(0, sp.getInt(Widget.SP_YEAR, -1));

		// Sending the SPALARMSET broadcast is expected to open the check screen.
		app.sendBroadcast(new Intent(Widget.SPALARMSET));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(WidgetTimerCheckActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeUpScreenRingsUntilClosedThenDropsTheNotice() throws Exception {
		setTimer(openTimerScreen(), at(2099, 5, 1, 12, 0), false);
		Intent timeup = fireAlarm();
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		// The time is read before and after the screen opens, so a minute changing in between
		// still matches one of them.
		String before = hhmm.format(Calendar.getInstance().getTime());
		ActivityController<WidgetTimeupActivity> screen = Robolectric.buildActivity(WidgetTimeupActivity.class, timeup).setup();
		shadowOf(Looper.getMainLooper()).idle();
		String shown = ((TextView) screen.get().findViewById(R.id.timeText)).getText().toString();
		assertTrue(shown.equals(before) || shown.equals(hhmm.format(Calendar.getInstance().getTime())));
		// The newest player is the time-up sound the screen just created.
		ShadowMediaPlayer sound = players.get(players.size() - 1);
		assertEquals(R.raw.just_now, sound.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// In an Android vibration pattern the first value is the wait before vibrating and the
		// second the vibration length: 700 ms off, then 200 ms on.
		assertArrayEquals(new long[] { 700, 200 }, shadowOf(vibrator).getPattern());

		close(screen);
		// END means the player was released, not only stopped.
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());
		assertTrue(shadowOf(vibrator).isCancelled());
		assertNull(notices.getNotification(R.string.app_name));
		// After a one-shot timer rings, no alarm is re-armed.
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aRepeatingTimerMovesOnOneDayAndIsArmedAgainOnClose() throws Exception {
		Calendar now = Calendar.getInstance();
		// January 31 of next year is always in the future, and one day later crosses into February
		// 1, testing month rollover.
		Calendar lastDay = at(now.get(Calendar.YEAR) + 1, Calendar.JANUARY, 31, 12, 7);
		setTimer(openTimerScreen(), lastDay, true);
		Intent timeup = fireAlarm();
		assertEquals(1, sp.getInt(Widget.SPALARMFLAG, 0));
		// Firing a repeating timer moves the stored date on by one day and keeps the time and the
		// flag.
		assertEquals(Calendar.FEBRUARY, sp.getInt(Widget.SP_MONTH, -1));
		assertEquals(1, sp.getInt(Widget.SP_DAY, -1));
		assertEquals(12, sp.getInt(Widget.SP_HOUR, -1));
		assertEquals(7, sp.getInt(Widget.SP_MIN, -1));

		ActivityController<WidgetTimeupActivity> screen = Robolectric.buildActivity(WidgetTimeupActivity.class, timeup).setup();
		shadowOf(Looper.getMainLooper()).idle();
		close(screen);
		// The re-armed alarm should trigger at February 1, 12:07, the stored date one day on.
		lastDay.add(Calendar.DATE, 1);
		assertEquals(lastDay.getTimeInMillis() / 1000, alarms.peekNextScheduledAlarm().triggerAtTime / 1000);
		// Re-arming the timer posts the set notice again.
		assertEquals("タイマーをセットしました", notices.getNotification(R.string.app_name).tickerText);
	}
}
