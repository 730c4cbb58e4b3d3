/*
 * Tests the first-run guide. The first launch of WidgetFirstActivity shows the guide texts, stores
 * the first-run marker and an alarm flag of 0, and finishes when closed. A later launch sees that
 * marker, forwards to WidgetTimerActivity and finishes at once. Both launches share one test
 * because the second depends on preferences the first wrote.
 */
package net.seldeto.widget.clock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetFirstActivityTest {

	@Test
	public void firstLaunchShowsGuideThenLaterLaunchOpensTimerScreen() {
		WidgetFirstActivity first = Robolectric.setupActivity(WidgetFirstActivity.class);
		String title = ((TextView) first.findViewById(R.id.instaleTitleText)).getText().toString();
		String text = ((TextView) first.findViewById(R.id.instaleText)).getText().toString();
		assertTrue(title.contains("【WidgetClockR】") && title.contains("ありがとうございます"));
		assertTrue(text.contains("【WidgetClockR】"));
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Widget.SPNAME, 0);
		// The marker value is what the activity writes on its first launch; the empty default
		// makes a missing key fail here.
		assertEquals("check!", sp.getString(Widget.SP1STCHECK, ""));
		assertEquals(0, sp.getInt(Widget.SPALARMFLAG, -1));
		first.findViewById(R.id.firstCloseBtn).performClick();
		assertTrue(first.isFinishing());

		// This launch reads the same application's preferences written above. Without the marker
		// it would show the guide again instead of forwarding.
		WidgetFirstActivity later = Robolectric.setupActivity(WidgetFirstActivity.class);
		assertEquals(WidgetTimerActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
		assertTrue(later.isFinishing());
	}
}
