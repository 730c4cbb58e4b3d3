/*
 * Handles two broadcast actions. SPALARMSET opens the timer-setting screen in a new task.
 * ALARM_ACTION means the timer went off: a one-shot timer has its stored date, time and flag
 * cleared, while a repeating one has its stored date and time moved forward one day and stays
 * armed. The timeup screen then opens in both cases.
 */
package net.seldeto.widget.clock.r;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

/**
 * 
 * alarm set and timer finish
 * 
 */
public class WidgetTimerActivityReceiver extends BroadcastReceiver {

    private final String className = getClass().getSimpleName().toString();
    private String msg = "";

    private WidgetTimerService timerService;
    private WidgetTimerService.ServiceBinder binder;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (action.equals(Widget.SPALARMSET)) {
            Intent timerIntent = new Intent(context, WidgetTimerCheckActivity.class);

            // NEW_TASK is required because this context is a receiver context, not an activity.
            timerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(timerIntent);
        } else if (action.equals(Widget.ALARM_ACTION)) {
            msg = "!!Alarm_timeup!!";
            LogUtil.logD(className, msg);

            SharedPreferences sp = context.getSharedPreferences(Widget.SPNAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();

            // SP_REPAET 0 marks a one-shot timer. The repeat setting itself is left as it is in
            // both branches.
            if (sp.getInt(Widget.SP_REPAET, 0) == 0) {
                editor.putInt(Widget.SPALARMFLAG, 0);
                editor.putInt(Widget.SP_YEAR, 0);
                editor.putInt(Widget.SP_MONTH, 0);
                editor.putInt(Widget.SP_DAY, 0);
                editor.putInt(Widget.SP_HOUR, 0);
                editor.putInt(Widget.SP_MIN, 0);
                editor.commit();
            } else {
                Calendar cal = Calendar.getInstance();
                // Rebuilds the stored fire time on a calendar that starts from the current
                // instant, with seconds forced to 0.
                cal.set(Calendar.YEAR, sp.getInt(Widget.SP_YEAR, 0));
                cal.set(Calendar.MONTH, sp.getInt(Widget.SP_MONTH, 0));
                cal.set(Calendar.DATE, sp.getInt(Widget.SP_DAY, 0));
                cal.set(Calendar.HOUR_OF_DAY, sp.getInt(Widget.SP_HOUR, 0));
                cal.set(Calendar.MINUTE, sp.getInt(Widget.SP_MIN, 0));
                cal.set(Calendar.SECOND, 0);

                // 1日後に繰り越す
                cal.set(Calendar.MILLISECOND, cal.get(Calendar.MILLISECOND) + 86400000);

                // Writes the advanced date and time back and keeps the flag at 1, so the screens
                // show the next day's time.
                editor.putInt(Widget.SPALARMFLAG, 1);
                editor.putInt(Widget.SP_YEAR, cal.get(Calendar.YEAR));
                editor.putInt(Widget.SP_MONTH, cal.get(Calendar.MONTH));
                editor.putInt(Widget.SP_DAY, cal.get(Calendar.DATE));
                editor.putInt(Widget.SP_HOUR, cal.get(Calendar.HOUR_OF_DAY));
                editor.putInt(Widget.SP_MIN, cal.get(Calendar.MINUTE));
                editor.commit();

            }

            // Shown for both one-shot and repeating timers, after the preferences have been
            // committed.
            Intent timeupIntent = new Intent(context, WidgetTimeupActivity.class);
            timeupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(timeupIntent);

        }

    }

}
