/*
 * Holds the feed list and answers the list view's questions about it, while the drawing of each
 * row is left to a FeedViewFactory. getItemViewType decides which recycled views may be reused for
 * which rows. getView configures the chosen factory with the adapter's listeners, feed type, event
 * type and unfolded-id set before asking it for the view. removeSecret, updateSecret and
 * handleTagClick change or re-check that state and redraw only when something matched.
 */
package com.belvinia.mifengapp.mifeng.ui.apdaters.secret;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.ui.widgets.attention.MovingRecommendView;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.BiBiFeedAdapter;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.FeedViewFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.FeedViewFactoryProvider;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.MovingRecommendFeedViewFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SecretFeedViewFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SharedSmallCircleFeedViewFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SurveyCardView;
import com.belvinia.mifengapp.mifeng.ui.widgets.feed.SurveyFeedViewFactory;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.SecretCardView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The card list of every feed screen. Each feed is drawn by the factory FeedViewFactoryProvider
 * picks for it, one view type per item type. Secret ids the user unfolded are kept here and handed
 * to the factories, so an unfolded card stays open while the list lives.
 */
public class SecretCardAdapter extends BaseAdapter {

    private Context context;
    private FeedType feedType;
    /**
     * Null until setFeedType is called.
     */
    private String eventType;
    private SecretCardView.OnSecretCardClickListener cardClickListener;
    private SurveyCardView.SurveyCardClickListener surveyCardClickListener;
    private MovingRecommendView.CircleClickListener circleClickListener;
    private FeedViewFactoryProvider factoryProvider = new FeedViewFactoryProvider();
    /**
     * Never null. The list passed to setFeeds is kept as is, so removeSecret also removes from the
     * caller's list.
     */
    private List<Feed> feeds = new ArrayList<>();
    /**
     * Only grows: an id added by handleTagClick stays for the adapter's life.
     */
    private Set<String> unfoldedIds = new HashSet<>();

    public SecretCardAdapter(Context context, FeedType feedType, SecretCardView.OnSecretCardClickListener cardClickListener) {
        this.context = context;
        this.feedType = feedType;
        this.cardClickListener = cardClickListener;
    }

    public void setFeeds(List<Feed> feeds) {
        this.feeds = feeds == null ? new ArrayList<Feed>() : feeds;
        notifyDataSetChanged();
    }

    /**
     * The list's event type (a premium tab's key), written onto each secret the secret cards bind
     * and reported when the secret is opened.
     */
    public void setFeedType(String eventType) {
        this.eventType = eventType;
        notifyDataSetChanged();
    }

    public void setSurveyCardClickListener(SurveyCardView.SurveyCardClickListener surveyCardClickListener) {
        this.surveyCardClickListener = surveyCardClickListener;
    }

    public void setCircleClickListener(MovingRecommendView.CircleClickListener circleClickListener) {
        this.circleClickListener = circleClickListener;
    }

    /**
     * Unfolds the folded card of this secret (the card reports its folded placeholder's click
     * through onTagClick with the secret id).
     */
    public void handleTagClick(String secretId) {
        // add returns false for an id already present, so a repeated tap does not redraw; a null
        // id is ignored.
        if (secretId != null && unfoldedIds.add(secretId)) {
            notifyDataSetChanged();
        }
    }

    public void removeSecret(String secretId) {
        boolean removed = false;
        // Removing through the iterator avoids ConcurrentModificationException, and the loop goes
        // on, so every feed of that secret is removed, not only the first.
        for (Iterator<Feed> it = feeds.iterator(); it.hasNext(); ) {
            Feed feed = it.next();
            // Only feeds whose item is a Secret are compared; a null secretId matches nothing.
            if (feed.getFeedItem() instanceof Secret && secretId != null && secretId.equals(feed.getSecret().getId())) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            notifyDataSetChanged();
        }
    }

    /**
     * The like/dislike calls change the secret in place, so the cards of that secret are drawn
     * again.
     */
    public void updateSecret(String secretId) {
        for (Feed feed : feeds) {
            if (feed.getFeedItem() instanceof Secret && secretId != null && secretId.equals(feed.getSecret().getId())) {
                // One redraw covers every card of the secret, so the loop stops at the first
                // match; an id that is absent or null causes no redraw.
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Feed getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type per FeedItemType value; getItemViewType must return one of these ordinals or
        // IGNORE_ITEM_VIEW_TYPE.
        return Feed.FeedItemType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        Feed feed = getItem(position);
        // BIBI feeds take the BIBI type whatever their item type, so they all share recycled
        // views.
        if (feed.getFeedType() == FeedType.BIBI) {
            return Feed.FeedItemType.BIBI.ordinal();
        }
        Feed.FeedItemType itemType = feed.getFeedItemType();
        if (itemType == null) {
            // Rows without an item type are left out of recycling and never receive another row's
            // view.
            return IGNORE_ITEM_VIEW_TYPE;
        }
        // Secret surveys are drawn by the secret card as well.
        if (itemType == Feed.FeedItemType.SECRET_SURVEY) {
            return Feed.FeedItemType.SECRET.ordinal();
        }
        return itemType.ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feed feed = getItem(position);
        // The factory is configured on every call before createView, since its setters, not the
        // row, carry the adapter's current listeners and state.
        FeedViewFactory factory = factoryProvider.getFactory(context, feed);
        if (factory instanceof SecretFeedViewFactory) {
            SecretFeedViewFactory secretFactory = (SecretFeedViewFactory) factory;
            secretFactory.setCardClickListener(cardClickListener);
            secretFactory.setFeedType(feedType);
            // The set is passed on every call, so the card sees ids added since the last draw.
            secretFactory.setExcludedIds(unfoldedIds);
            secretFactory.setEventType(eventType);
        } else if (factory instanceof BiBiFeedAdapter) {
            BiBiFeedAdapter bibiFactory = (BiBiFeedAdapter) factory;
            bibiFactory.setListener(cardClickListener);
            bibiFactory.setFeedType(feedType);
            bibiFactory.setFilters(unfoldedIds);
        } else if (factory instanceof SurveyFeedViewFactory) {
            ((SurveyFeedViewFactory) factory).setSurveyCardClickListener(surveyCardClickListener);
        } else if (factory instanceof MovingRecommendFeedViewFactory) {
            ((MovingRecommendFeedViewFactory) factory).setListener(circleClickListener);
        } else if (factory instanceof SharedSmallCircleFeedViewFactory) {
            ((SharedSmallCircleFeedViewFactory) factory).setFeedType(feedType);
        }
        // convertView, when present, was made for a row of the same view type as this one.
        return factory.createView(feed, convertView, parent);
    }
}
