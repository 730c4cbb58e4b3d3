/*
 * Checks what placing a widget does. The provider starts WidgetNotifyService, which posts a
 * notification opening the timer screen and then stops itself. The widget is laid out idle, with a
 * hidden bubble and an empty clock, and its character starts WidgetService when tapped.
 */
package net.seldeto.widget.clock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetTest {

	@Test
	public void placingTheWidgetNotifiesAndLaysOutTheCharacter() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(app));
		int id = host.createWidget(Widget.class, R.layout.widgetlayout);

		// Robolectric only records the service start, so the test builds the service itself from
		// that intent.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetNotifyService.class.getName(), started.getComponent().getClassName());
		ServiceController<WidgetNotifyService> notify = Robolectric.buildService(WidgetNotifyService.class, started).create();
		// The notification is looked up under the id R.string.app_name, the id the service posts
		// it with.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name);
		assertEquals(WidgetTimerActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The service stops itself right after posting, so nothing keeps running once the widget
		// is placed.
		assertTrue(shadowOf(notify.get()).isStoppedBySelf());

		View widget = host.getViewFor(id);
		assertEquals(View.INVISIBLE, widget.findViewById(R.id.fukiImg).getVisibility());
		assertEquals("", ((TextView) widget.findViewById(R.id.clockStr)).getText().toString());
		// Tapping the character should start WidgetService rather than open a screen.
		widget.findViewById(R.id.charImg).performClick();
		assertEquals(WidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
