/*
 * Owns the AlarmManager and turns the date and time saved in shared preferences into a one-shot
 * RTC_WAKEUP alarm that broadcasts Widget.ALARM_ACTION. Activities bind to it and call setTimer or
 * cancelTimer directly, using the instance that ServiceBinder hands back.
 */
package net.seldeto.widget.clock.r;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import java.util.Calendar;

public class WidgetTimerService extends Service {

	private final String className =
		this.getClass().getSimpleName().toString();
	private String msg = "";
	
	// アラーム設定用　－　アラームマネージャー
		private AlarmManager am;

	@Override
	public IBinder onBind(Intent arg0) {
		msg = "onBind";
		LogUtil.logD(className, msg);
		return new ServiceBinder();
	}

	/**
	 * In-process binder: clients cast the IBinder to this class and call getService to reach the
	 * running service object.
	 */
	public class ServiceBinder extends Binder {
		public WidgetTimerService getService() {
			// サービスクラスを返す
			return WidgetTimerService.this;
		}
	}

	// アラーム設定
	public void setTimer() {
		// If nothing is stored, the defaults give 1970-01-01 00:00 local time. The month is
		// zero-based, as Calendar expects, matching what the date picker saved.
		SharedPreferences sp = getSharedPreferences(Widget.SPNAME, MODE_PRIVATE);
		int setYear = sp.getInt(Widget.SP_YEAR, 1970); // 設定年
		int setMonth = sp.getInt(Widget.SP_MONTH, 0); // 設定月
		int setDay = sp.getInt(Widget.SP_DAY, 1); // 設定日
		int setHour = sp.getInt(Widget.SP_HOUR, 0); // 設定時
		int setMin = sp.getInt(Widget.SP_MIN, 0); // 設定分
		msg = "setTimer : " + setYear + "/" + setMonth + "/" + setDay + " "
				+ setHour + ":" + setMin;
		LogUtil.logD(className, msg);
		// アラーム設定
		Calendar cal = Calendar.getInstance();
		// 年
		cal.set(Calendar.YEAR, setYear);
		// 月
		cal.set(Calendar.MONTH, setMonth);
		// 日
		cal.set(Calendar.DAY_OF_MONTH, setDay);
		// 時
		cal.set(Calendar.HOUR_OF_DAY, setHour);
		// 分
		cal.set(Calendar.MINUTE, setMin);
		// 秒初期化
		cal.set(Calendar.SECOND, 0);
		// Receiverへ飛ばすインテントを定義
		Intent intent = new Intent();
		intent.setAction(Widget.ALARM_ACTION);
		// cancelTimer uses the same action and request code 0, so both methods build matching
		// PendingIntents. A new set call replaces any alarm already registered with that
		// PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this
				.getApplicationContext(), 0, intent, 0);
		// am is assigned in onCreate; when it is null, the alarm is not registered.
		if (am != null) {
			am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
					pendingIntent);
		}
	}

	public void cancelTimer() {
		// 登録してあるイベントキャンセル
		Intent intent = new Intent();
		intent.setAction(Widget.ALARM_ACTION);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this
				.getApplicationContext(), 0, intent, 0);

		if (am != null) {
			am.cancel(pendingIntent);
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		msg = "onCreate";
        LogUtil.logD(className, msg);
		
		// アラーム情報取得
		 am = (AlarmManager)getSystemService(Service.ALARM_SERVICE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		msg = "onDestroy";
        LogUtil.logD(className, msg);
		
	}

}
