/*
 * Worker thread that drains TaskQueue and runs one DownloadTask at a time. It polls only while the
 * active list is empty and a network is available, and it checks again every three seconds. When
 * the queue has nothing left to do and no task is active, it calls stopManage, which pauses tasks
 * and stops the owning Service, and then the thread ends. Each task reports back through a
 * listener built in newDownloadTask. Progress inserts a row into the downloads table, completion
 * updates that row to FINISHED, and an error maps the exception type to a status that can stop the
 * manager or delete the task.
 */
package com.taldatra.app.services.download.services;

import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.services.download.error.FileAlreadyExistsException;
import com.taldatra.app.services.download.error.LogInToWifiException;
import com.taldatra.app.services.download.error.NoMemoryException;
import com.taldatra.app.services.download.error.ServerErrorException;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class DownloadManager extends Thread {

	/**
	 * Created in run(), so it is null until the thread starts; getDownloadingTaskByParams treats
	 * null as an empty list.
	 */
	private List<DownloadTask> mDownloadingTasks;
	private Service mContext;
	/**
	 * True between startManage and stopManage; compareAndSet makes each of the two transitions
	 * take effect only once.
	 */
	private AtomicBoolean mIsRunning;
	public DownloadManager(Service context) {
		mIsRunning = new AtomicBoolean();
		mIsRunning.set(false);
		mContext = context;
	}

	/**
	 * Clears the network-interrupt flag on every call, but starts the thread only while it is
	 * still NEW, because a Java Thread can be started once. DownloadService replaces a TERMINATED
	 * manager with a new one.
	 */
	public synchronized final void startManage() {

		SP.getDef().edit().putBoolean("DOWNLOAD_INTERRUPTED_DUE_TO_NETWORK_STATE", false).apply();
		if (this.getState() == Thread.State.NEW && mIsRunning.compareAndSet(false, true)) {
			start();
		}
	}

	/**
	 * Only the first call after a start pauses the tasks and stops the Service; repeat calls, from
	 * run() or from error callbacks, do nothing.
	 */
	public synchronized final void stopManage() {

		if (mIsRunning.compareAndSet(true, false)) {
			pauseAllTasks();
			mContext.stopSelf();
		}
	}

	@Override
	public final void run() {
		super.run();
		mDownloadingTasks = new ArrayList<>();

		while (mIsRunning.get()) {
			// mIsRunning is re-checked on every pass
			while (mIsRunning.get()) {
				// Because polling needs an empty active list, no more than one task is started per
				// pass. Without a network, the loop skips straight to the idle check and the
				// sleep.
				if (NetworkUtil.isAnyNetworkAvailable() && mDownloadingTasks.size() <= 0) {
					DownloadTask task = TaskQueue.getInstance().poll();
					if (task != null) {//wait and poll the next one
						boolean haveTask = false;
						for(DownloadTask t : mDownloadingTasks) {
							if(t.mSelectorId == task.mSelectorId && t.mMapId == task.mMapId && t.mSku == task.mSku && t.mDownloadOrDelete == task.mDownloadOrDelete) {
								haveTask = true;
							}
						}
						if(!haveTask) {
							// The queued task is rebuilt with the same fields and a new listener
							// bound to this manager, and only the rebuilt task is run and tracked.
							task = newDownloadTask(task.mSelectorId, task.mMapId, task.mSku, task.mDownloadOrDelete, task.mIsPurchased, task.mPost, task.mStatus);
							mDownloadingTasks.add(task);
							task.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.DOWNLOAD_SERVICE);
						}
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// After a task is started and the three-second pause ends, break returns
						// to the outer loop, which re-checks mIsRunning.
						break;
					}
				}
				// When both the queue and the active list are empty, the manager stops itself and
				// run() returns, leaving the thread TERMINATED.
				if (TaskQueue.getInstance().sizeToDo() == 0 && mDownloadingTasks.size() == 0) {	//queue is empty and nothing downloading
					stopManage();
					return;
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Tasks are cancelled and marked Paused_BY_APP in TaskQueue, but they stay in
	 * mDownloadingTasks.
	 */
	private synchronized void pauseAllTasks() {
		for (int i = 0; i < mDownloadingTasks.size(); i++) {
			final DownloadTask task = mDownloadingTasks.get(i);
			pauseTask(task);
		}
	}

	private synchronized void pauseTask(DownloadTask task) {
		if(task != null)
			task.onCancelled();
		TaskQueue.getInstance().setTaskStatus(task.mSelectorId, task.mMapId, task.mSku, DownloadConstants.Paused_BY_APP);
	}

	/**
	 * The status is written to TaskQueue even when no active task matches, so a task that is
	 * queued but not started still gets, for example, CANCELLED_BY_USER. A matching active task is
	 * cancelled and removed, which lets the run loop poll the next one.
	 */
	public synchronized final void deleteTask(long selectorId, long mapId, String sku, int downloadordelete, int status) {
		DownloadTask task = getDownloadingTaskByParams(selectorId, mapId, sku, downloadordelete);
		TaskQueue.getInstance().setTaskStatus(selectorId, mapId, sku, status);
		if(task != null) {
			task.cancel(true);
			task.onCancelled();
			mDownloadingTasks.remove(task);
		}
	}

	/**
	 * A task matches only when all four fields are equal, with sku compared by equals.
	 */
	private synchronized DownloadTask getDownloadingTaskByParams(long selectorId, long mapId, String sku, int downloadordelete) {
		if(mDownloadingTasks != null) {
			for (DownloadTask task : mDownloadingTasks) {
				if (task.mSelectorId == selectorId && task.mMapId == mapId && task.mSku.equals(sku) && task.mDownloadOrDelete == downloadordelete)
					return task;
			}
		}
		return null;
	}

	/**
	 * Downloads complete.
	 */
	public synchronized final void completeTask(DownloadTask task) {
		// The contains check makes completion take effect once: a second call, or a call for a
		// task that was deleted, writes nothing.
		if(mDownloadingTasks.contains(task)) {
			mDownloadingTasks.remove(task);
			/* Have the database updated to mark download as FINISHED */
			final ContentValues cv = new ContentValues();
			cv.put("status", DownloadConstants.FINISHED);
			cv.putNull("speed");
			// downloadedcount is set to the total and percent to 100, so a finished row reads
			// complete whatever the last progress update stored.
			cv.put("downloadedcount", task.mTotalCount.get());
			cv.put("totalcount", task.mTotalCount.get());
			cv.put("percent", 100);
			cv.put("status", DownloadConstants.FINISHED);
			final Uri uri = MasterContract.Downloads.CONTENT_URI;
			final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
			// The selection does not include downloadordelete, so every row with the same
			// selector, map and sku is marked FINISHED.
			final ContentProviderOperation.Builder cpo = ContentProviderOperation
					.newUpdate(uri)
					.withValues(cv)
					.withSelection("selector_id=? AND map_id=? AND sku=?",
							new String[]{String.valueOf(task.mSelectorId), String.valueOf(task.mMapId), task.mSku});
			oplist.add(cpo.build());
			try {
				Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
			} catch (RemoteException | OperationApplicationException e) {
				// A failed write is only printed, and the task has already left the active list,
				// so the loop still moves on.
				e.printStackTrace();
			}
		}
	}

	private synchronized DownloadTask newDownloadTask(long selectorId, long mapId, String sku, int downloadordelete, boolean ispurchased, String post, int status) {
		DownloadTaskListener taskListener = new DownloadTaskListener() {

			@Override
			public final void updateProgress(DownloadTask task) {
				// Status stays PREPARING while the total count is 0 and becomes DOWNLOADING once a
				// total is known.
				int status = DownloadConstants.DOWNLOADING;
				if (task.mTotalCount.get() ==0)
					status = DownloadConstants.PREPARING;
				final ContentValues cv = new ContentValues();
				cv.put("selector_id", task.mSelectorId);
				cv.put("map_id", task.mMapId);
				cv.put("sku", task.mSku);
				cv.put("status", status);
				cv.put("downloadordelete", task.mDownloadOrDelete);
				cv.put("is_purchased", task.mIsPurchased);
				cv.put("post", task.mPost);
				cv.put("downloadedcount", task.mProcessedCount.get());
				cv.put("totalcount", task.mTotalCount.get());
				cv.put("speed", 0);
				// For example, 30 processed out of 120 gives 25.0. A total of 0 gives 0.0 and
				// avoids dividing by zero.
				cv.put("percent", (task.mTotalCount.get() > 0) ? 100.0 * task.mProcessedCount.get() / task.mTotalCount.get() : 0.0);
				final Uri uri = MasterContract.Downloads.CONTENT_URI;
				final ArrayList<ContentProviderOperation> oplist = new ArrayList<>();
				// Each progress update submits an insert carrying the full row; whether it
				// replaces an earlier row is decided by the provider behind
				// MasterContract.Downloads.CONTENT_URI.
				final ContentProviderOperation.Builder cpo = ContentProviderOperation
						.newInsert(uri).withValues(cv);
				oplist.add(cpo.build());
				try {
					Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
				} catch (RemoteException | OperationApplicationException e) {
					e.printStackTrace();
				}
			}

			@Override
			public final void finishDownload(DownloadTask task) {
				int downloadOrDelete = task.mDownloadOrDelete;
				completeTask(task);
			}

			@Override
			public final void errorDownload(DownloadTask task, Throwable t) {
				// The first instanceof that matches sets the status, and any type not listed keeps
				// UNKNOWN_ERROR.
				int status = DownloadConstants.UNKNOWN_ERROR;
				if (t instanceof LogInToWifiException)
					status = DownloadConstants.NEED_LOGIN_TO_WIFI;
				else if (t instanceof NoMemoryException)
					status = DownloadConstants.INSUFFICIENT_SPACE_ERROR;
				else if (t instanceof NetworkErrorException)
					status = DownloadConstants.WAITING_FOR_NETWORK;
				else if (t instanceof FileAlreadyExistsException)
					status = DownloadConstants.FILE_ALREADY_EXISTS_ERROR;
				else if (t instanceof ServerErrorException)
					status = DownloadConstants.INTERNAL_SERVER_ERROR;
				else if (t instanceof NoMemoryException)
					status = DownloadConstants.INSUFFICIENT_SPACE_ERROR;
				else if (t instanceof IOException)
					status = DownloadConstants.UNKNOWN_ERROR;
				// Removing the task first empties the active list, so the run loop can poll the
				// next queued task.
				mDownloadingTasks.remove(task);
				// The status is recorded under the selectorId, mapId and sku captured from
				// newDownloadTask's parameters, which are the same values the task was built with.
				TaskQueue.getInstance().setTaskStatus(
						selectorId, mapId, sku, status);
				// Network loss and a required wifi login both set the interrupt flag, turn on the
				// network state receiver and stop the manager; startManage clears the flag again.
				if (t instanceof NetworkErrorException ) {
					SP.getDef().edit().putBoolean("DOWNLOAD_INTERRUPTED_DUE_TO_NETWORK_STATE", true).apply();
					NetworkUtil.setNetworkStateReceiver(true);
					stopManage();
				}
				else if (t instanceof LogInToWifiException) {
					SP.getDef().edit().putBoolean("DOWNLOAD_INTERRUPTED_DUE_TO_NETWORK_STATE", true).apply();
					NetworkUtil.setNetworkStateReceiver(true);
					stopManage();
				}
				// The task has already been removed from the active list, so deleteTask finds no
				// match and only writes the same status to TaskQueue again.
				if (t instanceof NoMemoryException) {
					deleteTask(selectorId, mapId, sku, downloadordelete, status);
				}
				if (t instanceof ServerErrorException) {
					deleteTask(selectorId, mapId, sku, downloadordelete, status);
				}
			}
		};
		DownloadTask downloadTask = new DownloadTask(selectorId, mapId, sku, downloadordelete, ispurchased, post, status, taskListener);

		return downloadTask;
	}
}
