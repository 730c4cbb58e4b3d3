/*
 * Short-lived started service that posts one notification and then stops itself, doing all its
 * work in onCreate. Tapping the notification opens WidgetTimerActivity.
 */
package net.seldeto.widget.clock.r;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 通知周り用のクラス
 * 
 */
public class WidgetNotifyService extends Service {
	private final String className = getClass().getSimpleName().toString();
	private String msg = "";

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service can only be started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		msg = "onCreate";
		LogUtil.logD(className, msg);
		Context context = getApplicationContext();
		NotificationManager nManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// 通知欄をタップしたらWidgetTimerActivityを呼び出す
		Intent intent = new Intent(context, WidgetTimerActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, intent, 0);
		Notification notification = new Notification(R.drawable.icon,
				"ウィジェット登録ありがとうございます", System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(getApplicationContext(),
				getText(R.string.app_name), "マニュアルはこちら", pendingIntent);
		// Using app_name's resource ID as the notification ID means a repeat post replaces the
		// existing notification instead of adding another.
		nManager.notify(R.string.app_name, notification);
		// Stops right after posting, so the service does not keep running.
		stopSelf();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		msg = "onDestroy";
		LogUtil.logD(className, msg);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
