/*
 * Shows a single zoomable image with a progress bar and a reload button, loading it from URLs or
 * showing a given Bitmap. Callers set URLs with setImage and then call reload. reload tries the
 * original URL first and always goes on to load imageUrl: GIFs through Glide, and other images
 * through ImageLoader at twice the view's size. After a still image loads, a 200x200 copy is
 * decoded for a QR code into qrContent, and a long-press menu offers saving, following the QR
 * code, or saving as an emoticon. Taps finish the hosting Activity unless showBitmap has rebound
 * them to dismiss a dialog fragment.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bertsir.zbar.utils.QRUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.services2.HandlerRegistry;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.tasks.GifDownloadTask;
import com.belvinia.mifengapp.mifeng.ui.EmoticonHelper;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppConfigManager;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.SaveImageTask;
import com.belvinia.mifengapp.mifeng.utils.ToastHelper;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Widget that shows Photo
 *
 */
public class LoadingPhotoView extends RelativeLayout implements View.OnClickListener {

	private final float defaultMaxScale = 20f;
	private TextView saveButton;
	private TextView openButton;
	private ProgressBar progressBar;
	private ImageView reloadButton;
	public PhotoView photoView;
	private RelativeLayout container;
	public String originalUrl;
	public String imageUrl;
	private float fixScale = 1f;
	private int scaleMode = 1;
	/**
	 * Stays empty until decodeQrCode finds a code; handleQrCode reads it.
	 */
	private String qrContent = "";
	public Bitmap bitmap;
	public String emoticonUrl;
	protected DisplayImageOptions displayOptions;

	/**
	 * 重新加载原图数据和本地缓存数据
	 * 
	 * @return this
	 */
	public LoadingPhotoView reload() {
		// loadOriginal ends in loadImage whatever happens, so imageUrl is always loaded in the
		// end.
		if (originalUrl != null) {
			loadOriginal();
		} else {
			loadImage();
		}
		return this;
	}

