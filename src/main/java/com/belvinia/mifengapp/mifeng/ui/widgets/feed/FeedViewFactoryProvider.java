/*
 * Picks the view factory for a feed. getFactory maps the feed's item type to a factory, creating
 * each factory the first time it is needed and keeping it in a field, so later calls for the same
 * kind get the same instance along with whatever state was set on it. Feeds whose feed type is
 * BIBI go to the BiBi factory whatever their item type. Item types without a case raise
 * UnsupportedOperationException.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.feed;

import android.content.Context;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;

public class FeedViewFactoryProvider {

    /**
     * Each field holds a lazily created factory; it stays null until getFactory first meets its
     * item type and then lives as long as this provider.
     */
    private SecretFeedViewFactory secretFactory;
    private ContactUnauthorizedFeedViewFactory contactUnauthorizedFactory;
    private SmallCircleFeedViewFactory smallCircleFactory;
    private SharedSmallCircleFeedViewFactory sharedSmallCircleFactory;
    private BuildingFeedViewFactory buildingFactory;
    private GuidanceFeedViewFactory guidanceFactory;
    private PromotionFeedViewFactory promotionFactory;
    private SurveyFeedViewFactory surveyFactory;
    private CircleLockedFeedViewFactory circleLockedFactory;
    private CircleTagsFeedViewFactory circleTagsFactory;
    private MovingRecommendFeedViewFactory movingRecommendFactory;
    private BiBiFeedAdapter bibiFactory;

    /**
     * The context is only used when a factory is first created and is ignored on later calls for
     * the same kind, so each cached factory keeps the context of the call that created it.
     */
    public FeedViewFactory getFactory(Context context, Feed feed) {
        Feed.FeedItemType feedItemType = feed.getFeedItemType();
        // The feed type check comes first and overrides the item type: a feed of type BIBI with
        // item type SECRET still gets the BiBi factory.
        if(feed.getFeedType() == FeedType.BIBI){
            feedItemType = Feed.FeedItemType.BIBI;
        }

        FeedViewFactory feedViewFactory;

        // Switching on an enum reference that is null throws NullPointerException, so a feed with
        // no item type fails here unless its feed type is BIBI.
        switch (feedItemType) {
            case SECRET: {
                if (secretFactory == null) {
                    secretFactory = new SecretFeedViewFactory(context);
                }
                feedViewFactory = secretFactory;
                break;
            }

            case CONTACT_UNAUTHORIZED: {
                if (contactUnauthorizedFactory == null) {
                    contactUnauthorizedFactory = new ContactUnauthorizedFeedViewFactory(context);
                }
                feedViewFactory = contactUnauthorizedFactory;
                break;
            }

            case SMALL_CIRCLE: {
                if (smallCircleFactory == null) {
                    smallCircleFactory = new SmallCircleFeedViewFactory(context);
                }
                feedViewFactory = smallCircleFactory;
                break;
            }

            case SHARED_SMALL_CIRCLE:{
                if (sharedSmallCircleFactory == null) {
                    sharedSmallCircleFactory = new SharedSmallCircleFeedViewFactory(context);
                }
                feedViewFactory = sharedSmallCircleFactory;
                break;
            }

            case BUILDING_FEED:
                if (buildingFactory == null) {
                    buildingFactory = new BuildingFeedViewFactory(context);
                }
                feedViewFactory = buildingFactory;
                break;

            case GUIDANCE:
                if (guidanceFactory == null) {
                    guidanceFactory = new GuidanceFeedViewFactory(context);
                }
                feedViewFactory = guidanceFactory;
                break;

            case PROMOTION:
                if (promotionFactory == null) {
                    promotionFactory = new PromotionFeedViewFactory(context);
                }
                feedViewFactory = promotionFactory;
                break;

            case SURVEY:
                if (surveyFactory == null) {
                    surveyFactory = new SurveyFeedViewFactory(context);
                }
                feedViewFactory = surveyFactory;
                break;

            // SECRET_SURVEY shares the secret factory with SECRET, so both kinds render through
            // the same SecretFeedViewFactory instance and its settings.
            case SECRET_SURVEY:
                if (secretFactory == null) {
                    secretFactory = new SecretFeedViewFactory(context);
                }
                feedViewFactory = secretFactory;
                break;

            case CIRCLE_LOCKED:
                if (circleLockedFactory == null) {
                    circleLockedFactory = new CircleLockedFeedViewFactory(context);
                }
                feedViewFactory = circleLockedFactory;
                break;

            case CIRCLE_TAG:
                if (circleTagsFactory == null) {
                    circleTagsFactory = new CircleTagsFeedViewFactory(context);
                }
                feedViewFactory = circleTagsFactory;
                break;

            case MOVING_RECOMMEND:
                if (movingRecommendFactory == null) {
                    movingRecommendFactory = new MovingRecommendFeedViewFactory(context);
                }
                feedViewFactory = movingRecommendFactory;
                break;

            // BiBiFeedAdapter is stored and returned as a FeedViewFactory, so it must implement
            // that interface.
            case BIBI:
                if (bibiFactory == null) {
                    bibiFactory = new BiBiFeedAdapter(context);
                }
                feedViewFactory = bibiFactory;
                break;
            // Reached for any item type not listed above; the message names that type.
            default:
                throw new UnsupportedOperationException("Unsupported feedItemType : " + feedItemType);
        }

        return feedViewFactory;
    }
}
