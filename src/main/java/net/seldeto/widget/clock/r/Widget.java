/*
 * Home-screen widget provider that rebuilds its whole view from a fresh RemoteViews on every
 * enable and update. On enable it also starts WidgetNotifyService to post a notification. setView
 * resets the balloon image and clock text, makes a tap on the character image start WidgetService,
 * and pushes the views to all placed instances of this provider. The public static strings are
 * SharedPreferences keys and file names that the activities read, so renaming one changes where
 * they store data.
 */
package net.seldeto.widget.clock.r;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

/*
 * Widgetクラス。widgetが登録された時に呼び出される
 */
public class Widget extends AppWidgetProvider {
	// SharedPreferences用キーワード
	public static String SPNAME = "WidgetClockR";
	/**
	 * WidgetFirstActivity treats an empty or missing value under this key as a first launch.
	 */
	public static String SP1STCHECK = "sp1stChekc";
	public static String SPALARMFLAG = "spAlarmFlag";
	public static String SPALARMSET = "net.seldeto.widget.clock.r.alarmcheck.VIEW";
	public static String SP_YEAR = "spYear";
	public static String SP_MONTH = "spMONTH";
	public static String SP_DAY = "spDay";
	public static String SP_HOUR = "spHour";
	public static String SP_MIN = "spMin";
	public static String SP_REPAET = "spRepaet";
	/**
	 * WidgetSelectImageActivity sets this to 1 after both chosen images are saved.
	 */
	public static String SP_IMGSET = "spImgSet";

	// 選択画像の保存ファイル名
	public static String SELECT_IMAGE1 = "widgetclockr1.png";
	/**
	 * Joined onto the widgetclockr directory on external storage when the chosen images are
	 * written.
	 */
	public static String SELECT_IMAGE2 = "widgetclockr2.png";
	// アラームを鳴らすIntentのアクション
	public static String ALARM_ACTION = "net.seldeto.widget.clock.r.alarmtimeup.VIEW";

	private String className = getClass().getSimpleName().toString();
	/**
	 * Shared scratch string that each callback overwrites just before logging.
	 */
	private String msg = "";

	// ウィジェット登録時に動作
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		msg = "onEnabled";
		LogUtil.logD(className, msg);
		// 通知用サービスの起動
		Intent notifiIntent = new Intent(context, WidgetNotifyService.class);
		// The service posts its notification and stops itself within its onCreate.
		context.startService(notifiIntent);
		setView(context);
	}

	// 更新時に動作
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		msg = "onUpdate";
		LogUtil.logD(className, msg);
		setView(context);
	}
	/*
	 * ウィジットの見た目を毎回作り変える場合はonEnabledとonUpdateの中で行う
	 * ただしデータを保持する場合はSharedPreferencesなどを利用する
	 */
	public void setView(Context context) {
		msg = "setView";
		LogUtil.logD(className, msg);
		// RemoteViewsで生成したviewを登録することができます
		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widgetlayout);
		// Every redraw starts from this reset state, so nothing shown earlier survives an update.
		views.setViewVisibility(R.id.fukiImg, View.INVISIBLE); // フキダシの表示/非表示
		views.setTextViewText(R.id.clockStr, "");
		// ImageViewが押された時にWidgetServiceが起動されるようにする
		// まずインテントを作成
		Intent intent = new Intent(context, WidgetService.class);
		// PendingIntentを作成　画像がクリックされた時にWidgetServiceが起動されるように設定
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, 0);
		// RemoteViewsにセット
		// ImageViewにsetOnClickPendingIntentメソッドを設定、PendingIntentを登録
		views.setOnClickPendingIntent(R.id.charImg, pendingIntent);
		// Widgetにviewを設定
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// Using a ComponentName rather than appWidgetIds makes updateAppWidget replace the views
		// of every placed instance at once.
		ComponentName thisWidget = new ComponentName(context, Widget.class);
		appWidgetManager.updateAppWidget(thisWidget, views);

	}

	// ウィジット削除時動作
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		msg = "onDeleted";
		LogUtil.logD(className, msg);
	}
}
