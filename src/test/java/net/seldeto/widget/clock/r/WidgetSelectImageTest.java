/*
 * Drives image selection end to end. It opens the select screen from the timer screen's button and
 * fakes two gallery picks whose sizes come from ShadowBitmapFactory hints. It then checks the
 * scaled previews, the saved files, the preference flag and which image the widget shows on each
 * tap. setUp binds the timer service before any timer screen opens and places a widget through
 * WidgetServiceTest's helper, so taps can be replayed against it.
 */
package net.seldeto.widget.clock.r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHostShadow.class)
public class WidgetSelectImageTest {
	private final SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(Widget.SPNAME, 0);
	/**
	 * The folder on external storage where both chosen pictures are expected to be written under
	 * the SELECT_IMAGE1 and SELECT_IMAGE2 names.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "widgetclockr");
	private View widget;

	@Before
	public void setUp() {
		// WidgetTimerActivity binds this service when it opens, so the binder must be registered
		// before openSelectScreen runs.
		WidgetTimerTest.bindTimerService();
		widget = WidgetServiceTest.placeWidget();
	}

	private static WidgetSelectImageActivity openSelectScreen() {
		WidgetTimerActivity timer = Robolectric.setupActivity(WidgetTimerActivity.class);
		timer.findViewById(R.id.selectImgBtn).performClick();
		// The select screen is built from the intent the timer screen actually started, so
		// whatever that intent carries reaches the activity as in a real launch.
		return Robolectric.buildActivity(WidgetSelectImageActivity.class, shadowOf(timer).getNextStartedActivity())
				.setup().get();
	}

	/** Plays the gallery's part: a picture of the given size is picked for the button. */
	private static void pick(WidgetSelectImageActivity screen, int button, int width, int height) {
		screen.findViewById(button).performClick();
		// Takes the request the button just made, so the result below answers that exact request.
		Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// The path only names the size for readability; the size the activity decodes comes from
		// the hint registered for this URI on the next line.
		Uri picture = Uri.parse("content://media/external/images/media/" + width + "x" + height);
		ShadowBitmapFactory.provideWidthAndHeightHints(picture, width, height);
		// Answers the captured request with RESULT_OK and the picture URI, which runs the
		// activity's result handling at once.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picture));
	}

	private static WidgetSelectImageActivity chooseWideAndTall() {
		WidgetSelectImageActivity screen = openSelectScreen();
		// A wide picture for the first slot and a tall one for the second, so both orientations
		// are scaled.
		pick(screen, R.id.openGalleryBtn, 640, 480);
		pick(screen, R.id.openGalleryBtn2, 320, 800);
		// Setting with both slots filled is the path that saves and finishes with RESULT_OK.
		screen.findViewById(R.id.setImageBtn).performClick();
		return screen;
	}

	private static String size(View image) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	@Test
	public void twoPicksAreScaledToFitSavedAndShownOnTheWidget() {
		WidgetSelectImageActivity screen = chooseWideAndTall();
		// Both picks shrink by the same factor of 4 (640/160, 480/120, 320/80, 800/200), so each
		// keeps its aspect ratio.
		assertEquals("160x120", size(screen.findViewById(R.id.selectImage1)));
		assertEquals("80x200", size(screen.findViewById(R.id.selectImage2)));
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		// A flag of 1 marks the chosen pictures as in use instead of the built-in ones.
		assertEquals(1, sp.getInt(Widget.SP_IMGSET, 0));
		assertTrue(new File(dir, Widget.SELECT_IMAGE1).length() > 0);
		assertTrue(new File(dir, Widget.SELECT_IMAGE2).length() > 0);

		// The first tap shows the second picture (80x200) and the next tap, which ends the
		// announcement, the first (160x120). This mirrors d02 while speaking and d01 when idle
		// with the built-in set.
		ServiceController<WidgetService> service = WidgetServiceTest.tap(widget, null, 1);
		assertEquals("80x200", size(widget.findViewById(R.id.charImg)));
		WidgetServiceTest.tap(widget, service, 2);
		assertEquals("160x120", size(widget.findViewById(R.id.charImg)));
	}

	@Test
	public void setWithOneImageOrCancelChangesNothing() {
		WidgetSelectImageActivity screen = openSelectScreen();
		pick(screen, R.id.openGalleryBtn, 640, 480);
		// With only one slot filled, set finishes with RESULT_CANCELED instead of saving.
		screen.findViewById(R.id.setImageBtn).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		// contains, not getInt, proves the flag was never written rather than written as 0.
		assertFalse(sp.contains(Widget.SP_IMGSET));
		assertFalse(new File(dir, Widget.SELECT_IMAGE1).exists());

		// A fresh screen checks that cancel alone also just finishes.
		screen = openSelectScreen();
		screen.findViewById(R.id.cancelBtn).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void resetBringsBackTheBuiltInImages() {
		// Custom pictures are chosen first, so the reset has something to undo.
		chooseWideAndTall();
		WidgetTimerActivity timer = Robolectric.setupActivity(WidgetTimerActivity.class);
		timer.findViewById(R.id.resetImgBtn).performClick();
		assertTrue(timer.isFinishing());
		// The -1 default shows that reset writes the flag as 0 rather than removing it.
		assertEquals(0, sp.getInt(Widget.SP_IMGSET, -1));

		// The same service instance takes the second tap, as in the earlier test, so the idle
		// image after the announcement is checked too.
		ServiceController<WidgetService> service = WidgetServiceTest.tap(widget, null, 1);
		assertEquals(R.drawable.d02, WidgetServiceTest.image(widget));
		WidgetServiceTest.tap(widget, service, 2);
		assertEquals(R.drawable.d01, WidgetServiceTest.image(widget));
	}
}
