/*
 * Converts server feed models into client Feed entities. Every Feed first takes its feed type and
 * type id from the FeedModule passed in. It then gets an item type and an item chosen by the
 * runtime class of the server model. parseFeeds maps a server list through parseFeed. The other
 * three builders wrap an already-parsed Secret, Survey or SecretSurvey without touching any server
 * model.
 */
package com.belvinia.mifengapp.mifeng.models.parsers;

import com.belvinia.mifengapp.mifeng.models.entities.CircleTags;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedDisplayReason;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.servermodels.MobileCircleLabels;
import com.belvinia.mifengapp.servermodels.MobileFeed;
import com.belvinia.mifengapp.servermodels.MobileSecret;
import com.belvinia.mifengapp.servermodels.MobileSecretSurvey;
import com.belvinia.mifengapp.servermodels.MobileSurvey;

import java.util.ArrayList;
import java.util.List;

public class FeedParser {
    /**
     * 分析mFeeds,生成模型对象
     */
    public static List<Feed> parseFeeds(FeedModule feedModule, List<MobileFeed> mFeeds) {
        // A null input list yields an empty list rather than null, and the result holds one Feed
        // per input element in input order.
        List<Feed> feeds = new ArrayList<Feed>();
        if (mFeeds != null) {
            for (MobileFeed m : mFeeds) {
                feeds.add(parseFeed(feedModule, m));
            }
        }
        return feeds;
    }

    public static Feed parseFeed(FeedModule feedModule, MobileFeed mFeed) {
        Feed feed = new Feed();
        // The feed type must be set before the branch below, because the BIBI check reads it back.
        feed.setFeedType(feedModule.getFeedType());
        feed.setFeedTypeId(feedModule.getFeedTypeId());
        // Survey secrets are tested for inside this branch before the plain-secret path, so they
        // get SECRET_SURVEY and skip source and display reason.
        if (mFeed instanceof MobileSecret) {
            // 秘密 或者 彼此圈
            if(mFeed instanceof MobileSecretSurvey){
                // 彼此圈的心情
                MobileSecretSurvey mServedSurvey = (MobileSecretSurvey) mFeed;

                feed.setFeedItemType(Feed.FeedItemType.SECRET_SURVEY);

                feed.setFeedItem(SecretSurvey.parse(mServedSurvey));
            }else{
                // 如果不是彼此圈的心情
                MobileSecret mSecret = (MobileSecret) mFeed;

                // Whether the item type is BIBI depends on the module's feed type, not on the
                // server object.
                if (feed.getFeedType() == FeedType.BIBI) {
                    feed.setFeedItemType(Feed.FeedItemType.BIBI);
                } else {
                    feed.setFeedItemType(Feed.FeedItemType.SECRET);
                }

                feed.setFeedItem(Secret.parseSecret(mSecret));

                // Only the plain-secret path copies source and display reason, so survey,
                // secret-survey and circle-tag feeds leave them unset.
                feed.setSource(mSecret.getSource());

                feed.setFeedDisplayReason(FeedDisplayReason
                        .parseFeedDisplayReason(mSecret.getMobileFeedDisplayReason()));
            }
        } else if (mFeed instanceof MobileSurvey) {
            // 心情卡片
            MobileSurvey mSurvey = (MobileSurvey) mFeed;

            feed.setFeedItemType(Feed.FeedItemType.SURVEY);
            feed.setFeedItem(Survey.parse(mSurvey));
        } else if (mFeed instanceof MobileCircleLabels) {
            // 小组标签卡片
            MobileCircleLabels mCircleLabels = (MobileCircleLabels) mFeed;

            feed.setFeedItemType(Feed.FeedItemType.CIRCLE_TAG);
            feed.setFeedItem(CircleTags.parse(mCircleLabels));
        }
        // An unrecognised server type still returns a Feed, with only its type and type id set and
        // no item.
        return feed;
    }

    /**
     * Unlike parseFeed, this always uses the SECRET item type, even when the module's feed type is
     * BIBI. It copies source and display reason from the already-parsed Secret.
     */
    public static Feed parseSecret(FeedModule feedModule, Secret secret) {
        Feed feed = new Feed();
        feed.setFeedType(feedModule.getFeedType());
        feed.setFeedTypeId(feedModule.getFeedTypeId());

        feed.setFeedItemType(Feed.FeedItemType.SECRET);

        feed.setFeedItem(secret);
        feed.setSource(secret.getSource());
        feed.setFeedDisplayReason(secret.getFeedDisplayReason());
        return feed;
    }

    /**
     * Wraps an already-parsed Survey, leaving source and display reason unset.
     */
    public static Feed parse(FeedModule feedModule, Survey survey) {
        Feed feed = new Feed();
        feed.setFeedType(feedModule.getFeedType());
        feed.setFeedTypeId(feedModule.getFeedTypeId());

        feed.setFeedItemType(Feed.FeedItemType.SURVEY);

        feed.setFeedItem(survey);
        return feed;
    }

    /**
     * Matches the secret-survey path of parseFeed, but takes an already-parsed SecretSurvey.
     */
    public static Feed parseSecretSurvey(FeedModule feedModule, SecretSurvey secretSurvey) {
        Feed feed = new Feed();
        feed.setFeedType(feedModule.getFeedType());
        feed.setFeedTypeId(feedModule.getFeedTypeId());

        feed.setFeedItemType(Feed.FeedItemType.SECRET_SURVEY);

        feed.setFeedItem(secretSurvey);
        return feed;
    }
}
