/*
 * WebView screen for a promotion, whose page address and share data both come from one Promotion
 * object. The object comes from the serialized promotion extra when that is present. Otherwise it
 * is built from query parameters of the intent's data URI. It is cached, so getUrl and the share
 * menu use the same instance. The share menu item hands it to the promotion share dialog.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.Image;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.ui.widgets.actionbar.MimiMenuItem;
import com.belvinia.mifengapp.mifeng.ui.widgets.share.ShareDialogHelper;

/**
 * 活动相关的WebView页面
 */
public class PromotionWebViewActivity extends BaseWebViewActivity {
    
    private static final String MENU_KEY_SHARE_PROMOTION = "menuSharePromotion";
    
    private Promotion promotion;
    private ShareDialogHelper shareHelper;
    
    @Override
    protected String getUrl() {
        // Launching needs either a promotion extra or a data URI, because promotion is read
        // unconditionally at the end.
        if (promotion == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null && bundle.containsKey("promotion")) {
                promotion = (Promotion) bundle.getSerializable("promotion");
            } else if (getIntent().getData() != null) {
                String url = getIntent().getData().getQueryParameter("url");
                String shareImg = getIntent().getData().getQueryParameter("shareImg");
                String shareContent = getIntent().getData().getQueryParameter("shareContent");
                String sharePath = getIntent().getData().getQueryParameter("sharePath");
                String promationType = getIntent().getData().getQueryParameter("promationType");
                String titleName = getIntent().getData().getQueryParameter("titleName");
                // Only url, share image, share content, share path, promation type and title come
                // from the link. The remaining arguments are empty strings, null, -1 or true, and
                // the share image is given as 200 by 200.
                promotion = new Promotion("", "", shareContent, null, new Image(shareImg, 200, 200), "", -1, url, true, sharePath, true, null, promationType,
                        titleName);
            }
        }
        
        return promotion.getUrl();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        setActionBarMenuTitle(MENU_KEY_SHARE_PROMOTION, R.drawable.ic_action_share, R.string.action_share_promotion);
        
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onMenuItemClick(final MimiMenuItem menuItem) {
        if (MENU_KEY_SHARE_PROMOTION.equals(menuItem.getKey())) {
            // promotion is already set here because getUrl ran during onCreate.
            getChooserDialog().sharePromotion(promotion);
        }
    }
    
    /**
     * 创建Promotion启动的Activity
     * 
     * @param context
     *            Context
     * @param promotion
     *            Promotion
     */
    public static void startWithPromotion(Context context, Promotion promotion) {
        // The Promotion is passed as a serializable extra that getUrl reads back under the same
        // key.
        Intent intent = new Intent(context, PromotionWebViewActivity.class);
        intent.putExtra("promotion", promotion);
        context.startActivity(intent);
    }
    
    /**
     * Share helper created on first use and kept for later clicks.
     */
    private ShareDialogHelper getChooserDialog() {
        
        if (shareHelper == null) {
            shareHelper = new ShareDialogHelper(this, getResources().getDisplayMetrics(), eventBus);
        }
        
        return shareHelper;
    }
}
