/*
 * Downloads an APK from a given URL into a per-channel folder on external storage and hands it to
 * the system package installer, alongside two helpers that build loading dialogs. DownLoadNewAPK
 * moves to the UI thread, where downLoadFile sets the static sdPath and apkName, shows the
 * progress dialog and starts a worker thread that streams the response to disk. InstallAPK then
 * reads apkName, so it depends on downLoadFile having run first.
 */
package com.example.updategameapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * These hold the folder and full path of the latest download; they are static so the static
	 * InstallAPK can read what downLoadFile wrote.
	 */
	private static String sdPath = null;
	private static String apkName = null;

	private static String url1 = "http://downali.game.uc.cn/wm/1/17/koudaibaobeiuc_686257_1318181afb80.apk";
	/**
	 * Set by showProgressDialog and dismissed by the download thread when copying ends or an
	 * IOException is caught.
	 */
	private ProgressDialog mProgressDialog;
	
	public static void DownLoadNewAPK(final Activity act, final String url,
			final String channel) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The new MainActivity serves only as an instance that holds mProgressDialog for
				// this download; it is never launched as an activity.
				MainActivity downObject = new MainActivity();
				downObject.downLoadFile(act, url, channel);
			}
		});
	}

	private void downLoadFile(final Activity act, final String httpUrl,
			final String channelName) {
		
		final String fileName = channelName + ".apk";
		// For channel abc the folder is <external storage>/abc and the file is <external
		// storage>/abc/abc.apk, which is overwritten if it exists.
		sdPath = Environment.getExternalStorageDirectory() + "/" + channelName;
		File tmpFile = new File(sdPath);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		apkName = sdPath + "/" + fileName;
		final File file = new File(apkName);
		showProgressDialog(act);
		// 下载函数
		new Thread(new Runnable() {
			@Override
			public void run() {
				URL myURL;
				try {
					myURL = new URL(httpUrl);
					try {
						HttpURLConnection conn = (HttpURLConnection) myURL
								.openConnection();
						// Codes below 400 read the body stream and others read the error stream,
						// so 200 picks getInputStream and 404 picks getErrorStream.
						InputStream is = conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
								? conn.getInputStream() : conn.getErrorStream();
						double count = 0;
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buf = new byte[256];
						conn.connect();
						// For codes of 400 and above nothing is written, and a short toast is
						// posted to the UI thread instead.
						if (conn.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
							// Copies in 256-byte chunks until read returns 0 or -1 at end of
							// stream, or stops at once when no stream was obtained.
							while (count <= 100) {
								if (is != null) {
									int numRead = is.read(buf);
									if (numRead <= 0) {
										System.out.println("7777");
										break;
									} else {
										fos.write(buf, 0, numRead);
									}
								} else {
									System.out.println("it is null");
									break;
								}
							}
						} else {
							// Toast must be shown on the UI thread
							act.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(act, "连接超时", Toast.LENGTH_SHORT).show();
								}
							});
						}
						mProgressDialog.dismiss();
						conn.disconnect();
						fos.close();
						if (is != null)
							is.close();

						// 安装
						InstallAPK(act);
					} catch (IOException e) {
						// A failure while connecting, reading or writing only logs and dismisses
						// the dialog, so no install is attempted.
						System.out.println("ee:" + e.getMessage());
						e.printStackTrace();
						mProgressDialog.dismiss();
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Opens apkName with ACTION_VIEW and the package-archive type so that the system installer
	 * takes over.
	 */
	private static void InstallAPK(Activity act) {
		System.out.println("install");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkName)),
				"application/vnd.android.package-archive");
		act.startActivity(intent);
	};

	/**
	 * Builds, but does not show, a non-cancelable dialog in the loading_dialog style with the
	 * animated loading image above the message text.
	 */
	public Dialog createLoadingDialog(Context context, String msg) {  
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);// 得到加载view
				if (v == null) {
					System.out.println("v is null");
				}
        int layoutId = context.getResources().getIdentifier("dialog_view", "id", context.getPackageName()); 
        System.out.println("layoutId:" + layoutId);
        
        LinearLayout ll = new LinearLayout(context);  
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
        ll.setOrientation(LinearLayout.VERTICAL);  
        ImageView img = new ImageView(context);
        img.setImageResource(R.drawable.publicloading);
        img.setAdjustViewBounds(true);
        ll.addView(img, 0);
        TextView tv = new TextView(context);
        tv.setText(msg);
        ll.addView(tv, 1);
        ll.setLayoutParams(lp);
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context,
				R.anim.loading_animation);
		img.startAnimation(hyperspaceJumpAnimation);
		
        tv.setText(msg);  
        
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog 
        
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消  
        loadingDialog.setContentView(ll, new LinearLayout.LayoutParams( 
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT)); 
        return loadingDialog;
    }

	/**
	 * Each call creates a new indeterminate, non-cancelable ProgressDialog that replaces any
	 * earlier one in mProgressDialog.
	 */
	public void showProgressDialog(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// 加载显示对话框
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog,
				null);// 得到加载view
		mProgressDialog.setView(v);
		mProgressDialog.setMessage("游戏下载中...");
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("游戏下载中.....");
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}
	
	/**
	 * Shows a centered dialog on the UI thread that touches outside it do not close; it is sized
	 * to the full screen width and a third of the height and holds only the loading_bg image.
	 */
	public void StartWebView(final Activity act) {
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dlg = new Dialog(act);
				dlg.show();
				dlg.setCanceledOnTouchOutside(false);
				Window window = dlg.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				 window.setGravity(Gravity.CENTER);
				// 获得手机屏幕大小
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				act.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				int W = mDisplayMetrics.widthPixels;
				 int H = mDisplayMetrics.heightPixels ;
				lp.width = W;
				// On a 1080 by 1920 screen this gives 1080 by 640 pixels.
				lp.height = H / 3;
				LinearLayout layout = new LinearLayout(act);

				ImageView img = new ImageView(act);
				img.setImageResource(R.drawable.loading_bg);
				layout.addView(img);
				layout.setGravity(Gravity.CENTER);
				window.setAttributes(lp);
				layout.setBackgroundColor(Color.TRANSPARENT);
				// Alpha 0 on the ColorDrawable set just above keeps the layout background
				// invisible.
				layout.getBackground().setAlpha(0);
				window.setContentView(layout);
			}
		});
	}
}
