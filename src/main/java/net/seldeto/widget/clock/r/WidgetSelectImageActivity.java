/*
 * Lets the user pick two gallery images, scales each so its longer side is 160 px if wide or
 * square, or 200 px if tall, and previews them. Each pick returns through onActivityResult, and
 * its request code decides whether bitmap1 or bitmap2 is filled. The set button saves only when
 * both bitmaps exist. It writes each as PNG into a widgetclockr directory on external storage,
 * then returns RESULT_OK and sets the SP_IMGSET flag. Cancelling, a missing image or a failed
 * write finishes without that result.
 */
package net.seldeto.widget.clock.r;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * 画像を選択するActivity
 * 
 * 
 */
public class WidgetSelectImageActivity extends Activity {
	private final String className = getClass().getSimpleName().toString();
	private String msg = "";
	// ギャラリー呼び出し用のリクエストコード
	private int GALLERY_PICK1 = 0;
	/**
	 * Request codes 0 and 1 tell onActivityResult which slot a gallery result belongs to.
	 */
	private int GALLERY_PICK2 = 1;
	// ImageView
	private ImageView selectImage1;
	private ImageView selectImage2;
	// 選択された画像が入るBmp
	private Bitmap bitmap1;
	/**
	 * Each stays null until a pick for its slot succeeds, and saving needs both.
	 */
	private Bitmap bitmap2;
	private SharedPreferences sp;
	/**
	 * The path has no trailing slash, so the save paths add one before the file name.
	 */
	private String saveDir; // 保存先

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView on the next line, or requesting the feature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.selectimage);
		// SharedPrefeの読み込み
		sp = this.getSharedPreferences(Widget.SPNAME, MODE_PRIVATE);
		// 画像が保存されいるディレクトリの作成(画像選択画面起動時に作成しておく)
		File f = new File(Environment.getExternalStorageDirectory().getPath()
				+ "/widgetclockr/");
		// mkdir creates only the last directory level; if the folder still doesn't exist, opening
		// the output file later fails and the set button's catch handles it.
		if (!f.exists()) {
			f.mkdir();
		}
		saveDir = f.getPath();
		// 1枚目選択
		Button openGalleryBtn = (Button) findViewById(R.id.openGalleryBtn);
		openGalleryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ギャラリー開く
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// コールバックとしてonActivityResultが呼び出される
				startActivityForResult(intent, GALLERY_PICK1);
			}
		});
		// 2枚目選択
		Button openGalleryBtn2 = (Button) findViewById(R.id.openGalleryBtn2);
		openGalleryBtn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ギャラリー開く
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				// コールバックとしてonActivityResultが呼び出される
				startActivityForResult(intent, GALLERY_PICK2);
			}
		});
		// キャンセル
		Button cancelBtn = (Button) findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing without setResult reports RESULT_CANCELED to the caller.
				finish();
			}
		});
		// 設定
		Button setImageBtn = (Button) findViewById(R.id.setImageBtn);
		setImageBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bitmapがどちらもnullじゃない場合は保存を行う(片方nullの場合はどっちの画像も変更しない)
				if (bitmap1 != null && bitmap2 != null) {
					try {
						msg = "bitmap Save";
						LogUtil.logD(className, msg);
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// output.
						byte[] imgData1 = chngBmpToData(bitmap1,
								Bitmap.CompressFormat.PNG, 100);
						byte[] imgData2 = chngBmpToData(bitmap2,
								Bitmap.CompressFormat.PNG, 100);
						// The first file is written before the second, so a failure on the second
						// leaves a new first image on disk while the flag and result stay unset.
						saveDataToStorage(imgData1, saveDir + "/"
								+ Widget.SELECT_IMAGE1);
						saveDataToStorage(imgData2, saveDir + "/"
								+ Widget.SELECT_IMAGE2);
						setResult(RESULT_OK);
						// SharedPreferencesに画像の設定を行っているのでフラグを保存
						SharedPreferences.Editor editor = sp.edit();
						editor.putInt(Widget.SP_IMGSET, 1);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs whether or not the save happened or succeeded.
				finish();
			}
		});
		// image取得用
		selectImage1 = (ImageView) findViewById(R.id.selectImage1);
		selectImage2 = (ImageView) findViewById(R.id.selectImage2);

	}

	/**
	 * ギャラリー画面からの結果を受け取るメソッド
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ギャラリー画面からの結果を受け取ります
		if (requestCode == GALLERY_PICK1) {
			// Uri Scheme (選択がキャンセルされた場合はdataがnull)
			Uri setImagUri1 = data != null ? data.getData() : null;
			ContentResolver conReslv = getContentResolver();
			msg = "setImageUri:" + setImagUri1;
			LogUtil.logD(className, msg);
			// Only the URI decides here; a cancelled pick gives null and keeps the previous
			// bitmap1.
			if (setImagUri1 != null) {
				try {
					// 画像の取得 Bmpで取得
					Bitmap tempBitmap1 = MediaStore.Images.Media.getBitmap(
							conReslv, setImagUri1);
					int bitmapWidth = tempBitmap1.getWidth();
					int bitmapHeight = tempBitmap1.getHeight();
					// 縦横に合わせてリサイズ(横:160px 縦:200px)
					float scaleNum1 = 1;
					// Images not already 160x200 are scaled with the aspect ratio kept: wide ones
					// to 160 px wide, tall ones to 200 px high. For example, 640x480 gets 0.25 and
					// becomes 160x120, and 320x800 gets 0.25 and becomes 80x200.
					if (bitmapWidth != 160 || bitmapHeight != 200) {
						// Ties go to the width: a 400x400 image gets 0.4 and becomes 160x160.
						// Small images are enlarged too, as 80x100 gets 2.0 and becomes 160x200.
						if (bitmapWidth >= bitmapHeight) {
							scaleNum1 = 160.0f / bitmapWidth;
						} else {
							scaleNum1 = 200.0f / bitmapHeight;
						}
					}
					Matrix matrix = new Matrix();
					matrix.postScale(scaleNum1, scaleNum1);
					// Copies the full source region through the matrix with filtering on,
					// producing the resized bitmap.
					bitmap1 = Bitmap.createBitmap(tempBitmap1, 0, 0, bitmapWidth,
							bitmapHeight, matrix, true);
					// リサイズ後の画像をImageViewに表示
					selectImage1.setImageBitmap(bitmap1);
				} catch (Exception e) {
					// On a decode or scale failure bitmap1 keeps its earlier value.
					e.printStackTrace();
				}
			}
		} else if (requestCode == GALLERY_PICK2) {
			// Uri Scheme (選択がキャンセルされた場合はdataがnull)
			Uri setImagUri2 = data != null ? data.getData() : null;
			ContentResolver conReslv = getContentResolver();
			msg = "setImageUri:" + setImagUri2;
			LogUtil.logD(className, msg);
			if (setImagUri2 != null) {
				try {
					// 画像の取得 Bmpで取得
					Bitmap tempBitmap2 = MediaStore.Images.Media.getBitmap(
							conReslv, setImagUri2);
					int bitmapWidth = tempBitmap2.getWidth();
					int bitmapHeight = tempBitmap2.getHeight();
					// 縦横に合わせてリサイズ(横:160px 縦:200px)
					float scaleNum2 = 1;
					// Same rule as the first slot: 200x100 gets 0.8 and becomes 160x80.
					if (bitmapWidth != 160 || bitmapHeight != 200) {
						if (bitmapWidth >= bitmapHeight) {
							scaleNum2 = 160.0f / bitmapWidth;
						} else {
							scaleNum2 = 200.0f / bitmapHeight;
						}
					}
					Matrix matrix = new Matrix();
					matrix.postScale(scaleNum2, scaleNum2);
					bitmap2 = Bitmap.createBitmap(tempBitmap2, 0, 0, bitmapWidth,
							bitmapHeight, matrix, true);
					// リサイズ後の画像をImageViewに表示
					selectImage2.setImageBitmap(bitmap2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * BitmapをByte形式に変換 Qualiry:100=100% 50=50%
	 */
	private static byte[] chngBmpToData(Bitmap src,
			Bitmap.CompressFormat format, int quality) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// compress encodes into the in-memory stream, whose bytes are then returned.
		src.compress(format, quality, output);
		return output.toByteArray();
	}

	/**
	 * Byte配列を指定のパスに保存 SDカードのwidgetclockrディレクトに保存
	 */
	private void saveDataToStorage(byte[] data, String dataName)
			throws Exception {
		// Starts null so the finally block can tell whether the file was opened before closing it.
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(dataName);
			fileOutputStream.write(data);
		} catch (Exception e) {
			// 書き込みに失敗した場合は例外を呼び出し元へ投げる
			throw e;
		} finally {
			if (fileOutputStream != null) {
				// close can throw too; like open and write failures, that reaches the caller's
				// catch.
				fileOutputStream.close();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		msg = "onDestroy";
		LogUtil.logD(className, msg);
	}
}
