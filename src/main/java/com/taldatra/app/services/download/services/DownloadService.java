/*
 * Android Service that owns one static DownloadManager thread. onCreate and type-2 commands start
 * the manager, and a new one replaces it once the previous thread has TERMINATED. Type-4 commands
 * cancel a single task with CANCELLED_BY_USER. START_STICKY keeps the service running until the
 * manager calls stopSelf.
 */
package com.taldatra.app.services.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

	private static DownloadManager mDownloadManager = null;

	public DownloadService() {
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.startManage();
	}

	private void startManage() {

		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(this);
		}
		// A finished thread cannot be started again, so it is replaced before startManage is
		// called.
		if (mDownloadManager.getState() == Thread.State.TERMINATED)  {
			mDownloadManager = new DownloadManager(this);
		}
		mDownloadManager.startManage();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {

			// An intent without "type" reads as -1 and falls to the default case, which does
			// nothing.
			switch (intent.getIntExtra("type", -1)) {
				case 2:
					this.startManage();
					break;

				case 4:
					long selectorId = intent.getLongExtra("selector_id", 0);
					long mapId = intent.getLongExtra("map_id", 0);
					String sku = intent.getStringExtra("sku");
					int downloadordelete = intent.getIntExtra("downloadordelete", 0);
					// onCreate always runs before onStartCommand and creates the manager, so
					// mDownloadManager is set by this point.
					mDownloadManager.deleteTask(selectorId, mapId, sku, downloadordelete, DownloadConstants.CANCELLED_BY_USER);
					break;

				default:
					break;
			}
		}
		return START_STICKY; // run until explicitly stopped.
	}
}
