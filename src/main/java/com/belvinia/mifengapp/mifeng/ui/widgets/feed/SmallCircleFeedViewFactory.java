/*
 * Creates the small-circle card for a feed. It reuses a recycled SmallCircleCardView or makes a
 * new one, then sets the circle count from the feed's hide count on each call so reused cards show
 * current numbers.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SmallCircleCardView;

public class SmallCircleFeedViewFactory implements FeedViewFactory {
    private Context context;

    public SmallCircleFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SmallCircleCardView(context);
        }
        ((SmallCircleCardView) convertView).setCircleCount(feed.getNumHides());

        return convertView;
    }
}
