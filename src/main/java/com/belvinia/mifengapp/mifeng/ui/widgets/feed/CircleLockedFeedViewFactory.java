/*
 * Supplies the card view for circle-locked feeds. It reuses the given view or creates a
 * CircleLockedFeedCardView, then binds the feed's lock info to it on each call, so a recycled card
 * shows the current feed.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleLockInfo;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.CircleLockedFeedCardView;

public class CircleLockedFeedViewFactory implements FeedViewFactory {
    private Context context;
    private CircleLockInfo circleLockInfo;

    public CircleLockedFeedViewFactory(Context context) {
        this.context = context;
        this.circleLockInfo = circleLockInfo;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        // A non-null convertView must be a CircleLockedFeedCardView, or the cast below throws
        // ClassCastException.
        if (convertView == null) {
            convertView = new CircleLockedFeedCardView(context);
        }
        ((CircleLockedFeedCardView) convertView).bindInfo(feed.getCircleLockInfo());

        return convertView;
    }
}
