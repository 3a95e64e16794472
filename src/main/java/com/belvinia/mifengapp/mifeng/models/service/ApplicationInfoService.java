/*
 * Reads the application's manifest meta-data bundle from PackageManager and caches it in a field
 * for later calls.
 */
package com.belvinia.mifengapp.mifeng.models.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

public class ApplicationInfoService {

	private Context context = MainApplication.getInstance();

	private Bundle metaData;

	public Bundle getMetaData() {
		// A null result from PackageManager is not cached, so an app with no meta-data queries
		// again on every call.
		if (metaData != null) {
			return metaData;
		}
		try {
			metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// Looking up the app's own package name is rethrown unchecked, so callers need not
			// handle it.
			throw new RuntimeException(e);
		}
	}
}
