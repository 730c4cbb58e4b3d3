/*
 * Thin static wrappers that send debug and error messages to Logcat under a tag the caller
 * supplies.
 */
package net.seldeto.widget.clock.r;

import android.util.Log;

/**
 * Logcat出力用のユーティリティ
 *
 */
public class LogUtil {
	// Logcatにデバッグ用の文字列を表示する
    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }
    // Logcatにエラー用の文字列を表示する
    public static void logE(String tag,String msg) {
		Log.e(tag, msg);
	}
}
