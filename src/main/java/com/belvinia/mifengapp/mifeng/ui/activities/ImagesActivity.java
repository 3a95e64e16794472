/*
 * Full-screen image viewer that shows either a list of images with a starting index or a single
 * thumbnail/full-size URL pair, one swipeable page per image. Callers use the static launch
 * helpers, which pack the images or URLs into Intent extras. onCreate reads those extras and
 * builds one LoadingPhotoView per image into the shared `views` list, which the pager adapter
 * serves by position. Page changes update `currentPosition` and the "n/count" indicator, and the
 * save and open buttons use `currentPosition` to pick that page's full-size URL. initViews has to
 * run before any pages are built, because the show methods use the pager, adapter and indicator it
 * sets up.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.LoadingPhotoView;
import com.belvinia.mifengapp.mifeng.utils.SaveImageTask;

import java.util.ArrayList;
import java.util.List;

public class ImagesActivity extends BaseMimiActivity {

    private ViewPager viewPager;
    private ImagesPagerAdapter pagerAdapter;

    private ArrayList<Image> images;
    private ArrayList<Image> thumbnailImages;

    /**
     * Number of pages in list mode, used as the indicator's denominator; only showImageList sets
     * it, so it stays 0 for a single URL.
     */
    private int count = 0;
    /**
     * Page that the save and open buttons act on; only onPageSelected updates it.
     */
    private int currentPosition;
    private int startIndex;
    /**
     * Read from the "image_bitmap" extra, which none of the launch helpers here put, so launches
     * through them leave it false.
     */
    public boolean isBitmapMode;

    private String imageUrl;
    private String thumbnailUrl;
    private String imageId;
    /**
     * Chooses the mode passed to SaveImageTask: 3 when set, otherwise 0.
     */
    private boolean isAddWater;

    /**
     * Pre-built pages in pager order; the adapter attaches and detaches these same instances
     * rather than creating new views.
     */
    private List<LoadingPhotoView> views = new ArrayList<LoadingPhotoView>();
    private TextView saveView;
    private TextView openView;
    private TextView pageIndicator;

    /**
     * The context is cast to Activity, so callers have to pass an Activity; the zoom-in enter
     * animation pairs with the zoom-out exit in finish().
     */
    private static void startWithTransition(Context context, Intent intent) {
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.img_zoom_in_center, 0);
    }

    /**
     * Both lists are copied into new lists before going into the Intent. Pages pair
     * thumbnailImages[i] with images[i], so images needs at least as many entries as
     * thumbnailImages.
     */
    public static void launchWithImages(Context context, ArrayList<Image> thumbnailImages, ArrayList<Image> images, int index) {
        ArrayList<Image> tempThumbnailImages = new ArrayList<Image>();
        for (Image image : thumbnailImages) tempThumbnailImages.add(image);
        ArrayList<Image> tempImages = new ArrayList<Image>();
        for (Image image : images) tempImages.add(image);
        startWithTransition(context, createIntent(context, tempThumbnailImages, tempImages, index, false));
    }

    /**
     * No thumbnails are passed, so onCreate uses the full images as their own thumbnails.
     */
    public static void launchWithList(Context context, ArrayList<Image> images, int index) {
        ArrayList<Image> tempList = new ArrayList<Image>();
        for(Image image:images) {
            tempList.add(image);
        }
        startWithTransition(context, createIntentFromList(context, tempList, index,false));
    }

    public static void launchWithUrls(Context context, String thumbnailUrl, String imageUrl, String imageId) {
        startWithTransition(context, createUrlIntent(context, ImagesActivity.class, thumbnailUrl, imageUrl, imageId));
    }

    /**
     * The "imageId" extra is set to an empty string, so the page gets an empty id instead of null.
     */
    public static void launchWithUrlsWater(Context context, String thumbnailUrl, String imageUrl, boolean isAddWater) {
        startWithTransition(context, createWaterIntent(context, ImagesActivity.class, thumbnailUrl, imageUrl, isAddWater));
    }

    /**
     * These extra keys have to match the ones onCreate reads; a missing "index" is read back as
     * -1.
     */
    protected static Intent createIntent(Context context, ArrayList<Image> thumbnailImages, ArrayList<Image> images, int index,boolean isDel) {
        Intent intent = new Intent(context, ImagesActivity.class);
        intent.putExtra("thumbnails_images", thumbnailImages);
        intent.putExtra("images", images);
        intent.putExtra("index", index);
        intent.putExtra("isdel", isDel);
        return intent;
    }

    protected static Intent createIntentFromList(Context context, ArrayList<Image> images, int index,boolean isDel) {
        return createIntent(context, null, images, index,isDel);
    }

    protected static Intent createUrlIntent(Context context, Class<?> clazz, String thumbnailUrl, String imageUrl, String imageId) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("imageId",imageId);
        return intent;
    }

    protected static Intent createWaterIntent(Context context, Class<?> clazz, String thumbnailUrl, String imageUrl, boolean isAddWater) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra("thumbnailUrl", thumbnailUrl);
        intent.putExtra("imageUrl", imageUrl);
        intent.putExtra("isAddWater",isAddWater);
        intent.putExtra("imageId", "");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views and the adapter are set up before reading extras because showImageList and
        // showSingleImage use them.
        setContentView(getLayoutId());
        initViews();

        imageUrl = getIntent().getStringExtra("imageUrl");
        thumbnailUrl = getIntent().getStringExtra("thumbnailUrl");
        thumbnailUrl = getIntent().getStringExtra("thumbnailUrl");
        imageId = getIntent().getStringExtra("imageId");
        startIndex  = getIntent().getIntExtra("index",-1);
        images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
        thumbnailImages = (ArrayList<Image>)getIntent().getSerializableExtra("thumbnails_images");
        isAddWater = getIntent().getBooleanExtra("isAddWater",false);
        isBitmapMode = getIntent().getBooleanExtra("image_bitmap",false);

        // List mode takes precedence when both an image list and URLs are present.
        if(images != null){
            if(thumbnailImages == null) {
                thumbnailImages = images;
            }
            showImageList(thumbnailImages,images,startIndex);
        }
        else if (thumbnailUrl != null) {
            showSingleImage(thumbnailUrl, imageUrl, imageId);
        }
        // The indicator is hidden for exactly one page, for example in URL mode or with a
        // one-image list.
        if (views.size() == 1) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void showSingleImage(String thumbnailUrl, String imageUrl, String imageId) {
        // Clearing first guarantees that URL mode has exactly one page.
        views.clear();
        views.add(createPhotoView(thumbnailUrl, imageUrl,imageId));           //添加显示图片的页
        pagerAdapter.notifyDataSetChanged();
    }

    private void showImageList(ArrayList<Image> thumbnailImages, ArrayList<Image> images, int index) {
        // The page count comes from the thumbnails, and each index also reads the full images list
        // at the same position.
        this.count = thumbnailImages.size();
        if(thumbnailImages != null) {
            for (int i = 0; i < count; i++) {
                views.add(createPhotoView(thumbnailImages.get(i).getUrl(), images.get(i).getUrl(), images.get(i).getId()));      //添加显示图片的页
            }
        }
        // The indicator is 1-based: a start index of 2 with 5 images shows "3/5".
        int page = index + 1;
        pageIndicator.setText(page + "" + "/" + count);    //显示是第几页
        viewPager.setCurrentItem(index);
        pagerAdapter.notifyDataSetChanged();                     //刷新整个界面
    }


    private LoadingPhotoView createPhotoView(String thumbnailUrl, String imageUrl, String imageId) {
        LoadingPhotoView view = new LoadingPhotoView(this);
        view.setImage(thumbnailUrl, imageUrl, imageId);
        return view;
    }

    /**
     * Each item object is the page view itself, which is why isViewFromObject compares by
     * identity.
     */
    class ImagesPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // The base class returns POSITION_UNCHANGED, so notifyDataSetChanged keeps the pages
            // already attached.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // On leaving the offscreen window, the page's image is dropped and its bitmap
            // recycled, and the view is detached but stays in `views` so it can be re-added later.
            LoadingPhotoView photo = views.get(position);
            photo.photoView.setImageDrawable(null);
            photo.photoView.setImageResource(0);
            recycleImage(photo.photoView);
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LoadingPhotoView view = views.get(position);
            container.addView(view);
            // The image was cleared in destroyItem, so a returning page reloads it.
            view.reload();
            return views.get(position);
        }

        /**
         * The drawable's bitmap is recycled only when it is a BitmapDrawable whose bitmap is not
         * already recycled, and then a garbage collection is requested.
         */
        public void recycleImage(ImageView imageView) {
            if (imageView != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null && drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled())
                        bitmap.recycle();
                }
                System.gc();
            }
        }
    }

    protected void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pageIndicator = (TextView) findViewById(R.id.ids);
        openView = (TextView) findViewById(R.id.image_open);
        saveView = (TextView) findViewById(R.id.image_save);
        // Saves the full-size URL of the page currently shown.
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveImageTask task = new SaveImageTask(ImagesActivity.this,
                        isAddWater ? 3 : 0);
                task.execute(views.get(currentPosition).imageUrl);
            }
        });
        openView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hands the current page's full-size URL to whichever app handles ACTION_VIEW for
                // it.
                Uri intentUri = Uri.parse(views.get(currentPosition).imageUrl);
                Intent it = new Intent(Intent.ACTION_VIEW, intentUri);
                startActivity(it);
            }
        });
        pagerAdapter = new ImagesPagerAdapter();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                currentPosition = index;
                // For example, selecting index 0 of 4 pages shows "1/4".
                pageIndicator.setText((index + 1) + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // One page on each side stays attached; pages further away go through destroyItem and
        // reload when they come back.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
    }

    protected int getLayoutId() {
        return R.layout.activity_more_image;
    }

    @Override
    public void finish() {
        super.finish();
        // The zoom-out exit animation mirrors the zoom-in used by startWithTransition.
        overridePendingTransition(0, R.anim.img_zoom_out_center);
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.gc();
    }
}
