/*
 * Image cell for a secret card: it sizes an ImageView for a single, large or multi-column layout
 * and then loads the picture. The mode setters adjust largeMode, multipleImage, itemWidth and
 * singleHeight. setImages reads these to choose the layout and display sizes, then calls
 * BitmapUtils.resizeImageView. Loading runs in two stages: loadImage makes a first Universal Image
 * Loader request, and its outcomes lead on to loadImageOrGif. loadImageOrGif uses Glide for GIFs
 * and a rounded Universal Image Loader request otherwise, and its callbacks drive the loading and
 * reload views.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.BitmapUtils;

public class SecretCardImageView extends FrameLayout {

    private FrameLayout imageContainer;
    private RelativeLayout loadingImage;
    private ImageView reloadImage;
    public ImageView imageView;
    private TextView gifTag;
    /**
     * 宽度和高度是SecretCardImageView的大小
     */
    private int layoutWidth;
    private int layoutHeight;
    private int lineSize = 1;

    /**
     * The widest the cell may be. It defaults to the screen width minus 32dp, or takes the value
     * given to setMaxWidth.
     */
    private int maxWidth;
    /**
     * Height used by setSingeMode. It is set to two thirds of maxWidth only when largeMode is off;
     * otherwise it keeps its last value, which is 0 if it was never set.
     */
    int singleHeight;

    /**
     * 宽度和高度是加载的bitmap大小
     */
    protected int displayWidth;
    protected int displayHeight;

    private Image currentImage;

    /**
     * These initializers run after the FrameLayout super constructor and before each constructor
     * body, so screenWidth is ready when maxWidth is computed. For example, at 1080px wide and
     * density 3, 32dp is 96px, which gives maxWidth 984 and itemWidth (1080 - 96) / 3 = 328.
     */
    WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    int screenWidth = windowManager.getDefaultDisplay().getWidth();
    int itemWidth = (screenWidth - AppUtils.dipToPxWithMetrics(getContext().getResources().getDisplayMetrics(), 32)) / 3;

    /**
     * These mode flags are read by setImages, where multipleImage takes precedence over largeMode.
     * Construction ends in single non-large mode, because initView calls setSingeMode(false).
     */
    public boolean largeMode = false;
    public boolean multipleImage = true;

    public SecretCardImageView(Context context) {
        super(context);
        this.maxWidth = screenWidth - AppUtils.dipToPxWithMetrics(getContext().getResources().getDisplayMetrics(), 32);
        initView(context);
    }

    /**
     * setMaxWidth runs before initView, so the single-mode sizes computed there use the given
     * width. itemWidth also starts equal to that width rather than a third of the screen.
     */
    public SecretCardImageView(Context context, int maxWidth) {
        super(context);
        setMaxWidth(maxWidth);
        initView(context);
    }

    public SecretCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.maxWidth = screenWidth - AppUtils.dipToPxWithMetrics(getContext().getResources().getDisplayMetrics(), 32);
        initView(context);
    }

    /**
     * itemWidth is reset to the full width here, and setLineSize divides it afterwards.
     */
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        this.itemWidth = maxWidth;
    }

    /**
     * 设置列数
     */
    public void setLineSize(int lineSize) {
        this.lineSize = lineSize;

        // More than one column forces multi-image mode and clears largeMode. One column or fewer
        // only clears multi-image mode and leaves largeMode as it was.
        if(lineSize > 1) {
            setLargreMode(false);
            setMultipleImage(true);
        } else {
            setMultipleImage(false);
        }
        // The width is taken from the current itemWidth, not from maxWidth, so repeated calls
        // build on each other. For example, after setMaxWidth(984) at density 3, setLineSize(3)
        // gives (984 - 96) / 3 = 296. A lineSize of 0 divides by zero.
        this.itemWidth = (this.itemWidth - AppUtils.dipToPxWithMetrics(getContext().getResources().getDisplayMetrics(), 32)) / lineSize;
    }

    /**
     * Switches to single-image mode and copies maxWidth and singleHeight into both the layout and
     * the display sizes. When largreMode is true, singleHeight is not recomputed, and setImages
     * later derives the height from the small image.
     */
    public void setSingeMode(boolean largreMode) {
        setLargreMode(largreMode);
        setMultipleImage(false);
        if(!largreMode) {
            this.singleHeight = this.maxWidth * 2 / 3;
        }
        this.layoutWidth = this.maxWidth;
        this.layoutHeight = this.singleHeight;
        this.displayWidth = this.maxWidth;
        this.displayHeight = this.singleHeight;
    }

    private void initView(Context context) {
        // The layout is inflated into this view itself, so the findViewById calls below search its
        // children.
        inflate(context, R.layout.secret_card_image_view, this);

        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        imageView = (ImageView) findViewById(R.id.image);
        loadingImage = (RelativeLayout) findViewById(R.id.loading_image);
        reloadImage = (ImageView) findViewById(R.id.reload_image);
        gifTag = (TextView) findViewById(R.id.tv_gif);

        // largeMode is still false at this point, so every new instance starts in single mode with
        // a 3:2 box, for example 984 by 656.
        setSingeMode(this.largeMode);
    }

    public void setLargreMode(boolean largreMode) {
        this.largeMode = largreMode;
    }

    public void setMultipleImage(boolean isMultiple) {
        this.multipleImage = isMultiple;
    }

    /**
     * Both image and smallImage need URLs; otherwise the container is hidden and nothing loads.
     * currentImage is recorded first so that loadImage's cancel callback can tell whether this
     * view has since moved on to another image.
     */
    public void setImages(final Image image, final Image smallImage) {
        currentImage = image;
        if(image != null && image.getUrl() != null
                && smallImage != null && smallImage.getUrl() != null) {
            AppUtils.setVisibilityIfChanged(imageContainer, View.VISIBLE);

            if(multipleImage) {// 多列
                // Multi-column cells are squares of itemWidth, for both the layout size and the
                // display size.
                this.displayWidth = this.itemWidth;
                this.displayHeight = this.displayWidth;
                this.layoutWidth = this.displayWidth;
                this.layoutHeight = this.displayHeight;
            } else if(largeMode) {
                // Large mode keeps the small image's aspect ratio at layoutWidth, using integer
                // division, so the small image's width must be non-zero. For example, layoutWidth
                // 984 and a 400x300 small image give 984 * 300 / 400 = 738.
                this.layoutHeight = (this.layoutWidth * smallImage.getHeight()) / smallImage.getWidth();
            } else {
                // Plain single mode uses a fixed 3:2 box. The display sizes stay as setSingeMode
                // set them.
                this.layoutHeight = this.maxWidth * 2 / 3;
            }

            BitmapUtils.resizeImageView(imageView, image.getWidth(), image.getHeight(), this.layoutWidth, this.layoutHeight, this.displayWidth, this.displayHeight);
            loadImage(image, smallImage);
        } else {
            AppUtils.setVisibilityIfChanged(imageContainer, View.GONE);
        }
    }

    /**
     * When this first load fails or completes, it goes on to loadImageOrGif. A cancelled load
     * does so only while this view is still assigned the same image.
     */
    private void loadImage(final Image image, final Image smallImage) {
        final String url = image.getUrl();
        ImageLoader.getInstance().displayImage(url, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                loadImageOrGif(image, smallImage);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadImageOrGif(image, smallImage);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                // This compares identity. If setImages has since been called with another Image
                // object, the cancelled chain stops here.
                if (currentImage == image) {
                    loadImageOrGif(image, smallImage);
                }
            }
        });
    }

    private void loadImageOrGif(final Image image, final Image smallImage) {
        final String url = image.getUrl();
        String imageExt = image.getExt();
        // The extension must be exactly the lowercase string gif to take the Glide path.
        if("gif".equals(imageExt)) {
            try {
                Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false in both callbacks lets Glide go on to set the drawable,
                        // or handle the error, on the target as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        AppUtils.setVisibilityIfChanged(gifTag, VISIBLE);
                        AppUtils.setVisibilityIfChanged(loadingImage, GONE);
                        AppUtils.setVisibilityIfChanged(imageView, VISIBLE);
                        // Recording the URL in the tag matches the success handler of the
                        // static-image path.
                        imageView.setTag(R.id.image_url_tag, url);
                        return false;
                    }
                }).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
                // The view is resized again here, with the sizes setImages computed, before this
                // second request starts.
                com.nostra13.universalimageloader.core.imageaware.ImageViewAware viewAware = new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(imageView);
                BitmapUtils.resizeImageView(viewAware.getWrappedView(), image.getWidth(), image.getHeight(), this.layoutWidth, this.layoutHeight, this.displayWidth, this.displayHeight);
                ImageLoader.getInstance().displayImage(url, viewAware, AppUtils.roundedRgbDisplayOptions(4), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The image stays invisible from the start of loading until completion,
                        // while progress updates show the loading view.
                        AppUtils.setVisibilityIfChanged(imageView, View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        AppUtils.setVisibilityIfChanged(reloadImage, View.VISIBLE);
                        reloadImage.setImageResource(R.drawable.ic_reload);
                        AppUtils.setVisibilityIfChanged(loadingImage, View.GONE);
                        AppUtils.setVisibilityIfChanged(imageView, View.INVISIBLE);
                        // A retry calls setImages, which recomputes the sizes for the current mode
                        // and starts again from the first stage.
                        reloadImage.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtils.setVisibilityIfChanged(reloadImage, View.GONE);
                                setImages(image, smallImage);
                            }
                        });
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A static image hides the GIF badge that an earlier GIF bind may have
                        // shown.
                        AppUtils.setVisibilityIfChanged(gifTag, View.GONE);
                        AppUtils.setVisibilityIfChanged(reloadImage, View.GONE);
                        AppUtils.setVisibilityIfChanged(loadingImage, View.GONE);
                        AppUtils.setVisibilityIfChanged(imageView, View.VISIBLE);
                        view.setTag(R.id.image_url_tag, imageUri);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {}
                }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String imageUri, View view, int current, int total) {
                        AppUtils.setVisibilityIfChanged(loadingImage, View.VISIBLE);
                    }
                });
        }
    }
}
