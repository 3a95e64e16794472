/*
 * Resolves an image path to a local file. A temp file is used where it is, and any other path maps
 * to its image cache file. load cancels a previous run before storing the new path.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.app.Activity;

import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;

import java.io.File;

public class ImageCacheTask extends FileTask {

	protected String path;

	@Override
	public File prepareFile() {
		if (FileHelper.isTempFile(context, path)) {
			return new File(path);
		} else {
			return FileHelper.getImageCacheFile(path);
		}
	}

	public ImageCacheTask(Activity activity) {
		super(activity);
	}

	public void load(String path, FileCallback listener) {
		cancel();
		this.path = path;
		startWithListener(listener);
	}

}
