/*
 * Settings screen for the clock widget. It shows the stored timer and offers buttons to close,
 * open two web pages, open the timer-setting screen, cancel the timer, and pick or reset the
 * character image. It both starts and binds WidgetTimerService so the cancel button can call into
 * it, and it unbinds in onDestroy. The timer line is rebuilt from shared preferences when the
 * screen is created, after a cancel, and when the setting screen returns RESULT_OK.
 */
package net.seldeto.widget.clock.r;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class WidgetTimerActivity extends Activity {

    private final String className = getClass().getSimpleName().toString();
    private String msg = "";

    private SharedPreferences sp;

    private TextView timerTxt;

    /**
     * Set in onServiceConnected and cleared on disconnect, so both fields are null until the
     * binding connects.
     */
    private WidgetTimerService timerService;
    private WidgetTimerService.ServiceBinder binder;

    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            binder = null;
            timerService = null;
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binder = (WidgetTimerService.ServiceBinder) service;
            timerService = binder.getService();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = new Intent(getApplicationContext(), WidgetTimerService.class);
        // The service is started as well as bound, so the unbind in onDestroy alone does not stop
        // it.
        startService(intent);
        bindService(intent, conn, BIND_AUTO_CREATE);

        sp = getSharedPreferences(Widget.SPNAME, Context.MODE_PRIVATE);

        msg = "onCreate";
        LogUtil.logD(className, msg);
        
        setContentView(R.layout.timerlayout);
        timerTxt = (TextView) findViewById(R.id.timerTxt);
        setTimerTxt();

        Button closeBtn = (Button) findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button linkBtn = (Button) findViewById(R.id.linkBtn);
        linkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.linkUrl)));
                startActivity(intent);
            }
        });

        Button manualBtn = (Button) findViewById(R.id.manualBtn);
        manualBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.manuUrl)));
                startActivity(intent);
            }
        });

        Button timersetBtn = (Button) findViewById(R.id.timersetBtn);
        timersetBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WidgetTimerCheckActivity.class);
                // Request code 0 is the one onActivityResult checks before it refreshes the timer
                // line.
                startActivityForResult(intent, 0);
            }
        });

        Button timercancelBtn = (Button) findViewById(R.id.timercancelBtn);
        timercancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Zeroes the flag, the whole date and time, and the repeat setting. commit writes
                // them synchronously, so setTimerTxt just below already reads the cleared values.
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(Widget.SPALARMFLAG, 0);
                editor.putInt(Widget.SP_YEAR, 0);
                editor.putInt(Widget.SP_MONTH, 0);
                editor.putInt(Widget.SP_DAY, 0);
                editor.putInt(Widget.SP_HOUR, 0);
                editor.putInt(Widget.SP_MIN, 0);
                editor.putInt(Widget.SP_REPAET, 0);
                editor.commit();

                setTimerTxt();

                timerService.cancelTimer();

                // ステータスバーの通知をキャンセル
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A notification is cancelled only by the id it was posted with, which here is the
                // app_name string resource id.
                mNotificationManager.cancel(R.string.app_name);

            }
        });

        Button selectImgBtn = (Button) findViewById(R.id.selectImgBtn);
        selectImgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), WidgetSelectImageActivity.class);
                startActivity(intent);
            }
        });

        Button resetImgBtn = (Button) findViewById(R.id.resetImgBtn);
        resetImgBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edit = sp.edit();
                // With SP_IMGSET at 0, WidgetService shows the bundled drawables again; the image
                // files on storage are left as they are.
                edit.putInt(Widget.SP_IMGSET, 0);
                edit.commit();

                finish();
            }
        });

    }

    /**
     * Reloads the preferences and shows either the armed date and time on red, or a dashed
     * placeholder on black.
     */
    private void setTimerTxt() {
        sp = getSharedPreferences(Widget.SPNAME, Context.MODE_PRIVATE);
        if (sp.getInt(Widget.SPALARMFLAG, 0) == 1) {
            timerTxt.setBackgroundColor(Color.RED);
            String hourStr;
            int hourInt = sp.getInt(Widget.SP_HOUR, 0);
            // The hour is zero-padded to two digits, for example 7 becomes "07".
            if (hourInt < 10) {
                hourStr = "0" + String.valueOf(hourInt);
            } else {
                hourStr = String.valueOf(hourInt);
            }
            String minStr;
            int minInt = sp.getInt(Widget.SP_MIN, 0);
            if (minInt < 10) {
                minStr = "0" + String.valueOf(minInt);
            } else {
                minStr = String.valueOf(minInt);
            }
            // SP_MONTH holds a Calendar month, which is zero-based, so 1 is added for display; a
            // stored 0 shows as 1. Year and day are shown unpadded.
            timerTxt.setText("【" + sp.getInt(Widget.SP_YEAR, 0) + "/" + String.valueOf(sp.getInt(Widget.SP_MONTH, 0) + 1) + "/" + sp.getInt(Widget.SP_DAY, 0)
                    + " " + hourStr + ":" + minStr + "】TimerON");
        } else {
            timerTxt.setBackgroundColor(Color.BLACK);
            timerTxt.setTextColor(Color.WHITE);
            timerTxt.setText("【 ----/--/-- --:-- 】TimerOFF");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Refreshes only for request 0 when the setting screen reports success; a cancelled
        // setting screen leaves the text unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setTimerTxt();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        msg = "onDestroy";
        LogUtil.logD(className, msg);
        // Pairs with the bindService call in onCreate.
        unbindService(conn);
    }
}
