/*
 * Full-screen viewer for one image, shown first as a thumbnail and then at full size. createIntent
 * puts both URLs into the intent, and onCreate reads them back. A thumbnail is shown first if
 * given, and the full load starts when that load ends in any way; without a thumbnail the full
 * image loads at once. URLs ending in ".gif" go through Glide straight into the PhotoView; other
 * images are loaded by Universal Image Loader and handed to onImageLoaded. Only that second path
 * adds the long-press save dialog. Subclasses can swap the layout, views and bitmap handling
 * through getLayoutId, initViews and onImageLoaded.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.app.MainApplication;
import com.belvinia.mifengapp.mifeng.ui.EventBus;
import com.belvinia.mifengapp.mifeng.ui.widgets.ItemListDialogBuilder;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.SaveImageTask;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageActivity extends BaseMimiActivity implements View.OnClickListener {
    /**
     * Upper zoom limit passed to the PhotoView.
     */
    private final float maxScale = 10f;
    protected PhotoView photoView;
    protected View container;
    private String imageUrl;
    private String thumbnailUrl;
    protected DisplayImageOptions displayOptions;
    private View reloadView;
    private ProgressBar progressBar;
    private TextView saveButton;
    private TextView openButton;

    /**
     * Takes the activity class so subclasses can build intents for themselves; the extra keys must
     * match what onCreate reads.
     */
    protected static Intent createIntent(Context context, Class<?> activityClass, String imageUrl, String thumbnailUrl) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        return intent;
    }

    /**
     * context must be an Activity: it is cast to set the zoom-in transition, and any other context
     * fails with ClassCastException.
     */
    public static void start(Context context, String imageUrl, String thumbnailUrl) {

        context.startActivity(createIntent(context, ImageActivity.class, imageUrl, thumbnailUrl));
        ((Activity) context).overridePendingTransition(R.anim.img_zoom_in_center, 0);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold every id that initViews looks up, including in a subclass layout.
        setContentView(getLayoutId());
        initViews();
        imageUrl = getIntent().getStringExtra("imageUrl");
        thumbnailUrl = getIntent().getStringExtra("thumbnailUrl");
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).cacheInMemory(true).build();
        // A null thumbnail URL skips straight to the full image.
        if (thumbnailUrl != null) {
            loadThumbnail();
        } else {
            loadFullImage();
        }
    }

    protected void initViews() {
        photoView = (PhotoView) findViewById(R.id.image);
        container = findViewById(R.id.container);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        reloadView = findViewById(R.id.reload);
        saveButton = (TextView) findViewById(R.id.chat_image_save);
        openButton = (TextView) findViewById(R.id.chat_image_open);
        container.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        photoView.setMaximumScale(maxScale);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                finish();
            }
        });

    }

    protected int getLayoutId() {
        return R.layout.activity_image;
    }

    /**
     * Displays the thumbnail in the PhotoView. The failed, complete and cancelled callbacks each
     * call loadFullImage, so the full load follows however the thumbnail ends.
     */
    private void loadThumbnail() {
        ImageLoader.getInstance().displayImage(thumbnailUrl, photoView, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                loadFullImage();
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                loadFullImage();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                loadFullImage();
            }
        });
    }

    protected void loadFullImage() {
        // imageUrl must be set; a null extra makes endsWith throw. The suffix check is
        // case-sensitive.
        if (imageUrl.endsWith(".gif")) {
            // Uses the application context, so the request is not bound to this activity's
            // lifecycle. Returning false from both callbacks lets Glide still set the resource or
            // error on the PhotoView.
            Glide.with(MainApplication.getInstance()).load(imageUrl).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.VISIBLE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
                    return false;
                }

            }).placeholder(R.drawable.input_loading_1).into(photoView);
        } else {
            // Asks for a bitmap twice the view's current size, e.g. a 540x960 view requests
            // 1080x1920. loadImage does not display anything itself; onLoadingComplete hands the
            // bitmap to onImageLoaded.
            ImageLoader.getInstance().loadImage(imageUrl, new ImageSize(photoView.getWidth() * 2, photoView.getHeight() * 2), displayOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                    AppUtils.setVisibilityIfChanged(progressBar, View.VISIBLE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
                }

                @Override
                public void onLoadingFailed(String imageId, View view, FailReason failReason) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.VISIBLE);
                }

                @Override
                public void onLoadingComplete(String imageId, View view, Bitmap bitmap) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.GONE);
                    onImageLoaded(imageId, view, bitmap);
                    // The long-press save menu is set up only after a successful non-GIF load.
                    photoView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            // 111 is a local key for the save entry, matched by the switch below.
                            SimpleArrayMap<Integer, Integer> items = new SimpleArrayMap<Integer, Integer>();
                            items.put(111, R.string.action_save);
                            ItemListDialogBuilder builder = new ItemListDialogBuilder(ImageActivity.this, getResources().getDisplayMetrics(), new EventBus());
                            builder.setTitle(R.string.dialog_title_group_chat_action);
                            builder.showItemDialog(items, new ItemListDialogBuilder.ItemSelectListener() {
                                @Override
                                public void onItemSelected(int itemResource) {
                                    switch (itemResource) {
                                        case 111:
                                            new SaveImageTask(ImageActivity.this).execute(imageUrl);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            });
                            builder.show();
                            // Returning false leaves the long click marked as not consumed.
                            return false;
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    AppUtils.setVisibilityIfChanged(progressBar, View.GONE);
                    AppUtils.setVisibilityIfChanged(reloadView, View.VISIBLE);
                }
            }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    // Scales bytes to the bar's range, e.g. max 100, current 250, total 1000 gives
                    // 25.
                    int newProgress = progressBar.getMax() * current / total;
                    progressBar.setProgress(newProgress);
                }
            });
        }
    }

    /**
     * Hook that subclasses can override to use the bitmap differently.
     */
    protected void onImageLoaded(String imageId, View view, Bitmap bitmap) {
        photoView.setImageBitmap(bitmap);
    }

    /**
     * Every close path goes through here, so each one plays the zoom-out animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.img_zoom_out_center);
    }

    /**
     * Dispatches by comparing the clicked view with the stored views.
     */
    @Override
    public void onClick(View view) {
        if (view == reloadView) {
            loadFullImage();
        } else if (view == container) {
            finish();
        } else if (view == saveButton) {
            new SaveImageTask(this).execute(imageUrl);
        } else if (view == openButton) {
            // Hands the full image URL to whichever app handles ACTION_VIEW for it.
            Uri uri = Uri.parse(imageUrl);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
