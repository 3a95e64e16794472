/*
 * Wraps an auto-playing Banner of BibiBanners entries. setData hands the list to the banner
 * together with a loader. The loader draws each image with rounded corners and, for entries with a
 * URL, routes taps either to a bibi detail screen or to an in-app web view. start runs last, after
 * the images and loader are set.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.bibi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.bibi.BibiBanners;
import com.belvinia.mifengapp.mifeng.ui.activities.bibi.BibiDetailActivity;
import com.belvinia.mifengapp.mifeng.ui.activities.webview.WebViewActivity;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.EventReporter;
import com.belvinia.mifengapp.mifeng.utils.analy.AnalyticsEventBuilder;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoader;

import java.util.List;

public class BibiBannerView extends LinearLayout {

  private Banner banner;

  public BibiBannerView(Context context,AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public BibiBannerView(Context context) {
    super(context);
    initView();
  }


  private void initView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.bannerx, this);
    banner=(Banner)view.findViewById(R.id.bannerId);
    banner.isAutoPlay(true);
  }

  /**
   * Each element must be a BibiBanners, since the loader casts every path to it.
   */
  public void setData(List data) {
    banner.setImages(data);
    //设置图片加载器
    banner.setImageLoader(new ImageLoader() {

      @Override
      public void displayImage(Context context, Object path, View imageView) {
        displayBannerImage(context,path, (ImageView) imageView);
      }

      public void displayBannerImage(final Context context,Object path, ImageView imageView) {
        final BibiBanners bibiBanner = (BibiBanners) path;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The corner radius reuses the chat_notice_count_size dimension.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
            .displayImage(bibiBanner.getImage().getUrl(), imageView, AppUtils.roundedDisplayOptions(getResources().getDimensionPixelSize(R.dimen.chat_notice_count_size)));
        // Entries with an empty URL get no click listener.
        if (!TextUtils.isEmpty(bibiBanner.getUrl())) {
          imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
              Uri uri = Uri.parse(bibiBanner.getUrl());
              if ("mifeng".equals(uri.getScheme())) {
                if ("bibi".equals(uri.getHost())) {
                  String tid = uri.getQueryParameter("bid");
                  if (!TextUtils.isEmpty(tid)) {
                    Intent i = new Intent(context, BibiDetailActivity.class);
                    i.putExtra("bibiId", tid);
                    context.startActivity(i);
                    // Only reward entries report the analytics event, and only after the detail
                    // screen has been started.
                    if(bibiBanner.isRewardEnable()) {
                      //大奖banner点击
                      EventReporter.reportAnalysisEvent(AnalyticsEventBuilder.createViewSecretEvent("", EventReporter.TrackingEvent.BIBI_BANNER.toString(), tid));
                    }
                  }
                }
              } else {
                WebViewActivity.startWithUrl(context, bibiBanner.getUrl(), false);
              }
            }
          });
        }
      }
    });
    banner.start();
  }
}
