/*
 * Turns a page of feeds into the list the screen shows. It keeps only storable item types, then
 * places guidance, promotion and special cards into gaps between two adjacent SECRET items, drops
 * a recommend card at its requested index, and finally assigns card background colours.
 * getGuidanceAndPromotionFeeds and getSpecialFeeds build the extra cards from the FeedModule
 * before rebuildFeeds mutates the filtered list in place. Colouring runs after every insertion, so
 * the alternation follows the final order. updateFeedModule separately stamps time bounds on the
 * module and hands the module and its feeds to storage.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.ItemGuidance;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Promotion;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Recommend;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;
import java.util.List;

public class FeedUtils {
    /**
     * 整理Feed数据
     */
    public static List<Feed> organizeFeeds(List<Feed> feeds, FeedModule feedModule) {
        // Only types accepted by isCanSaveDb survive; any other incoming item is discarded here
        // and never reaches the result.
        final List<Feed> finalFeeds = new ArrayList<>();
        for (Feed feed : feeds) {
            if (isCanSaveDb(feed)) {
                finalFeeds.add(feed);
            }
        }

        SparseArray<Feed> guidanceAndPromotionFeeds = getGuidanceAndPromotionFeeds(feedModule);

        // Receives the filtered list before any insertion, so a page left empty by filtering takes
        // the empty branch of getSpecialFeeds.
        List<Feed> specialFeeds = getSpecialFeeds(finalFeeds, feedModule);

        // Inserts into finalFeeds in place; cards that find no usable slot before the end of the
        // list are left out.
        rebuildFeeds(finalFeeds, guidanceAndPromotionFeeds, specialFeeds);

        Recommend recommend = feedModule.getHomeExtra().getRecommend();
        if (recommend != null) {
            List<MobileCircle> recommendCircles = recommend.getRecommendCircles();
            int recommendPosition = recommend.getRecommendPosition();

            if (!AppUtils.isNullOrEmpty(recommendCircles)  && recommendPosition >= 0) {
                Feed recommendFeed = new Feed(
                        feedModule.getFeedType(),
                        feedModule.getFeedTypeId(),
                        Feed.FeedItemType.MOVING_RECOMMEND,
                        recommend,
                        null);
                // Clamping to size keeps add from throwing: position 20 on a 12-item list appends
                // at index 12. The position counts the banners and special cards already inserted.
                finalFeeds.add(Math.min(finalFeeds.size(), recommendPosition), recommendFeed);
            }
        }

        // Runs after all insertions so the default/colourful alternation is computed over the
        // final order of content cards.
        SecretUtils.setSecretBgColor(finalFeeds);

        if (feedModule.getFeedType() == FeedType.ALL) {
            feedModule.getHomeExtra().updateMaskGuidanceIndexer(finalFeeds);
        }

        return finalFeeds;
    }

    /**
     * 找出不需要对齐的秘密的位置，插入Banner和SpecialFeed
     *
     * @param feeds                    需要对齐的Feed
     * @param guidanceAndPromotionFeeds Banner
     * @param specialFeeds             其他特殊的Feed
     */
    private static void rebuildFeeds(List<Feed> feeds,
                                     SparseArray<Feed> guidanceAndPromotionFeeds,
                                     List<Feed> specialFeeds) {
        //没有秘密且只有一个特殊Feed时直接加入
        if (feeds.isEmpty() && specialFeeds.size() == 1) {
            // With zero or several special cards and no feeds, the else branch runs instead but
            // inserts nothing, because fi starts at 1, past the end of an empty list.
            feeds.add(specialFeeds.get(0));
        } else {
            // bi and si point at the next banner and the next special card; fi is the candidate
            // insert index, starting at 1 because a slot needs a feed before it.
            int bi = 0, si = 0, fi = 1;

            // First pass, while both kinds remain, chooses per usable slot between the next banner
            // and the next special card; it stops when either runs out or fi reaches the end.
            while (bi < guidanceAndPromotionFeeds.size() && si < specialFeeds.size() && fi < feeds.size()) {
                // Indexes not flanked by two SECRET items are stepped over one at a time.
                if (!canInsertNonSecretFeed(feeds, fi)) {
                    fi++;
                    continue;
                }

                final int banIdx = guidanceAndPromotionFeeds.keyAt(bi);
                Feed ban = guidanceAndPromotionFeeds.get(banIdx);

                final Feed special = specialFeeds.get(si);
                // A guidance is taken only when its key is within one of the slot and no greater
                // than (si+1)*2; a promotion takes any usable slot. E.g. si=0, fi=1: key 2 gives
                // 2<=2 and |2-1|=1, so the banner goes in at 1; with key 5 the test fails and the
                // special card goes in instead.
                if ((banIdx <= (si + 1) * 2 && Math.abs(banIdx - fi) < 2) ||
                        ban.getFeedItemType() == Feed.FeedItemType.PROMOTION) {
                    feeds.add(fi, ban);
                    bi++;
                    // Stepping by two skips the SECRET that now follows the inserted card, so the
                    // next check tests that SECRET and the one after it.
                    fi += 2;
                } else {
                    feeds.add(fi, special);
                    si++;
                    fi += 2;
                }
            }

            // Only banners remain. Each one waits until the slot is within one of its key, or goes
            // in at once if the slot has already passed it, and the slot advances by two whether
            // or not it was used.
            while (bi < guidanceAndPromotionFeeds.size() && fi < feeds.size()) {
                if (!canInsertNonSecretFeed(feeds, fi)) {
                    fi++;
                    continue;
                }
                final int banIdx = guidanceAndPromotionFeeds.keyAt(bi);
                Feed ban = guidanceAndPromotionFeeds.get(banIdx);
                // E.g. key 6 with fi=3 gives 3, so nothing is inserted and fi becomes 5; then
                // 6-5=1 and the banner goes in at index 5.
                if (banIdx - fi < 2) {
                    feeds.add(fi, ban);
                    bi++;
                }
                fi += 2;
            }

            // Last pass places any special cards left after the banners, one per usable slot, in
            // list order.
            for (; si < specialFeeds.size() && fi < feeds.size(); si++) {
                if (!canInsertNonSecretFeed(feeds, fi)) {
                    fi++;
                    // Cancels the loop's si++ so the same special card is tried at the next index.
                    si--;
                    continue;
                }
                final Feed special = specialFeeds.get(si);
                feeds.add(fi, special);
                fi += 2;
            }
        }
    }

    /**
     * 是否可以插入秘密以外的Feed
     */
    private static boolean canInsertNonSecretFeed(List<Feed> feeds, int fi) {
        boolean canInsert = false;
        // Indexes outside 1..size-1 return false, so callers can probe at or past the end without
        // their own bounds check.
        if (fi >= 1 && fi < feeds.size()) {
            Feed feed = feeds.get(fi);
            Feed preFeed = feeds.get(fi - 1);
            // At insertion time both neighbours of an inserted card are therefore SECRET items.
            canInsert = feed.getFeedItemType() == Feed.FeedItemType.SECRET
                    && preFeed.getFeedItemType() == Feed.FeedItemType.SECRET;
        }
        return canInsert;
    }

    public static boolean isCanSaveDb(Feed feed) {
        // Accepted types are SECRET, POLL, SURVEY, SECRET_SURVEY and CIRCLE_TAG; organizeFeeds
        // uses this as its filter, so a type added here also enters the displayed list.
        return feed.getFeedItemType() == Feed.FeedItemType.SECRET ||
                feed.getFeedItemType() == Feed.FeedItemType.POLL ||
                feed.getFeedItemType() == Feed.FeedItemType.SURVEY ||
                feed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY ||
                feed.getFeedItemType() == Feed.FeedItemType.CIRCLE_TAG;
    }

    /**
     * 获取门槛引导和广告
     * @return key是展示位置
     */
    private static SparseArray<Feed> getGuidanceAndPromotionFeeds(FeedModule feedModule) {
        FeedModule.HomeExtra homeExtra = feedModule.getHomeExtra();

        final int promotionNum = homeExtra.getPromotions().size();
        final int guidanceNum = homeExtra.getGuidances().size();

        // SparseArray keeps keys sorted, so rebuildFeeds, reading by keyAt, sees banners in
        // ascending display position.
        final SparseArray<Feed> guidanceAndPromotionFeeds = new SparseArray<>(promotionNum + guidanceNum);

        int pIdx = 0, gIdx = 0;
        // Merges the two lists by comparing their current heads; on equal positions the promotion
        // is taken first because the guidance branch needs a strictly smaller value. E.g. guidance
        // 4 and promotion 4: the promotion gets key 4, then the guidance finds 4 taken and moves
        // to 5.
        while (pIdx < promotionNum && gIdx < guidanceNum) {
            ItemGuidance itemGuidance = homeExtra.getGuidances().get(gIdx);
            int gBanPos = itemGuidance.getDisplayPosition();

            Promotion promotion = homeExtra.getPromotions().get(pIdx);
            int pBanPos = promotion.getDisplayPosition();

            if (gBanPos < pBanPos) {
                //如果已经包含了这个位置，就将其移动到后面一个
                if (guidanceAndPromotionFeeds.indexOfKey(gBanPos) >= 0) {
                    // The shifted position is written back onto the ItemGuidance itself, so the
                    // object held by HomeExtra keeps the new value.
                    itemGuidance.setDisplayPosition(gBanPos + 1);
                }
                guidanceAndPromotionFeeds.append(itemGuidance.getDisplayPosition(), new Feed(
                                feedModule.getFeedType(),
                                feedModule.getFeedTypeId(),
                                Feed.FeedItemType.GUIDANCE,
                                itemGuidance,
                                null)
                );
                gIdx++;
            } else {
                //如果已经包含了这个位置，就将其移动到后面一个
                if (guidanceAndPromotionFeeds.indexOfKey(pBanPos) >= 0) {
                    promotion.setDisplayPosition(pBanPos + 1);
                }
                guidanceAndPromotionFeeds.append(promotion.getDisplayPosition(), new Feed(
                                feedModule.getFeedType(),
                                feedModule.getFeedTypeId(),
                                Feed.FeedItemType.PROMOTION,
                                promotion,
                                null)
                );
                pIdx++;
            }
        }

        // Once one list is used up, the rest of the other is added with the same one-step shift
        // for an occupied position.
        if (gIdx == guidanceNum) {
            while (pIdx < promotionNum) {
                Promotion promotion = homeExtra.getPromotions().get(pIdx);
                int pBanPos = promotion.getDisplayPosition();
                //如果已经包含了这个位置，就将其移动到后面一个
                if (guidanceAndPromotionFeeds.indexOfKey(pBanPos) >= 0) {
                    promotion.setDisplayPosition(pBanPos + 1);
                }
                guidanceAndPromotionFeeds.append(promotion.getDisplayPosition(), new Feed(
                        feedModule.getFeedType(),
                        feedModule.getFeedTypeId(),
                        Feed.FeedItemType.PROMOTION,
                        promotion,
                        null)
                );
                pIdx++;
            }
        } else {
            while (gIdx < guidanceNum) {
                ItemGuidance itemGuidance = homeExtra.getGuidances().get(gIdx);
                int gBanPos = itemGuidance.getDisplayPosition();
                //如果已经包含了这个位置，就将其移动到后面一个
                if (guidanceAndPromotionFeeds.indexOfKey(gBanPos) >= 0) {
                    itemGuidance.setDisplayPosition(gBanPos + 1);
                }
                guidanceAndPromotionFeeds.append(itemGuidance.getDisplayPosition(), new Feed(
                                feedModule.getFeedType(),
                                feedModule.getFeedTypeId(),
                                Feed.FeedItemType.GUIDANCE,
                                itemGuidance,
                                null)
                );
                gIdx++;
            }
        }
        return guidanceAndPromotionFeeds;
    }

    /**
     * 获取其他Special Feed
     * 小圈子卡片、构建中卡片
     */
    private static List<Feed> getSpecialFeeds(List<Feed> feeds, FeedModule feedModule) {
        final List<Feed> specialFeeds = new ArrayList<>();
        // MY_SECRET feeds get no special cards at all.
        if (feedModule.getFeedType() != FeedType.MY_SECRET) {
            final FeedModule.CircleLockExtra circleLockExtra = feedModule.getCircleLockExtra();
            final FeedModule.HomeExtra homeExtra = feedModule.getHomeExtra();
            //没有可保存的Feed
            if (AppUtils.isNullOrEmpty(feeds)) {
                if (circleLockExtra.getCircleLockInfo() != null) {
                    specialFeeds.add(new Feed(
                            feedModule.getFeedType(),
                            feedModule.getFeedTypeId(),
                            Feed.FeedItemType.CIRCLE_LOCKED,
                            circleLockExtra.getCircleLockInfo(),
                            null));
                } else if (homeExtra.getSmallCircle() && homeExtra.getNumHides().intValue() != 0) {
                    // The small-circle card needs a FRIEND feed, the small-circle flag and a
                    // non-zero hide count; for other feed types this branch yields nothing.
                    if (feedModule.getFeedType() == FeedType.FRIEND) {
                        specialFeeds.add(new Feed(
                                feedModule.getFeedType(),
                                feedModule.getFeedTypeId(),
                                Feed.FeedItemType.SMALL_CIRCLE,
                                homeExtra.getNumHides(),
                                null));
                    }
                }
            } else {
                // Building, contact-authorisation and small-circle cards are exclusive, first
                // match wins; the circle-lock and share cards below are added independently, so up
                // to three cards result, inserted in this order.
                if (homeExtra.getBuildingFeed()) {
                    specialFeeds.add(new Feed(
                            feedModule.getFeedType(),
                            feedModule.getFeedTypeId(),
                            Feed.FeedItemType.BUILDING_FEED,
                            null,
                            null));
                } else if (homeExtra.getContactAuthorizationState() != 0) {
                    // The non-zero authorisation state itself becomes the card's payload.
                    specialFeeds.add(new Feed(
                            feedModule.getFeedType(),
                            feedModule.getFeedTypeId(),
                            Feed.FeedItemType.CONTACT_UNAUTHORIZED,
                            homeExtra.getContactAuthorizationState(),
                            null));
                } else if (homeExtra.getSmallCircle() && homeExtra.getNumHides().intValue() != 0) {
                    if (feedModule.getFeedType() == FeedType.FRIEND) {
                        specialFeeds.add(new Feed(
                                feedModule.getFeedType(),
                                feedModule.getFeedTypeId(),
                                Feed.FeedItemType.SMALL_CIRCLE,
                                homeExtra.getNumHides(),
                                null));
                    }
                }
                if (circleLockExtra.getCircleLockInfo() != null) {
                    specialFeeds.add(new Feed(
                            feedModule.getFeedType(),
                            feedModule.getFeedTypeId(),
                            Feed.FeedItemType.CIRCLE_LOCKED,
                            circleLockExtra.getCircleLockInfo(),
                            null));
                }

                if (homeExtra.isShowShareSmallCard()) {
                    // The payload is the friends count read from common storage when the list is
                    // built.
                    specialFeeds.add(new Feed(
                            feedModule.getFeedType(),
                            feedModule.getFeedTypeId(),
                            Feed.FeedItemType.SHARED_SMALL_CIRCLE,
                            AppFacade.instance().getCommonStorage().getFriendsCount(),
                            null));
                }

            }
        }

        return specialFeeds;
    }

    /**
     * LOAD_MORE moves only minTime, REFRESH only maxTime plus the timestamp, RELOAD both; a null
     * bound keeps the module's current value. The module is saved before its feeds, both through
     * AppFacade storages.
     */
    public static void updateFeedModule(
            final FeedEvent feedEvent,
            final FeedModule newFeedModule,
            final List<Feed> feeds,
            final Long feedMinTime, final Long feedMaxTime) {
        //更新时间戳
        if (feedEvent == FeedEvent.LOAD_MORE || feedEvent == FeedEvent.RELOAD) {
            newFeedModule.setMinTime(feedMinTime != null? feedMinTime.longValue():
                    newFeedModule.getMinTime());
        }
        if (feedEvent == FeedEvent.REFRESH || feedEvent == FeedEvent.RELOAD) {
            newFeedModule.setMaxTime(feedMaxTime != null? feedMaxTime.longValue():
                            newFeedModule.getMaxTime());
            // Records the wall-clock time of this refresh or reload, not a time taken from the
            // feeds.
            newFeedModule.setTimestamp(System.currentTimeMillis());
        }

        AppFacade appFacade = AppFacade.instance();
        appFacade.getFeedModuleStorage().updateFeedModule(newFeedModule);
        appFacade.getFeedStorage().updateFeedsByFeedEvent(newFeedModule, feeds, feedEvent);
    }
}
