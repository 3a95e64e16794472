/*
 * Finds how many group chats the user may create, backed by a local file cache. requestQuota
 * cancels any run in progress, stores the refresh flag and the listener, and starts the task.
 * fetchQuota reads the cache unless a refresh is forced or the cache is more than a day old; in
 * those cases it asks the server when the device is online. The value reaches the listener through
 * the handler, and call returns null.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.os.Handler;

import com.fasterxml.jackson.databind.JsonNode;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.helpers.NetworkHelper;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.IOException;
import java.util.Collections;

public class GroupQuotaTask extends HttpAsyncTask {

	public static interface QuotaListener {
		public void onQuotaLoaded(int quota);
	}

	private FileHelper fileHelper;

	private NetworkHelper networkHelper;

	private QuotaListener listener;

	private boolean forceRefresh;

	@Override
	public Object call() {
		return fetchQuota();
	}

	public GroupQuotaTask(Context context) {
		// The Handler binds to the looper of the thread that constructs the task, and
		// onQuotaLoaded later runs on that thread.
		super(context, new Handler());
		fileHelper = AppFacade.instance().getFileHelper();
		networkHelper = AppFacade.instance().getNetworkHelper();
	}

	public JsonNode fetchQuota() {
		int quotaValue;
		// A successful remote fetch rewrites the "quota" file, which restarts the one-day window.
		if (forceRefresh ||
				AppUtils.isOlderThanDay(fileHelper.getFileLastModifiedTime("quota", true))) {
			if (networkHelper.isConnected()) {
				try {
					// Any failure of the remote call is logged and falls back to the cached value.
					quotaValue = fetchRemoteQuota();
				} catch (Exception e) {
					quotaValue = readCachedQuota();
					logger.error(e.toString(), e);
				}
			} else {
				quotaValue = readCachedQuota();
			}
		} else {
			quotaValue = readCachedQuota();
		}
		if (listener != null) {
			final int temVar = quotaValue;
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onQuotaLoaded(temVar);
				}
			});
		}
		return null;
	}

	private int fetchRemoteQuota() throws IOException {
		JsonNode result = httpHelper.get(
				"chat/group/creation/quota",
				Collections.<String, Object> emptyMap());
		int quotaValue = httpHelper.parse(getResponseData(result),
				Integer.TYPE, "quota");
		fileHelper.writePrivate("quota", quotaValue);
		return quotaValue;
	}

	private int readCachedQuota() {
		try {
			return fileHelper.readPrivate("quota", Integer.TYPE);
		} catch (Exception e) {
			logger.error(e.toString(), e);
		}
		// Used when the cache file is missing or cannot be read, for example on a first run while
		// offline.
		return 3;
	}

	public void requestQuota(boolean forceRefresh, QuotaListener listener) {
		cancel();
		this.forceRefresh = forceRefresh;
		this.listener = listener;
		super.execute();
	}

}
