/*
 * Feed card that shows a promotion's content, reason, title, a round avatar and an optional image,
 * and opens the promotion's URL when tapped. setPromotion binds the fields and installs the click
 * handler. loadImage fetches the image with Universal Image Loader and records the loaded URL in
 * the image view's tag, and setPromotion reads that tag to skip reloading the same image. Interior
 * promotions open in an in-app web view, and gift boxes take a location-aware path. Other
 * promotions go to an external viewer through an ACTION_VIEW intent.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.secret;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.models.helpers.LocationHelper;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionDialog;
import com.belvinia.mifengapp.mifeng.ui.PrePermissionHelper;
import com.belvinia.mifengapp.mifeng.ui.activities.BaseMimiActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.GiftBoxWebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.PromotionWebViewActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WeixinPromotionWebViewActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import org.apache.commons.lang.BooleanUtils;

public class PromotionCardView extends FeedCard{

    private TextView contentTextView;
    private TextView sourceView;
    private ImageView imageView;
    private ImageView avatarView;
    private TextView titleView;
    /**
     * Assigned by createContentView. setPromotion puts the promotion tag and the click listener on
     * this view.
     */
    private View rootView;
    /**
     * Only loadImage's callbacks change these two views: progress updates show the loading view,
     * and a failure shows the reload view.
     */
    private View loadingView;
    private View reloadView;

    public PromotionCardView(Context context) {
        this(context, null);
    }

    public PromotionCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The lookups here expect the card layout from createContentView to be in the hierarchy by the
     * time super returns. If it is not, the fields stay null.
     */
    public PromotionCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        contentTextView = (TextView) findViewById(R.id.content);
        sourceView = (TextView) findViewById(R.id.source);
        imageView = (ImageView) findViewById(R.id.image);
        avatarView = (ImageView) findViewById(R.id.img_avatar);
        titleView = (TextView) findViewById(R.id.tv_title_name);
        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);
    }

    @Override
    protected View createContentView(Context context) {
        // attachToRoot is false, so the inflated view is returned to the caller rather than added
        // to this view here.
        rootView = LayoutInflater.from(context).inflate(R.layout.card_promotion, this, false);
        return rootView;
    }

    public void setPromotion(final Promotion promotion) {
        contentTextView.setText(promotion.getContent());
        sourceView.setText(promotion.getReason());
        titleView.setText(promotion.getTitleName());

        // The avatar is requested again on every bind. Its display options are built from 40dp,
        // which is 120px at density 3.
        ImageLoader.getInstance().displayImage(promotion.getAvatar().getUrl(), avatarView, AppUtils.roundedDisplayOptions(AppUtils.dipToPxWithMetrics(getResources().getDisplayMetrics(), 40)));

        final Image image = promotion.getImage();
        // A missing image, or an image without a URL, takes the else branch.
        if(image != null && image.getUrl() != null) {
            // The last successfully loaded URL is stored in this tag by loadImage, so rebinding
            // the same image does not reload it. The card tag and click listener below are
            // still set for the bound promotion.
            if(!TextUtils.equals(image.getUrl(), (String) imageView.getTag(R.id.image_url_tag)))
                loadImage(image.getUrl(), imageView);
        } else {
            // Cancelling keeps an earlier load from landing in this view after it is rebound to a
            // promotion that has no image. Clearing the tag makes the next bind that has an image
            // load it again.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            imageView.setImageDrawable(null);
            imageView.setTag(R.id.image_url_tag, null);
        }
        // The card tag lets code that holds the root view reach the bound promotion.
        rootView.setTag(R.id.card_tag, promotion);
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(promotion.isOpenInterior()){
                    // Gift boxes try three things in order: a cached location, a saved choice to
                    // skip location, then the permission dialog.
                    if("GIFT_BOX".equals(promotion.getPromotionType())){//openGiftBox
                        BDLocation bdLocation = AppFacade.instance().getLocationHelper().getLocation();
                        if(bdLocation != null) {// 有缓存位置， 使用缓存地址开启网页,定位权限已获取
                            // The coordinates are appended after '?', so the promotion URL is
                            // expected to carry no query of its own. For example, longitude 116.4
                            // and latitude 39.9 give <url>?lon=116.4&lat=39.9&coordtype=WGS84LL.
                            GiftBoxWebViewActivity.startWithUrl(getContext(), promotion.getUrl() + "?lon=" + bdLocation.getLongitude() + "&lat=" + bdLocation.getLatitude() + "&coordtype=WGS84LL",false);
                            return;
                        }
                        // 已忽略过获取位置权限
                        if (AppFacade.instance().getPreferencesHelper().getPublic(boolean.class, "IS_IGNORE_GIFT_LOCATION", false)) {
                            // open giftBox
                            GiftBoxWebViewActivity.startWithUrl(getContext(), promotion.getUrl(), false);
                            return;
                        }

                        // The context is cast to BaseMimiActivity to get its event bus, so this
                        // card must be hosted in that activity or the cast throws.
                        PrePermissionHelper.showLocationPermissionDialog(getContext(), R.string.gift_box_location_toast, getResources().getDisplayMetrics(), ((BaseMimiActivity)getContext()).getEventBus(), new PrePermissionDialog.Callback() {
                            @Override
                            public void onGranted() {
                                // 获取权限， 开启礼包
                                AppFacade.instance().getLocationHelper().requestLocation(new LocationHelper.OnReceiveLocation() {
                                    @Override
                                    public void onReceiveLocation(BDLocation bdLocation) {
                                        // A received location opens the box with coordinates, in
                                        // the same format as the cached case. A lost location
                                        // falls back to the bare URL, so the box opens either way.
                                        GiftBoxWebViewActivity.startWithUrl(getContext(), promotion.getUrl() + "?lon=" + bdLocation.getLongitude() + "&lat=" + bdLocation.getLatitude() + "&coordtype=WGS84LL", false);
                                    }

                                    @Override
                                    public void onLostLocation() {
                                        GiftBoxWebViewActivity.startWithUrl(getContext(), promotion.getUrl(), false);
                                    }
                                });
                            }

                            @Override
                            public void onSkipped() {
                                // 忽略定位，开启礼包，保存忽略设置
                                AppFacade.instance().getPreferencesHelper().savePublic(true, "IS_IGNORE_GIFT_LOCATION");
                                // The flag was just saved, so later taps take the saved-skip
                                // branch and do not show the dialog again.
                                GiftBoxWebViewActivity.startWithUrl(getContext(), promotion.getUrl(), false);
                            }
                        });
                    } else {
                        // isShareable may be null. BooleanUtils.isTrue treats null like false, so
                        // such promotions open in the Weixin promotion web view.
                        if(BooleanUtils.isTrue(promotion.isShareable())){
                            PromotionWebViewActivity.startWithPromotion(getContext(), promotion);
                        } else {
                            WeixinPromotionWebViewActivity.start(getContext(), promotion.getUrl());
                        }
                    }
                }else {
                    try{
                        // An external app resolves the URL. Any exception from parsing or starting
                        // the activity, such as no app being able to handle it, is caught here and
                        // does not reach the click dispatcher.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(promotion.getUrl());
                        intent.setData(content_url);
                        getContext().startActivity(intent);
                    }catch (Exception e){
                        e.toString();
                    }
                }
            }
        });
    }

    /**
     * Each attempt passes null display options. On failure the reload view appears, and clicking
     * it hides the view and calls loadImage again with the same URL and target.
     */
    private void loadImage(final String url, final ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, null, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener(){
            @Override
            public void onLoadingStarted(String imageUri, View view) {}

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                AppUtils.setVisibilityIfChanged(loadingView, GONE);
                AppUtils.setVisibilityIfChanged(reloadView, VISIBLE);
                reloadView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.setVisibilityIfChanged(reloadView, GONE);
                        loadImage(url, imageView);
                    }
                });
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                AppUtils.setVisibilityIfChanged(reloadView, GONE);
                AppUtils.setVisibilityIfChanged(loadingView, GONE);
                // Only a completed load records its URL. A failed image therefore does not match
                // the tag and is requested again on the next setPromotion.
                view.setTag(R.id.image_url_tag, imageUri);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {}
        }, new com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Progress updates only show the loading view. The completion and failure
                // callbacks hide it again.
                AppUtils.setVisibilityIfChanged(loadingView, VISIBLE);
            }
        });
    }
}
