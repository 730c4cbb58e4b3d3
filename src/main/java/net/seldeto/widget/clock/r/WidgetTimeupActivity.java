/*
 * Shown when the alarm goes off. It plays a sound, shows the current time as HH:mm, and starts a
 * looping vibration that a daemon Timer stops after 30 seconds. It also starts and binds
 * WidgetTimerService. When the screen closes, onDestroy releases the player and stops the
 * vibration. It also removes the status-bar notice if the alarm flag is 0, and calls setTimer
 * again with the saved date and time if repeat is stored as non-zero.
 */
package net.seldeto.widget.clock.r;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class WidgetTimeupActivity extends Activity {

	private final String className = this.getClass().getSimpleName().toString();
	private String msg = "";
	// バイブレータ
	private Vibrator vib;
	private MediaPlayer mPlayer; // サウンドプレーヤー
	private NotificationManager nManager;
	private SharedPreferences sp;
	/**
	 * Vibrator pattern: wait 700 ms, then vibrate 200 ms. With repeat index 0 the pattern loops
	 * from the start until cancelled.
	 */
	private long[] pattern = { 700, 200 };
	private WidgetTimerService timerService;
	private WidgetTimerService.ServiceBinder binder;
	
	//タイマー用
	private Timer timer = null;
	/**
	 * 30 000 ms, used both as the first delay and as the period of the task that stops the
	 * vibration.
	 */
	private final long pasTime = 1000 * 30;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // タイトルバー非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.timeuplayout);
        
        sp = getSharedPreferences(Widget.SPNAME, MODE_PRIVATE);
        
        // タイマーサービス
        Intent intent = new Intent(this.getApplicationContext(), WidgetTimerService.class);
        startService(intent);
        bindService(intent, conn, BIND_AUTO_CREATE);
        

		// サウンド鳴らす
        mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.just_now);
        // 音を鳴らす
        mPlayer.start();
        
	    // 現在時刻を文字列に設定
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		String calStr = sdf.format(cal.getTime());
		// テキストに設定
		TextView timeTxt = (TextView) findViewById(R.id.timeText);
		timeTxt.setText(calStr);

		nManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// バイブレータ処理
		vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vib.vibrate(pattern, 0);
		
		// タイマー残ってたら破棄しておく
		if(timer != null) {
			timer.cancel();
		}
		// 新しいTimer作る
		timer = new Timer(true);
		
		// Created on the UI thread, so the posted cancel runs there rather than on the Timer's
		// background thread.
		Handler handler = new Handler();
		//タイマースケジュール登録
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				handler.post(new Runnable() {
					//キャンセル実行
					public void run() {
						//バイブレーションタイマーキャンセル
						vib.cancel();
					}
				});
			}
		}, pasTime, pasTime);
		
		// 閉じるボタン処理
        Button closeBtn = (Button)findViewById(R.id.timeupCloseBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Activity終了
				finish();
			}
		});
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// The repeat step re-registers the alarm through the bound service, so it needs the
		// connection to be established by the time the screen closes.
		super.onDestroy();
	    msg = "onDestroy";
        LogUtil.logD(className, msg);
        
        if(timer != null) {
			timer.cancel();
		}
		// タイマー破棄
		timer = null;
		
		// サウンド解放
		if(mPlayer != null) {
			mPlayer.release();
		}
		
		// 通知領域からTimerイベントを除去
		if(sp.getInt(Widget.SPALARMFLAG, 0) == 0) {
			// Removes the notification only while the stored alarm flag is 0;
			// WidgetTimerCheckActivity writes 1 when it saves a time.
			nManager.cancel(R.string.app_name);
		}
		// Stops the vibration in case the screen closes before the 30-second task has run.
		vib.cancel();
		
		// リピート処理
		if(sp.getInt(Widget.SP_REPAET, 0) != 0) {
			/// 0以外がきたらリピート設定
			timerService.setTimer();
		}
        
        // サービス破棄
        unbindService(conn);
	}
	
	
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
