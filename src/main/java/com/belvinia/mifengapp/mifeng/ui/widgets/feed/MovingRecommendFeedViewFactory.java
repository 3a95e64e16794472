/*
 * Supplies the moving-recommend card. createView reuses or builds a MovingRecommendView, then sets
 * the stored circle click listener and binds the feed's item on each call.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.attention.MovingRecommendView;

public class MovingRecommendFeedViewFactory implements FeedViewFactory {
    private Context context;
    /**
     * Set through setListener and handed to each card in createView. While it is unset the cards
     * get null, and a change reaches recycled cards only when they are bound again.
     */
    MovingRecommendView.CircleClickListener listener;
    public MovingRecommendFeedViewFactory(Context context) {
        this.context = context;
    }

    public void setListener(MovingRecommendView.CircleClickListener listener){
        this.listener=listener;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new MovingRecommendView(context);
        }
        MovingRecommendView recommendView=((MovingRecommendView) convertView);
        recommendView.setItemClickListener(listener);
        recommendView.bindRecommend(feed.getFeedItem());
        return convertView;
    }
}
