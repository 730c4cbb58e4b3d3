/*
 * Tests the time announcement a tap on the widget character starts. WidgetService switches to the
 * speaking image, shows the bubble, the clock and the timer state, plays a chain of clips, then
 * stops itself and restores the idle look. Every MediaPlayer created is recorded through a create
 * listener so the clip order can be compared. Each clip lasts 100 ms, so advancing the looper
 * plays them out. The spoken minute is chosen by replacing the default time zone, which is
 * restored after each test. placeWidget, tap and image are also used by WidgetSelectImageTest.
 */
package net.seldeto.widget.clock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetServiceTest {
	/**
	 * Hour clips indexed by hour of day 0 to 23, used to predict the hour clip from the hour the
	 * widget displays.
	 */
	private static final int[] HOURS = { R.raw.h00, R.raw.h01, R.raw.h02, R.raw.h03, R.raw.h04, R.raw.h05,
			R.raw.h06, R.raw.h07, R.raw.h08, R.raw.h09, R.raw.h10, R.raw.h11, R.raw.h12, R.raw.h13, R.raw.h14,
			R.raw.h15, R.raw.h16, R.raw.h17, R.raw.h18, R.raw.h19, R.raw.h20, R.raw.h21, R.raw.h22, R.raw.h23 };

	/**
	 * Captured when the test instance is built, so restoreZone can undo what setMinute changed.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled in creation order by the create listener; clear it to look at one announcement only.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private View widget;

	@Before
	public void recordClips() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		widget = placeWidget();
	}

	/** Places the widget, with clips that play for 100 ms, and returns what it shows. */
	static View placeWidget() {
		// MediaInfo(100, 0) gives every clip a 100 ms duration and no preparation delay, so
		// playToEnd's steps finish one clip each.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		return host.getViewFor(host.createWidget(Widget.class, R.layout.widgetlayout));
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the local time that Calendar sees to the start of a minute with the given value. */
	static void setMinute(int minute) {
		long now = System.currentTimeMillis();
		// The offset moves local time to the target minute plus 500 ms, leaving half a second of
		// slack before the minute changes. Example: at UTC 10:47:12.300 with minute 23, it is
		// (23-47)*60000 - 12300 + 500 = -1451800, giving local 10:23:00.500. The offset can also
		// shift the hour, which is why tests read the hour from the display.
		int offset = (int) ((minute - now / 60000 % 60) * 60000 - now % 60000 + 500);
		TimeZone.setDefault(new SimpleTimeZone(offset, "test"));
	}

	/** Taps the character and starts the service that the tap asks for, as Android would. */
	static ServiceController<WidgetService> tap(View widget, ServiceController<WidgetService> running, int startId) {
		widget.findViewById(R.id.charImg).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A running service is reused so a second tap reaches the same instance; otherwise a new
		// one is created from the intent the tap started.
		ServiceController<WidgetService> service = running != null ? running
				: Robolectric.buildService(WidgetService.class, intent).create();
		// startId should grow with each tap on one service, as Android would number the starts.
		return service.startCommand(0, startId);
	}

	/** Lets each clip play to its end until the service stops itself. */
	private void playToEnd(ServiceController<WidgetService> service) {
		// At most 10 steps of 100 ms, one clip each, bound the wait at one second; the assert
		// below fails if the service has not stopped by then.
		for (int i = 0; i < 10 && !shadowOf(service.get()).isStoppedBySelf(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** The clips played so far, in order. */
	private List<Integer> clips() {
		List<Integer> clips = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			clips.add(player.getSourceResId());
		}
		return clips;
	}

	static int image(View widget) {
		// Reads which drawable resource the character ImageView was built from, so images compare
		// as resource ids.
		return shadowOf(((ImageView) widget.findViewById(R.id.charImg)).getDrawable()).getCreatedFromResId();
	}

	static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	private void assertIdle() {
		assertEquals(R.drawable.d01, image(widget));
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.fukiImg).getVisibility());
		assertEquals("", text(widget, R.id.clockStr));
		assertEquals("", text(widget, R.id.timerStr));
	}

	@Test
	public void tapSpeaksTheTimeThenGoesBackToIdle() {
		// An alarm flag of 1 should show the timer line as "Timer ON" in red.
		app.getSharedPreferences(Widget.SPNAME, 0).edit().putInt(Widget.SPALARMFLAG, 1).commit();
		// Minute 23 is spoken as a tens clip and a units clip, m20 then m3.
		setMinute(23);
		ServiceController<WidgetService> service = tap(widget, null, 1);

		assertEquals(R.drawable.d02, image(widget));
		assertEquals(View.VISIBLE, widget.findViewById(R.id.fukiImg).getVisibility());
		String shown = text(widget, R.id.clockStr);
		assertTrue(shown.endsWith(":23"));
		assertEquals("Timer ON", text(widget, R.id.timerStr));
		assertEquals(Color.RED, ((TextView) widget.findViewById(R.id.timerStr)).getCurrentTextColor());

		playToEnd(service);
		// The hour comes from the shown text, because setMinute's offset may have moved the local
		// hour.
		int hour = Integer.parseInt(shown.substring(0, 2));
		// Expected order: lead-in, hour, tens, units, closing clip.
		assertEquals(Arrays.asList(R.raw.about, HOURS[hour], R.raw.m20, R.raw.m3, R.raw.dayo), clips());
		assertIdle();
	}

	@Test
	public void secondTapEndsTheAnnouncementAtOnce() {
		// Nothing is stored under the alarm flag here, so the timer line reads "Timer OFF".
		ServiceController<WidgetService> service = tap(widget, null, 1);
		assertEquals("Timer OFF", text(widget, R.id.timerStr));
		// The second start reaches the same service while it is speaking and must stop it before
		// any further clip is created.
		tap(widget, service, 2);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(Arrays.asList(R.raw.about), clips());
		assertIdle();
	}

	/** Minutes from 11 on that are no whole ten, tens then units, are in the whole announcement above. */
	@Test
	public void minutesUpToTenAndWholeTensHaveOneClip() {
		// Each pair is a minute and the single clip expected for it: 7 speaks m7, 10 speaks m100
		// and 40 speaks m400.
		int[][] cases = { { 7, R.raw.m7 }, { 10, R.raw.m100 }, { 40, R.raw.m400 } };
		for (int[] c : cases) {
			setMinute(c[0]);
			// Clearing first limits clips() to this round; each round also starts a new service,
			// since the previous one stopped itself.
			players.clear();
			playToEnd(tap(widget, null, 1));
			List<Integer> clips = clips();
			// subList(2, …) skips the lead-in and hour clips, leaving the minute clip and the
			// closing clip.
			assertEquals("minute " + c[0], Arrays.asList(c[1], R.raw.dayo), clips.subList(2, clips.size()));
		}
	}
}
