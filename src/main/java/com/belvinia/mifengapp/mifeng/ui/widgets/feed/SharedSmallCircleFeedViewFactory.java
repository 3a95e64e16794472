/*
 * Provides the shared small-circle card. A recycled SharedSmallCircleCardView is reused or one is
 * created, and each call passes it the feed's friends count together with the feed type stored
 * through setFeedType.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SharedSmallCircleCardView;

public class SharedSmallCircleFeedViewFactory implements FeedViewFactory {
    private Context context;

    /**
     * Stays null until setFeedType is called; createView passes it on as is, so in that case the
     * card receives null.
     */
    private FeedType feedType;

    public SharedSmallCircleFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SharedSmallCircleCardView(context);
        }
        ((SharedSmallCircleCardView) convertView).setShareCount(feed.getFriendsCount(), feedType);

        return convertView;
    }

    public void setFeedType(FeedType feedType) {
        this.feedType = feedType;
    }
}