	/**
	 * Only stores the URLs; nothing loads until reload is called.
	 */
	public void setImage(String originalUrl, String imageUrl, String emoticonUrl) {
		this.originalUrl = originalUrl;
		this.imageUrl = imageUrl;
		this.emoticonUrl = emoticonUrl;

	}
	/**
	 * 不加载url，直接展示Bitmap
	 */
	public LoadingPhotoView showBitmap(Bitmap bmp, final DialogFragment fragment) {

		// Replaces the tap handlers so every tap dismisses the fragment instead of finishing the
		// Activity. It sets up no long-press menu and starts no QR decoding.
		this.bitmap = bmp;
		photoView.setImageBitmap(bitmap);
		photoView.setMaximumScale(60f);

		reloadButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		OnClickListener clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				fragment.dismiss();
			}
		};
		// The reload button's listener is replaced too, so in this mode a tap on it dismisses
		// instead of reloading.
		container.setOnClickListener(clickListener);
		reloadButton.setOnClickListener(clickListener);
		progressBar.setOnClickListener(clickListener);
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				fragment.dismiss();

			}
		});
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				fragment.dismiss();
			}
		});
		return this;
	}

	public LoadingPhotoView(Context context) {
		super(context);
		init(context);
	}

	public LoadingPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void setFixScale(float fixScale) {
		this.fixScale = fixScale;
	}

	private void init(Context context) {
		// The inflated layout must contain every id looked up below, or the casts and later calls
		// fail.
		View.inflate(context, R.layout.activity_image, this);

		container = (RelativeLayout) findViewById(R.id.container);
		photoView = (PhotoView) findViewById(R.id.image);
		saveButton = (TextView) findViewById(R.id.chat_image_save);
		openButton = (TextView) findViewById(R.id.chat_image_open);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		reloadButton = (ImageView) findViewById(R.id.reload);

		saveButton.setVisibility(View.GONE);
		openButton.setVisibility(View.GONE);

		// Disk caching lets the long-press menu find the downloaded file in ImageLoader's disk
		// cache by its URL to check its size.
		displayOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).build();
		
		// The context must be an Activity; otherwise this cast throws when tapped.
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			@Override
			public void onPhotoTap(View view, float x, float y) {
				((Activity) getContext()).finish();

			}
		});
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				((Activity) getContext()).finish();

			}
		});
		container.setOnClickListener(this);
		reloadButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A retry reloads imageUrl only, not the original.
		if (v == reloadButton) {
			loadImage();
		} else if (v == container) {
			((Activity) getContext()).finish();
		}
	}

	private void loadOriginal() {
		// Every outcome, success included, continues with loadImage, so whatever the original
		// showed is then followed by imageUrl's load.
		ImageLoader.getInstance().displayImage(originalUrl, photoView, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				loadImage();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadImage();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				loadImage();
			}
		});
	}

	protected void loadImage() {
		// Shown at once, before either loader reports that it started.
		AppUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
		AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);

		// imageUrl must be non-null here. GIFs go through Glide, and everything else goes through
		// the ImageLoader.
		if (imageUrl.endsWith(".gif")) {
			try {
				// Both listeners return false, so Glide still handles the result itself, putting
				// the drawable into photoView or showing its failure. A GIF gets the long-press
				// menu with no bitmap.
				Glide.with(getContext())
						.load(imageUrl)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
														boolean isFirstResource) {
								AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
								AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
														   DataSource dataSource, boolean isFirstResource) {
								AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
								AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
								setupLongClick(null, true);
								return false;
							}
						})
						.placeholder(R.drawable.input_loading_1)
						.diskCacheStrategy(DiskCacheStrategy.ALL).into(photoView);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// The decode target is twice the view's current size; for example, a 540x960 view asks
			// for 1080x1920.
			ImageLoader.getInstance().loadImage(imageUrl,
					new ImageSize(photoView.getWidth() * 2, photoView.getHeight() * 2), displayOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							AppUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
							AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
							AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
							AppUtils.setVisibilityIfChanged(reloadButton, View.GONE);
							// The bitmap is shown first, then QR decoding starts in the
							// background, then the long-press menu gets the bitmap.
							showLoadedBitmap(imageUri, view, loadedImage);
							decodeQrCode();
							setupLongClick(loadedImage, false);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
							AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
							AppUtils.setVisibilityIfChanged(reloadButton, View.VISIBLE);
						}
					}, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Multiplying before dividing keeps integer precision: max 100 with
							// 300 of 1200 bytes gives 25.
							int progress = progressBar.getMax() * current / total;
							progressBar.setProgress(progress);
						}
					});
		}

	}

	/**
	 * A new menu is built on each long press from the current emoticonUrl and qrContent.
	 */
	private void setupLongClick(final Bitmap loadedImage, final boolean isGif) {
		photoView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// keys: 111 save, 112 QR code, 113 save as emoticon
				final SimpleArrayMap<Integer, Integer> actionMap = new SimpleArrayMap<Integer, Integer>();
				// GIFs get neither saving nor QR lookup here.
				if (!isGif) {
					actionMap.put(111, R.string.action_save);
					actionMap.put(112, R.string.action_qrcode);
				}

				// Saving as an emoticon is offered only for a non-empty emoticonUrl that is not a
				// custom emoticon.
				if (!TextUtils.isEmpty(emoticonUrl) && !EmoticonHelper.isCustomEmoticon(emoticonUrl)) {
					if (isGif) {

						// For a GIF, the file is downloaded first and a separate dialog offers
						// only the emoticon action. actionMap stays empty, so the main dialog
						// below is not shown.
						new GifDownloadTask(getContext()).downloadGif(imageUrl,
								new GifDownloadTask.GifDownloadListener() {
									@Override
									public void onGifDownloaded(File file) {
										if (isSizeAllowed(file)) {
											final SimpleArrayMap<Integer, Integer> gifActionMap = new SimpleArrayMap<Integer, Integer>();
											gifActionMap.put(113, R.string.action_save_emoticon);

											ItemListDialogBuilder gifDialog = new ItemListDialogBuilder(getContext(),
													getContext().getResources().getDisplayMetrics(), new EventBus());
											gifDialog.setTitle(R.string.dialog_title_group_chat_action);

											gifDialog.showItemDialog(gifActionMap, new ItemListDialogBuilder.ItemSelectListener() {
												@Override
												public void onItemSelected(int action) {
													switch (action) {
													case 113:
														HandlerRegistry.getInstance().getEmoticonLikeHandler()
																.likeEmoticon(null, emoticonUrl, "", null);
														break;
													default:
														break;
													}
												}
											});
											if (gifActionMap.size() > 0) {
												gifDialog.show();
											}
										}
									}
								});
					} else {
						// A null file, meaning the image is not in the disk cache, still passes
						// isSizeAllowed.
						File file = ImageLoader.getInstance().getDiskCache().get(imageUrl);
						if (isSizeAllowed(file)) {
							actionMap.put(113, R.string.action_save_emoticon);
						}

					}
				}
				ItemListDialogBuilder dialog = new ItemListDialogBuilder(getContext(), getContext().getResources()
						.getDisplayMetrics(), new EventBus());
				dialog.setTitle(R.string.dialog_title_group_chat_action);

				dialog.showItemDialog(actionMap, new ItemListDialogBuilder.ItemSelectListener() {
					@Override
					public void onItemSelected(int action) {
						switch (action) {

						case 111:
							new SaveImageTask(getContext()).execute(imageUrl);
							break;

						case 112:
							// qrContent comes from the separate 200x200 decode; if that has not
							// finished or found no code, handleQrCode reports none.
							if (loadedImage == null) {
								ToastHelper.showToast(getContext(), "请等待图片下载完成", Toast.LENGTH_LONG);
								break;
							}
							handleQrCode();
							break;

						case 113: {

							HandlerRegistry.getInstance().getEmoticonLikeHandler().likeEmoticon(null, emoticonUrl, "", null);
							break;
						}

						default:
							break;
						}
					}
				});
				if (actionMap.size() > 0) {
					dialog.show();
				}
				// Returns false, so the long click is not marked as consumed.
				return false;
			}
		});
	}

	/**
	 * The limit is configured in megabytes: 2 allows up to 2 * 1024 * 1024 = 2097152 bytes. A null
	 * file counts as allowed.
	 */
	private boolean isSizeAllowed(File file) {
		int imageSize = AppConfigManager.getInstance(MainApplication.getInstance()).getConfigModule()
				.getEmoticonImageUploadSize();
		if (file == null || file.length() <= imageSize * 1024 * 1024) {
			return true;
		}
		return false;
	}

	/**
	 * Subclasses can override this to change how a loaded bitmap is shown.
	 */
	protected void showLoadedBitmap(String imageUri, View view, Bitmap loadedImage) {
		photoView.setImageBitmap(loadedImage);
	}

	private void decodeQrCode() {
		// Loads a separate 200x200 copy for decoding. Failures leave qrContent unchanged, and
		// decode exceptions are only printed.
		ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(200, 200), displayOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap smallImage) {
						try {
							qrContent = QRUtils.getInstance().decodeQRcode(smallImage);

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * The group id is the text after the prefix and one more character. In
	 * "x/share/chat/group/abc" the prefix starts at 2 and ends before 18, so the id is
	 * substring(19) = "abc". The prefix must not start the string, and a single trailing character
	 * yields an empty id.
	 */
	private void handleQrCode() {
		if (!TextUtils.isEmpty(qrContent)) {
			String groupIdPre = "share/chat/group";
			int index = qrContent.indexOf(groupIdPre);
			if (index > 0 && index + groupIdPre.length() < qrContent.length()) {

				String groupId = qrContent.substring(index + 1 + groupIdPre.length());
				GroupChatInfoGuestActivity.start(((Activity) getContext()), groupId);
			} else {
				ToastHelper.showToast(getContext(), "非官方二维码，暂不支持跳转!", Toast.LENGTH_LONG);
			}
		} else {
			ToastHelper.showToast(getContext(), "未识别到二维码,请重新选择!", Toast.LENGTH_LONG);
		}
	}
}
