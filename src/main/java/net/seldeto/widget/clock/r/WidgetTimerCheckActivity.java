/*
 * Lets the user pick an alarm date and time, rejects any time not after the current moment, saves
 * it to shared preferences and asks the bound WidgetTimerService to register it. onCreate restores
 * earlier picker and repeat values from the same preferences, starts and binds the service, and
 * builds a warning dialog. The OK listener then validates, saves, posts a status-bar notice, calls
 * the service and finishes, in that order. The service reference arrives asynchronously through
 * the ServiceConnection and is released by unbinding in onDestroy.
 */
package net.seldeto.widget.clock.r;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

public class WidgetTimerCheckActivity extends Activity {

	/**
	 * Simple class name used as the log tag; msg is reused to hold each log line.
	 */
	private final String className = this.getClass().getSimpleName().toString();
	private String msg = "";
	
	private TimePicker tp;
	private DatePicker dp;
	private CheckBox repeatCheck;
	private SharedPreferences sp;
	private AlertDialog.Builder dialog;
	
	// Service用の変数
	private WidgetTimerService timerService;	// サービス本体
    private WidgetTimerService.ServiceBinder binder; // サービスとのインターフェース
	
	/**
	 * The no-title window feature must be requested before setContentView. A saved hour or minute
	 * of 0 counts as nothing saved, so the picker keeps its default value in that case.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        msg = "onCreate";
        LogUtil.logD(className, msg);
        
        // レイアウトセット
        setContentView(R.layout.timerchecklayout);
        
        // SP取得
        sp = getSharedPreferences(Widget.SPNAME, MODE_PRIVATE);
        
        // TimePicker設定
        tp = (TimePicker)findViewById(R.id.timePicker);
        // 24時表示
        tp.setIs24HourView(true);
        
        // 時間
        if(sp.getInt(Widget.SP_HOUR, 0) != 0) {
        	// 以前入力したものがあったら設定する
        	tp.setCurrentHour(sp.getInt(Widget.SP_HOUR, 0));
        }
        // 分
        if(sp.getInt(Widget.SP_MIN, 0) != 0) {
        	// 以前入力したものがあったら設定する
        	tp.setCurrentMinute(sp.getInt(Widget.SP_MIN, 0));
        }
        
        // DatePicker設定
        dp = (DatePicker)findViewById(R.id.datePicker);
        // 各項目が0じゃないなら以前入力したものがある可能性が高い
        if(sp.getInt(Widget.SP_YEAR, 0) != 0 && sp.getInt(Widget.SP_MONTH, 0) != 0
        		&& sp.getInt(Widget.SP_DAY, 0) != 0) {
        	// Restores the date only when year, month and day are all non-zero. The month is the
        	// zero-based value the picker returned, so a saved January (0) also leaves the picker
        	// on its default date.
        	dp.init(sp.getInt(Widget.SP_YEAR, 0), // 設定年
        			sp.getInt(Widget.SP_MONTH, 0), // 設定月
        			sp.getInt(Widget.SP_DAY, 0), // 設定日
        			null); // OnDateChangedListener null...
        }
        
        // 閉じるボタン処理
        Button closeBtn = (Button)findViewById(R.id.timercheckCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Activity終了
				finish();				
			}
		});
        
        // OKボタン処理
        Button setBtn = (Button)findViewById(R.id.timercheckSetBtn);
        // The OK handler is a field, so it is already initialised when onCreate runs.
        setBtn.setOnClickListener(setBtn_OnClickListener);
        
        // サービス処理
        Intent intent = new Intent(this.getApplicationContext(), WidgetTimerService.class);
        // Starting the service as well as binding it keeps it running after unbindService in
        // onDestroy.
        startService(intent);
        // Binding is asynchronous: timerService stays null until conn.onServiceConnected runs.
        bindService(intent, conn, BIND_AUTO_CREATE);
        
        // リピートチェック状態復元
		repeatCheck = (CheckBox)findViewById(R.id.repeatCheck);
		// Any non-zero stored value restores the box as checked; the OK handler only ever writes 1
		// or 0.
		if(sp.getInt(Widget.SP_REPAET, 0) != 0) {
			// 0以外なのでリピートＯＮ
			repeatCheck.setChecked(true);
		}else {
			// リピートＯＦＦ
			repeatCheck.setChecked(false);
		}
		
		//ダイアログビルダー作成
		dialog = new AlertDialog.Builder(this);
		// Built once here and shown by the OK handler whenever the chosen time is not after now;
		// the OK button just dismisses the dialog.
		dialog.setTitle("入力日時が現在時刻以前です");
		dialog.setMessage("もう一度セットしなおしてください。");
		dialog.setPositiveButton("OK", null);
        
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		msg = "onDestroy";
        LogUtil.logD(className, msg);
        
        // サービス破棄
        unbindService(conn);
	}
	
	// リスナ登録
		View.OnClickListener setBtn_OnClickListener = new View.OnClickListener() {
			
			// Copies the picker values into a Calendar taken at the current instant, zeroing
			// seconds but keeping the current milliseconds. Example: at 10:15:42 on the chosen
			// date, picking 10:15 gives 10:15:00, which is earlier, so the dialog appears; 10:16
			// is later and is accepted. An exactly equal time is also rejected by the >= test.
			@Override
			public void onClick(View v) {
				//現在時刻の取得
				Calendar cal = Calendar.getInstance();
				// 現在時刻をミリ秒で取得
				long nowTimeMill = cal.getTimeInMillis();
	        	// 年
	        	cal.set(Calendar.YEAR, dp.getYear());
	        	// 月
	        	cal.set(Calendar.MONTH, dp.getMonth());
	        	// 日
				cal.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
				// 時
				cal.set(Calendar.HOUR_OF_DAY, tp.getCurrentHour());
				// 分
	        	cal.set(Calendar.MINUTE, tp.getCurrentMinute());
	        	// 秒初期化
	        	cal.set(Calendar.SECOND, 0);
	        	// 設定日時を計算し、ミリ秒で取得
	        	long setTimeMill = cal.getTimeInMillis();
	        	msg = "nowTimeMill ; " + nowTimeMill + " / setTimeMill : " + setTimeMill;
	        	LogUtil.logD(className, msg );
	        	// 設定日時が現在日時より以前になってないか
	        	if(nowTimeMill >= setTimeMill) {
	        		
	        		// ダイアログ表示
	        		dialog.show();
	        		
	        		}else {
	        			// 設定されている
		        	// スプリングファイルに保存
		        		// 年：月：日：時：分：リピート
		        		SharedPreferences.Editor editor = sp.edit();
		        		// Flag 1 marks an alarm as set; WidgetTimeupActivity removes the
		        		// notification only while this flag reads 0.
		        		editor.putInt(Widget.SPALARMFLAG, 1);
		        		editor.putInt(Widget.SP_YEAR, dp.getYear());
			        	editor.putInt(Widget.SP_MONTH, dp.getMonth());
			        	editor.putInt(Widget.SP_DAY, dp.getDayOfMonth());
						editor.putInt(Widget.SP_HOUR, tp.getCurrentHour());
			        	editor.putInt(Widget.SP_MIN, tp.getCurrentMinute());
						// サンプルとしてリピット分を追加
						if(repeatCheck.isChecked()) {
							// リピートして欲しいのでOnにする
							editor.putInt(Widget.SP_REPAET, 1);
						}else {
							editor.putInt(Widget.SP_REPAET, 0);
						}
						// commit writes synchronously, so the values are stored before
						// timerService.setTimer reads them back below.
						editor.commit();
			        	
			        	// バー表示
						NotificationManager nManager = 
								(NotificationManager) WidgetTimerCheckActivity.this.getSystemService(
			        			Service.NOTIFICATION_SERVICE);
			        	// ここで起動するActivityを書く
						Intent intent = new Intent(WidgetTimerCheckActivity.this.
								getApplicationContext(), WidgetTimerActivity.class);
			        	PendingIntent pendingIntent = PendingIntent.getActivity(
			        			WidgetTimerCheckActivity.this.getApplicationContext(), 
			        			0, intent, 0);
			        	// Tapping the notification opens WidgetTimerActivity through the
			        	// PendingIntent built above.
			        	Notification notification = new Notification(R.drawable.icon,
			        			"タイマーをセットしました",
			        			System.currentTimeMillis());
			        	notification.setLatestEventInfo(
			        			WidgetTimerCheckActivity.this.getApplicationContext(), 
			        			WidgetTimerCheckActivity.this.getText(R.string.app_name), 
			        			"タイマー確認はこちら", 
			        			pendingIntent);
			        	// The app_name string resource id also serves as the notification id;
			        	// WidgetTimeupActivity cancels the notification by that same id.
			        	nManager.notify(R.string.app_name, notification);
			        	
				        Intent resultIntent = new Intent();
				     	// Now SHREDPREFに保存完了しているのでＯＫ返す
				     	setResult(Activity.RESULT_OK, resultIntent);

				     	// setTimer reads the values just committed rather than the pickers, and
				     	// relies on the service binding having completed.
				     	timerService.setTimer();
			    		// Activity終了
		    			finish();
	        	}
				
			}
		
	};
	
	/**
	 * Receives the in-process binder and keeps a direct reference to the service; both references
	 * are cleared if the service disconnects.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			binder = null;
			timerService = null;
		}

		
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (WidgetTimerService.ServiceBinder) service;
			timerService = binder.getService();
		}
	};

}
