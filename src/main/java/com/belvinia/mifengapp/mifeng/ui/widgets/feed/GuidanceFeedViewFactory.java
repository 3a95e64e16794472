/*
 * Makes the guidance card for a feed. It creates a GuidanceCardView when no view is recycled and
 * binds the whole feed to it on every call, so a reused card is refreshed.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.GuidanceCardView;

public class GuidanceFeedViewFactory implements FeedViewFactory {
    private Context context;

    public GuidanceFeedViewFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new GuidanceCardView(context);
        }
        ((GuidanceCardView) convertView).bindFeed(feed);
        return convertView;
    }
}
