/*
 * Tracks the app's live activities in lists keyed by their concrete class, so callers can tell
 * when only one remains and can finish all of them together. Activities are expected to be added
 * when created and removed when destroyed, which keeps the total count in isLastAlive accurate.
 */
package com.belvinia.mifengapp.mifeng.models.service;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityService {

	private Map<Class<? extends Activity>, List<Activity>> activities = new HashMap<Class<? extends Activity>, List<Activity>>();

	public void add(Activity activity) {

		// Activities are grouped by exact runtime class, so two instances of one screen share a
		// list.
		List<Activity> list = activities.get(activity.getClass());

		if (list == null) {
			list = new ArrayList<Activity>();
			activities.put(activity.getClass(), list);
		}
		list.add(activity);
	}

	/**
	 * Sums the sizes of every list, so the result is true only when exactly one activity is
	 * tracked; zero gives false.
	 */
	public boolean isLastAlive() {
		int siz = 0;

		for (List<Activity> list : activities.values()) {
			siz += list.size();
		}

		return siz == 1;
	}

	public boolean remove(Activity ac) {
		List<Activity> list = activities.get(ac.getClass());

		// The list stays in the map after its last activity is removed, so empty lists are skipped
		// here too.
		if (AppUtils.isNullOrEmpty(list)) {
			return false;
		}

		return list.remove(ac);
	}

	/**
	 * Lists are not cleared here; entries go away only through remove.
	 */
	public void finishAll() {
		for (Map.Entry<Class<? extends Activity>, List<Activity>> classListEntry : activities.entrySet()) {

			for (Activity activity : classListEntry.getValue()) {
				activity.finish();
			}
		}
	}
}
