/*
 * Base fragment that starts the camera or a single-image album pick, then sends the results on to
 * a crop screen or to subclass hooks. It owns one lazily created CaptureImageHelper and also
 * serves as that helper's returned-image handler. onActivityResult first takes any "select_result"
 * path list, then lets the helper claim the request, and passes unclaimed requests to
 * onImageResult. The helper's capture time goes into the saved state and is restored in onCreate,
 * so a camera result can still be matched after the fragment is recreated.
 */
package com.belvinia.mifengapp.mifeng.ui.discover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belvinia.mifengapp.mifeng.models.helpers.CaptureImageHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.CropImageActivity;
import com.belvinia.mifengapp.mifeng.ui.fragments.BaseFragment;

import java.util.ArrayList;

/**
 * 拍照、相册选择图片的基础组件
 */
public class ImagePickerFragment extends BaseFragment
		implements CaptureImageHelper.ReturnedImageHandler {

	protected CaptureImageHelper captureHelper;
	protected ArrayList<String> selectedImages = new ArrayList<>(); //已经选取的图片路径

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when the fragment is being recreated; a first creation leaves the helper's
		// capture time as it is.
		if (savedInstanceState != null) {
			getCaptureHelper().setCaptureImageTime(savedInstanceState.getLong("captureImageTime"));
		}
	}

	/**
	 * Built on first use so that onCreate, the click handlers and result handling all share one
	 * helper; getActivity() is read at that first call.
	 */
	protected CaptureImageHelper getCaptureHelper() {
		if (captureHelper == null) {
			captureHelper = new CaptureImageHelper(getActivity(), this);
		}
		return captureHelper;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Results are processed only for RESULT_OK; a cancelled pick leaves selectedImages as
			// it was.
			if (selectedImages == null) {
				selectedImages = new ArrayList<String>();
			}
			if (data != null && data.hasExtra("select_result")) {
				selectedImages.clear();
				selectedImages = data.getStringArrayListExtra(
						"select_result");
			}

			/*
			 * 未被CaptureImageHelper处理的返回交给子类处理
			 */
			if (!getCaptureHelper().handlerImageIntent(requestCode, resultCode, data)) {
				onImageResult(requestCode, data);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("captureImageTime",
				getCaptureHelper().getCaptureImageTime());
	}

	/**
	 * 返回的图片列表中的每个图片路径都会回调此方法
	 */
	protected void onImageSelected(String path) {

	}

	protected void onImageResult(int requestCode, Intent data) {

	}

	/**
	 * 拍照
	 */
	public void clickOnCamera(View view) {
		if (isCameraEnabled()) {
			getCaptureHelper().startCamera();
		}
	}

	/**
	 * 从相册选取照片
	 */
	public void clickOnAlbum(View view) {
		if (isAlbumEnabled()) {
			getCaptureHelper().pickImageSingle();
		}
	}

	/**
	 * @return 是否允许拍照
	 */
	protected boolean isCameraEnabled() {
		return true;
	}

	/**
	 * @return 是否允许从相册选取
	 */
	protected boolean isAlbumEnabled() {
		return true;
	}

	/**
	 * A single returned image always goes to the crop screen; subclasses override this to change
	 * that.
	 */
	@Override
	public void handleReturnedImage(String path) {
		CropImageActivity.start(getActivity(), path);
	}

	@Override
	public void handleReturnedImageList(ArrayList<String> paths) {
		// Calls onImageSelected once per path, in list order.
		for (int i = 0; i < paths.size(); i++) {
			onImageSelected(paths.get(i));
		}
	}
}
