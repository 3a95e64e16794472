/*
 * Produces a temp file through AppUtils.saveResourceToTempFile from the name and int given to
 * load. load cancels any earlier run before starting the task with the callback.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;

public class SizedImageTask extends FileTask {

	private String name;

	private int size;

	@Override
	public File prepareFile() {
		return AppUtils.saveResourceToTempFile(context, name, size);
	}

	public SizedImageTask(Activity activity) {
		super(activity);
	}

	public void load(String name, int size, FileCallback listener) {
		cancel();
		this.name = name;
		this.size = size;
		startWithListener(listener);
	}

}
