/*
 * Creates the promotion card for a feed. A recycled PromotionCardView is reused or a new one is
 * made, and the feed's promotion is set on it on each call so the shown content matches the
 * current feed.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.PromotionCardView;

public class PromotionFeedViewFactory implements FeedViewFactory {

    private Context context;

    public PromotionFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new PromotionCardView(context);
        }
        ((PromotionCardView) convertView).setPromotion(feed.getPromotion());
        return convertView;
    }
}
