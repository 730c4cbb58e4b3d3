/*
 * Entry screen that shows a one-time install guide and otherwise forwards straight to
 * WidgetTimerActivity. The first-run marker and the alarm flag are written as soon as the guide
 * appears, so the next launch takes the forward path no matter how this screen is left.
 */
package net.seldeto.widget.clock.r;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * 初回起動時は案内画面を表示し、2回目以降はタイマー画面を開く
 *
 */
public class WidgetFirstActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトル削除
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A missing or empty SP1STCHECK value means the guide has not been shown yet.
		SharedPreferences sp = this.getSharedPreferences(Widget.SPNAME, MODE_PRIVATE);
		// 1stCheckがしてあるか確認
		if (sp.getString(Widget.SP1STCHECK, "").equals("")) {
			// 初回起動なので初回案内画面を表示
			setContentView(R.layout.firstlayout);
			// まずは初回案内
			TextView tv1 = (TextView) findViewById(R.id.instaleTitleText);
			tv1.setText("【" + getString(R.string.app_name)
					+ "】をインストールしていただき、ありがとうございます！");
			TextView tv2 = (TextView) findViewById(R.id.instaleText);
			tv2.setText("このアプリはAndroidウィジェットです。\nホームへ戻って、画面を長押しすると追加メニューが表示されます。\nウィジェット一覧から【"
					+ getString(R.string.app_name) + "】を選んで配置してください。");
			// 閉じるボタンを押して画面を閉じる
			Button closeBtn = (Button) findViewById(R.id.firstCloseBtn);
			// Closing only finishes the activity, because the marker below is already written when
			// onCreate runs.
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();// 画面を閉じる
				}
			});
			// 初回案内を表示した時点でSharedPreferencesに値を保存
			SharedPreferences.Editor editor = sp.edit();
			// Any non-empty string marks the guide as shown, since the check only tests for
			// emptiness.
			editor.putString(Widget.SP1STCHECK, "check!");
			// アラーム用フラグを0で初期化
			editor.putInt(Widget.SPALARMFLAG, 0);
			editor.commit();
		} else {
			// 既に初回起動が完了しているのでタイマー画面を表示
			Intent intent = new Intent(this, WidgetTimerActivity.class);
			startActivity(intent);
			// Finishing here keeps this screen, which has no layout in this branch, out of the
			// back stack.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
