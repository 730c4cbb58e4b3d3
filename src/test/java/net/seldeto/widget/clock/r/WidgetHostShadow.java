/*
 * Shadows AppWidgetManager for tests that place widgets by provider.
 */
package net.seldeto.widget.clock.r;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the home screen's part that Robolectric leaves out: an update by ComponentName reaches
 * every widget of that provider.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {
	@Implementation
	protected void updateAppWidget(ComponentName provider, RemoteViews views) {
		// Resolves the provider to its widget ids and hands the views to the parent shadow's
		// id-based update. That update re-applies the views to each created widget's view.
		updateAppWidget(getAppWidgetIds(provider), views);
	}
}
