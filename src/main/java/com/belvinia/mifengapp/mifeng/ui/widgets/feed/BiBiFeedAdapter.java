/*
 * Builds the view for each feed item as a BiBiWithSecretCardView. It reuses the recycled view when
 * one is passed in, and on every call it sets the current click listener and then binds the feed.
 * The feed type and filter set are only stored through their setters.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.ui.widgets.bibi.BiBiWithSecretCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;

import java.util.Set;

public class BiBiFeedAdapter implements FeedViewFactory {

    private Context context;
    private SecretCardView.OnSecretCardClickListener listener;
    private FeedType feedType;
    private Set<String> filters;
    public BiBiFeedAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Feed feed, View convertView, ViewGroup parent) {
        // A non-null convertView is cast without a check, so recycled views must be ones this
        // factory created, or a ClassCastException follows.
        if (convertView == null) {
            convertView = new BiBiWithSecretCardView(context);
        }
        ((BiBiWithSecretCardView) convertView).setListener(listener);
        ((BiBiWithSecretCardView) convertView).bindFeed(feed);
        return convertView;
    }

    /**
     * The listener is applied inside createView, so a new listener reaches a view only when that
     * view is next created or rebound.
     */
    public void setListener(SecretCardView.OnSecretCardClickListener listener){
        this.listener = listener;
    }

    public void setFeedType(FeedType feedType){
        this.feedType = feedType;
    }

    public void setFilters(Set<String> filters) {
        this.filters = filters;
    }
}
