/*
 * Downloads an update APK in the background and starts its installer. A client binds, gets a
 * DownloadBinder, sets a progress listener, then calls startUpdate with a URL; that shows an
 * ongoing notification and starts a thread which starts a second thread running downloadTask. The
 * worker streams the file to apkPath and posts to the main-thread handler: what 1 redraws
 * progress, 0 cancels the notification, launches the installer and stops the service, and 2
 * reports failure and stops. progress, lastReportedProgress and downloadFinished are shared
 * between these threads.
 */
package com.calretor.medical.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import com.calretor.medical.application.MyApplication;
import com.calretor.medical.util.UpdateChecker;
import com.calretor.medical.R;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class VersionService extends Service {
	private Context context = this;
	/**
	 * Computed when the class loads, so the application instance must already exist by then.
	 */
	private static final String imageDir = MyApplication.getInstance().getExternalFilesDir(null) + "/Image/";
	private static final String apkPath = imageDir + "medical.apk";
	private NotificationManager notificationManager;
	Notification notification;
	private int progress;
	private boolean downloadFinished;
	private Thread downloadThread;
	private UpdateChecker.ProgressListener progressListener;
	private DownloadBinder binder;
	/**
	 * Reset by prepareDownload so each download reports from 1% upward.
	 */
	private int lastReportedProgress = 0;
	private String downloadUrl;
	/**
	 * Created while the service is constructed, so messages run on the main thread and may touch
	 * the notification views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 下载完毕后变换通知形式
				notificationManager.cancel(0);
				installApk();
				// 停止服务
				stopSelf();
				break;
			case 1:

				// Cleared so progress redraws make no sound or vibration.
				notification.defaults = 0;
				int rate = msg.arg1;
				// 100% is not drawn; the end is handled by message 0.
				if (rate < 100) {
					// 更新进度条
					notification.contentView.setTextViewText(R.id.name, getResources().getString(R.string.updating));
					notification.contentView.setTextViewText(R.id.rate, getResources().getString(R.string.downloadversion) + rate + "% ");
					notification.contentView.setProgressBar(R.id.progress, 100, rate, false);
					notificationManager.notify(0, notification);
				}
				break;
			case 2:
				// 下载失败：取消通知，关闭进度框并提示
				notificationManager.cancel(0);
				// Assumes setProgressListener was called before startUpdate.
				progressListener.onProgress("finish");
				ToastUtils.show(R.string.str_network_error);
				// 停止服务
				stopSelf();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public class DownloadBinder extends Binder {
		public void setProgressListener(UpdateChecker.ProgressListener listener) {
			progressListener = listener;
		}

		public void startUpdate(String downloadUrl) {
			VersionService.this.downloadUrl = downloadUrl;

			// While the download thread is alive, a call only stores the new URL and starts
			// nothing.
			if (downloadThread == null || !downloadThread.isAlive()) {
				progress = 0;
				showNotification();
				downloadThread = new Thread() {
					@Override
					public void run() {
						prepareDownload();
					}
				};
				downloadThread.start();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	/**
	 * 开始下载
	 */
	private void startDownload() {
		// Reassigned so the alive-check in startUpdate tracks the thread doing the transfer.
		downloadThread = new Thread(downloadTask);
		downloadThread.start();

	}

	/**
	 * 安装新版本
	 */
	private void installApk() {
		File file = new File(apkPath);

		if (!file.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// From Android N a file path cannot be handed to another app, so a content URI is
			// made; the authority must match a FileProvider declared for this package.
			uri = FileProvider.getUriForFile(context, getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}

		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);

		progressListener.onProgress("finish");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 显示通知
	 */
	private void showNotification() {

		String appName = getResources().getString(R.string.app_name);
		// 图标
		int icon = R.mipmap.ic_launcher;
		long when = System.currentTimeMillis();
		notification = new Notification(icon, appName, when);
		// 通知常驻
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 下载通知
		notification.defaults |= Notification.DEFAULT_SOUND;
		// 下载进度布局

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.layout_download_notification);

		notification.contentView = contentView;
		Intent intent = new Intent(this, getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Tapping sends a start intent to this service.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = pi;
		notificationManager.notify(0, notification);

	}

	/**
	 * 准备下载
	 */
	private void prepareDownload() {
		lastReportedProgress = 0;
		downloadFinished = false;
		startDownload();
	}

	/**
	 * 下载任务
	 */
	private Runnable downloadTask = new Runnable() {

		private FileOutputStream fos;

		@Override
		public void run() {
			try {
				// 创建下载连接
				URL url = new URL(downloadUrl);
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				httpConn.connect();

				// 获得文件的大小
				int fileSize = httpConn.getContentLength();
				// 获得远程文件的输入流
				InputStream is = httpConn.getInputStream();

				File outfile = new File(imageDir);

				if (!outfile.exists()) {

					outfile.mkdirs();

				}

				// 打开本地文件的输出流
				outfile = new File(apkPath);
				fos = new FileOutputStream(outfile);

				// 开始下载
				int downloadSize = 0;
				byte[] buffer = new byte[1024];
				int length;
				do {
					length = is.read(buffer);
					// At end of stream read returns -1, so the last pass lowers downloadSize by
					// one before the length check ends the loop.
					downloadSize += length;
					// E.g. 512 of 2048 bytes gives 25; with reads of 1024 and 1024 this gives 50
					// and 100, and the final -1 gives 2047, i.e. 99, which is not reported.
					progress = (int) (((float) downloadSize / fileSize) * 100);

					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = progress;

					// 更新界面
					if (progress >= lastReportedProgress + 1) {
						handler.sendMessage(message);
						lastReportedProgress = progress;
						if (progressListener != null) {
							progressListener.onProgress(progress);
						}
					}

					// 下载完成
					if (length <= 0) {
						handler.sendEmptyMessage(0);
						downloadFinished = true;
						break;
					}

					fos.write(buffer, 0, length);

				} while (!downloadFinished);

				fos.close();
				// 关闭远程文件的输入流
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// Both a bad URL and any I/O error end in the same failure message.
				handler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}
		}
	};
}
