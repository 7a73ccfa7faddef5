/*
 * Downloads an APK named in a start intent and hands it to the installer, tracking each package's
 * status through AppInstallUtil. onStartCommand packs the "appurl" and "pkg" extras into a handler
 * message. The handler marks the package as downloading and starts an HttpUtils download to
 * AppInstallUtil.getApkPath. On success the status becomes done and installApk is called; on
 * failure a toast is shown and the status is set to 0. The running counter, shared by
 * onStartCommand and both callbacks, stops the service once every started download has finished.
 */
package com.solnevex.wccomic;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solnevex.wccomic.util.AppInstallUtil;

import java.io.File;

public class BannerAppService extends Service {

	private final int statusDownloading = 1;
	private final int statusDone = 2;
	
	/**
	 * Number of downloads that have started but not yet finished: incremented per start command
	 * and decremented in onSuccess or onFailure, with the service stopping when it reaches zero.
	 */
	private int running;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no URL or package, so the service stops instead of queuing a
		// download.
		if (intent != null) {
			String appUrl = intent.getStringExtra("appurl");
			String pkgName = intent.getStringExtra("pkg");
			// The counter is raised here, before the message is handled, so a download finishing
			// in between cannot see zero and stop the service while this one is still pending.
			running++;
			// What 1 is the only code handleMessage acts on, and the array order (url, then pkg)
			// must match the unpacking there.
			handler.sendMessage(handler.obtainMessage(1, new String[] { appUrl, pkgName }));
			flags = 1;
		} else {
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * The no-argument Handler constructor binds to the looper of the thread creating the service,
	 * so downloads start and toasts are raised on that thread.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				final String[] args = (String[]) msg.obj;
				final String url = args[0];
				final String pkg = args[1];
				AppInstallUtil.setStatus(BannerAppService.this, statusDownloading, pkg);
				HttpUtils httpUtils = new HttpUtils();
				httpUtils.download(url
						, AppInstallUtil.getApkPath(BannerAppService.this,pkg)
						, new RequestCallBack<File>() {
	
				        @Override
				        public void onLoading(long total, long current, boolean isUploading) {
				            Log.d("main", "onLoading..total=="+total+",current="+current+",,isUploading="+isUploading);
				        }
	
				        @Override
				        public void onSuccess(ResponseInfo<File> responseInfo) {
				            Log.d("main", "onSuccess..responseInfo=="+responseInfo.result.getPath());
				            AppInstallUtil.setStatus(BannerAppService.this, statusDone, pkg);
				            AppInstallUtil.installApk(BannerAppService.this,responseInfo.result.getPath());
				            // Stops the service only when this was the last outstanding download;
				            // earlier completions leave it running.
				            if (--running == 0) stopSelf();
				        }
	
				        @Override
				        public void onFailure(HttpException error, String msg) {
				            Log.d("main", "onFailure..msg=="+msg.toString());
				            Toast.makeText(BannerAppService.this, "下载失败", Toast.LENGTH_SHORT).show();
				            // Status 0 differs from both statusDownloading (1) and statusDone (2).
				            AppInstallUtil.setStatus(BannerAppService.this, 0, pkg);
				            if (--running == 0) stopSelf();
				        }
					});
			}
		}
	};
}
