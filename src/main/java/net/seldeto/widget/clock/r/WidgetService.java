/*
 * Speaks the current time on the home-screen widget, and alternates on each start request between
 * announcing and resetting. The first start after a reset shows the second character image and a
 * speech bubble with the HH:mm time and the timer state. It then plays a chain of sound clips
 * through voicePlay, where each completion callback advances voiceCount and starts the next clip.
 * When the last clip ends, ftextClose restores the idle look, pushes the views to the widget and
 * stops the service. A start request that arrives while flagNum is 1 goes straight to ftextClose.
 * The RemoteViews, flagNum and the captured time fields are state shared by all these calls.
 */
package net.seldeto.widget.clock.r;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WidgetService extends Service{
	private final String className = getClass().getSimpleName().toString();
    private String msg = "";
	
    private SharedPreferences sp;
    
	private Calendar cal;
	/**
	 * 0 means idle, so the next onStart begins an announcement; 1 means an announcement is
	 * showing, so the next onStart closes it.
	 */
	private int flagNum;
	/**
	 * True only when both image files opened and decoding finished without an exception. Together
	 * with a nonzero SP_IMGSET, it selects the user bitmaps over the bundled drawables.
	 */
	private boolean imgFlag = false;
	private String selectImageDir;	
	private Bitmap bitmap1;
	private Bitmap bitmap2;
	private int hour;
	/**
	 * hour24 and min are captured once when the announcement starts, so every clip in one sequence
	 * speaks the same time even if the clock moves on during playback.
	 */
	private int hour24;
	private int min;
	/**
	 * Index of the clip to play next: 0 intro, 1 hour, 2 whole minute or tens part, 3 ones digit
	 * or ending, 4 ending. It is set to 0 only in onCreate.
	 */
	private int voiceCount;
	/**
	 * Index of the last clip; playback ends after the clip at this index completes.
	 */
	private int voiceCountMax;
	/**
	 * 3 or 4, chosen in onStart from the minute.
	 */
	private int maxCount;
	
    private ComponentName thisWidget;
    private AppWidgetManager appWidgetManager;
    private RemoteViews views;
    
	private MediaPlayer mPlayer;
	
	@Override
	public void onCreate() {
		super.onCreate();
		sp = getSharedPreferences(Widget.SPNAME, Context.MODE_PRIVATE);
		
		// Folder on external storage that holds the two user-chosen character images.
		File file = new File(Environment.getExternalStorageDirectory().getPath()+"/widgetclockr/");
		if(!file.exists()){file.mkdir();}
		selectImageDir = file.getPath();
		// Both files must open. If either open or read throws, the catch sets imgFlag false and
		// the bundled drawables are used everywhere.
		try(FileInputStream fi1 = new FileInputStream(selectImageDir + "/" + Widget.SELECT_IMAGE1);
			FileInputStream fi2 = new FileInputStream(selectImageDir + "/" + Widget.SELECT_IMAGE2)){

			BufferedInputStream bi1 = new BufferedInputStream(fi1);
			BufferedInputStream bi2 = new BufferedInputStream(fi2);

			bitmap1 = BitmapFactory.decodeStream(bi1);
			bitmap2 = BitmapFactory.decodeStream(bi2);
			imgFlag = true;
		}
		catch(Exception e)
		{
			//エラー処理	
			imgFlag = false;
			e.printStackTrace();
		}


		flagNum = 0;
		voiceCount = 0;		
		// Idle look: bubble hidden, both texts empty, first character image.
		views = new RemoteViews(getPackageName(), R.layout.widgetlayout);
		views.setViewVisibility(R.id.fukiImg,View.INVISIBLE);
		views.setTextViewText(R.id.clockStr, "");
		views.setTextViewText(R.id.timerStr, "");			
		// SP_IMGSET defaults to 0, so custom images appear only after it is set nonzero and both
		// files loaded.
		if(imgFlag == true && sp.getInt(Widget.SP_IMGSET, 0)!=0)
		{
			views.setImageViewBitmap(R.id.charImg, bitmap1);	
		}
		else
		{
			views.setImageViewResource(R.id.charImg, R.drawable.d01);       						
		} 
	}
	
	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

		msg = "onStart";
    	LogUtil.logD(className,msg);

		// Fetched on every start because ftextClose, reached from either branch or from a
		// completion callback, uses this field.
		appWidgetManager = AppWidgetManager.getInstance(this);

		switch(flagNum)
		{
		case 0:
			// Set before playback starts, so a second start during the clip chain takes case 1 and
			// ends the announcement.
			flagNum = 1;

			cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			String timeStr=sdf.format(cal.getTime());

			if(imgFlag == true && sp.getInt(Widget.SP_IMGSET, 0)!=0)
			{
				views.setImageViewBitmap(R.id.charImg, bitmap2);	
			}
			else
			{
				views.setImageViewResource(R.id.charImg, R.drawable.d02);
			} 

			views.setViewVisibility(R.id.fukiImg,View.VISIBLE);
			views.setTextViewText(R.id.clockStr, timeStr);
			// SPALARMFLAG is 1 while a timer is stored as armed in the shared preferences.
			if(sp.getInt(Widget.SPALARMFLAG, 0)==1)
			{
				views.setTextColor(R.id.timerStr,Color.RED);
				views.setTextViewText(R.id.timerStr, "Timer ON");
			}
			else
			{
				views.setTextColor(R.id.timerStr,Color.BLACK);
				views.setTextViewText(R.id.timerStr, "Timer OFF");
			}
			hour24 = cal.get(Calendar.HOUR_OF_DAY);
			hour = cal.get(Calendar.HOUR);
			min = cal.get(Calendar.MINUTE);
			//  11分以上で10の倍数でない分:maxCount = 4（一の位まで読み上げる）
			//  それ以外:maxCount = 3
			if(min > 10 && min != 20 && min != 30 && min != 40 && min != 50){
				maxCount = 4;
			}
			else{
				maxCount = 3;
			}
			// Returns once the first clip has started; the remaining clips and the close are
			// driven by completion callbacks.
			voicePlay(maxCount);
			break;

		case 1:

			ftextClose();
			break;
		}

		// Pushes the views after either branch: the bubble in case 0, or the idle state again
		// after ftextClose in case 1.
		thisWidget = new ComponentName(this,Widget.class);
		appWidgetManager.updateAppWidget(thisWidget,views);

	}
	/**
	 * Creates and starts the clip for the current voiceCount, then attaches a listener that
	 * releases it and either plays the next index or closes. Calls chain through callbacks, not
	 * loops, so only one player exists at a time.
	 */
	private void voicePlay(int count){
		voiceCountMax = count;

		msg = "voicePlay voiceCount:"+voiceCount; 
    	LogUtil.logD(className,msg);

		switch(voiceCount)
		{
		case 0:	
			mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.about);	
			mPlayer.start();
			break;
		case 1:
			// Each of the 24 hours has its own clip, looked up by the 24-hour value.
			switch(hour24){
			case 0:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h00);
				break;
			case 1:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h01);
				break;
			case 2:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h02);
				break;
			case 3:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h03);
				break;
			case 4:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h04);
				break;
			case 5:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h05);
				break;
			case 6:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h06);
				break;
			case 7:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h07);
				break;
			case 8:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h08);
				break;
			case 9:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h09);
				break;
			case 10:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h10);
				break;
			case 11:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h11);
				break;
			case 12:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h12);
				break;	
			case 13:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h13);
				break;
			case 14:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h14);
				break;
			case 15:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h15);
				break;
			case 16:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h16);
				break;
			case 17:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h17);
				break;
			case 18:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h18);
				break;
			case 19:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h19);
				break;
			case 20:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h20);
				break;
			case 21:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h21);
				break;
			case 22:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h22);
				break;
			case 23:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.h23);
				break;
			}
			mPlayer.start();
			break;
		case 2:

			// Minutes 0 to 10 and each multiple of ten have a single whole-minute clip. Any other
			// minute falls to default and speaks only its tens part here, with the ones digit at
			// index 3.
			switch(min){
			case 0:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m000);
				break;
			case 1:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m1);
				break;
			case 2:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m2);
				break;
			case 3:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m3);
				break;
			case 4:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m4);
				break;
			case 5:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m5);
				break;
			case 6:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m6);
				break;
			case 7:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m7);
				break;
			case 8:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m8);
				break;
			case 9:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m9);
				break;
			case 10:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m100);
				break;
			case 20:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m200);
				break;
			case 30:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m300);
				break;
			case 40:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m400);
				break;
			case 50:
				mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m500);
				break;
			default:
				// Only tens 1–5 reach here; for example 23 gives 2 and m20.
				switch(min/10){

				case 1:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m10);
					break;
				case 2:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m20);
					break;
				case 3:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m30);
					break;
				case 4:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m40);
					break;
				case 5:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m50);
					break;
				}
				break;

			}
			mPlayer.start();
			break;
		case 3:
			// Same test as the maxCount choice in onStart, so index 3 is the ones digit only when
			// four clips follow the intro; otherwise index 3 is already the ending clip and the
			// last one.
			if(min> 10 && min != 20 && min != 30 && min != 40 && min != 50){
				switch(min%10){
				case 1:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m1);
					break;
				case 2:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m2);
					break;
				case 3:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m3);
					break;
				case 4:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m4);
					break;
				case 5:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m5);
					break;
				case 6:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m6);
					break;
				case 7:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m7);
					break;
				case 8:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m8);
					break;
				case 9:
					mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.m9);
					break;
				}
			}
			else{ 	mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.dayo);}
			mPlayer.start();
			break;
		case 4:
			// Reached only when maxCount is 4, as the ending clip after the ones digit.
			mPlayer = MediaPlayer.create(this.getApplicationContext(), R.raw.dayo);
			mPlayer.start();
			break;
		}
		// Attached to whichever player this call created, after start has been called on it.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {		

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each clip's player is released as soon as it ends, before the next one is
				// created.
				mp.release();     			
				// Compares the index of the clip that just finished with the last index. For
				// example, with voiceCountMax 3, finishing index 3 closes, while finishing index 2
				// moves on to 3.
				if(voiceCount >= voiceCountMax){
					ftextClose();
				}

				else{  			
					voiceCount++;

			 	    msg = "2 voiceCount:"+voiceCount; 
			    	LogUtil.logD(className,msg);

					// Passes maxCount, which is the same value already stored in voiceCountMax.
					voicePlay(maxCount);  			
				} 		        	
			}
		});
	}

	/**
	 * Restores the idle image and text, hides the bubble, releases the player, pushes the views,
	 * resets flagNum to 0 so the next start announces again, and stops the service.
	 */
	private void ftextClose() {
		if(imgFlag == true && sp.getInt(Widget.SP_IMGSET, 0)!=0)
		{
			views.setImageViewBitmap(R.id.charImg, bitmap1);	
		}
		else
		{
			views.setImageViewResource(R.id.charImg, R.drawable.d01);       						
		} 
		views.setViewVisibility(R.id.fukiImg,View.INVISIBLE);
		views.setTextViewText(R.id.clockStr, "");
		views.setTextViewText(R.id.timerStr, "");    			
		if(mPlayer != null) mPlayer.release();
		appWidgetManager.updateAppWidget(thisWidget,views);
		flagNum = 0;
		stopSelf();	

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		
		msg = "onDestroy";
    	LogUtil.logD(className,msg);


	}

}
