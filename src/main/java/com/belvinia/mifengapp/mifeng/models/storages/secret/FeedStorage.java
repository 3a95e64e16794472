/*
 * Keeps one sorted feed list per page in memory and keeps it in step with the feed table and with
 * the stores of the items that feeds carry. Each list is loaded lazily from FeedDao and reordered
 * by FeedUtils.organizeFeeds. Server results enter through updateFeedsByFeedEvent, which stamps
 * order times and then replaces, prepends or appends. Each of those paths saves the carried
 * secrets, surveys and circles, resorts the cached list, writes the feed rows and sends a
 * BATCH_UPDATE for the page. SecretStorage calls onSecretDelete and onSecretBlock. Callers get the
 * same cached list objects that later calls change in place.
 */
package com.belvinia.mifengapp.mifeng.models.storages.secret;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.FeedUtils;
import com.belvinia.mifengapp.mifeng.models.SecretUtils;
import com.belvinia.mifengapp.mifeng.models.dao.secret.FeedDao;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.ScopedUser;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.survey.SecretSurvey;
import com.belvinia.mifengapp.mifeng.models.entities.survey.Survey;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FeedStorage extends BaseStorage {

    private FeedDao feedDao;
    /**
     * Maps a page id to that page's feed list. Once an entry exists, its list object is kept and
     * only its contents change, so lists already handed out by getFeeds stay current.
     */
    private Map<String, List<Feed>> mapFeeds;
    /**
     * Holds ScopedUser values by string key and is exposed through getIsTrueName and
     * setUserChange. Nothing else in this class reads or writes it.
     */
    private Map<String, ScopedUser> userChange;

    public FeedStorage(SQLiteDatabase db) {
        feedDao = new FeedDao(db);
        mapFeeds = new HashMap<>();
        userChange = new HashMap<>();
    }


    public Map<String, ScopedUser> getIsTrueName() {
        return userChange;
    }

    public void setUserChange(Map<String, ScopedUser> userChange) {
        this.userChange = userChange;
    }

    /**
     * 更新Feeds未授权排序
     * @param feedModule
     * @param contactPermissionState
     */
    public void updateUnauthorizedFeed(FeedModule feedModule, int contactPermissionState) {
        // The state is stored in the module before the resort, because the module is what the
        // resort receives. Unlike updateFeeds, this sends no change notification.
        feedModule.getHomeExtra().setContactAuthorizationState(contactPermissionState);
        List<Feed> feeds = getFeeds(feedModule);
        resortFeeds(feedModule, feeds);
    }

    /**
     * 排序刷新Feeds
     * @param feedModule
     */
    public void updateFeeds(FeedModule feedModule) {
        List<Feed> feeds = getFeeds(feedModule);
        resortFeeds(feedModule, feeds);
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }


    public List<Feed> getFeeds(FeedModule feedModule) {
        String pageId = feedModule.getPageId();
        // On the first call for a page, the rows are read from FeedDao by feed type and type id,
        // sorted and cached. Later calls return the cached list without reading the database
        // again.
        if (!mapFeeds.containsKey(feedModule.getPageId())) {
            List<Feed> feeds = feedDao.getFeeds(feedModule.getFeedType(), feedModule.getFeedTypeId());
            resortFeeds(feedModule, feeds);
            mapFeeds.put(pageId, feeds);
        }

        return mapFeeds.get(pageId);
    }

    public void clearAll() {
        feedDao.clearAll();
    }

    public int getSmallCircleFeedItemPosition(FeedModule feedModule) {
        // Returns the index of the first SMALL_CIRCLE item in the sorted page list. It returns -1
        // when there is none or the list is empty.
        int position = -1;
        List<Feed> feeds = getFeeds(feedModule);
        for (int index = 0; index < feeds.size(); index++) {
            if (feeds.get(index).getFeedItemType() == Feed.FeedItemType.SMALL_CIRCLE) {
                position = index;
                break;
            }
        }
        return position;
    }

    public List<Feed> getFeedsByOrderTime(String pageId, long orderTime) {
        return null;
    }

    public void clearFeeds(FeedModule feedModule) {
        feedDao.deleteByPageId(feedModule.getFeedType(), feedModule.getFeedTypeId());
        // The cached list is emptied rather than removed from the map, so a later getFeeds does
        // not reload the page from the database.
        List<Feed> feeds = mapFeeds.get(feedModule.getPageId());
        if (feeds != null) feeds.clear();
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }


    public void updateFeedsByFeedEvent(FeedModule feedModule, List<Feed> feeds, FeedEvent feedEvent) {

        // Order times count down from one start value, so the new feeds keep their received order.
        // For example, on LOAD_MORE with the last cached feed at 5000, three new feeds get 5000,
        // 4999 and 4998. In all other cases, including an empty cache, the start is the current
        // time.
        long timestamp = System.currentTimeMillis();
        if (feedEvent == FeedEvent.LOAD_MORE) {
            List<Feed> existedFeeds = getFeeds(feedModule);
            if (!AppUtils.isNullOrEmpty(existedFeeds)) {
                timestamp = existedFeeds.get(existedFeeds.size() - 1).getOrderTime();
            }
        }

        for (Feed feed : feeds) {
            feed.setOrderTime(timestamp--);
        }

        // 清空之前的数据
        if (feedEvent == FeedEvent.RELOAD) {
            feedModule.setTimestamp(System.currentTimeMillis());
            replaceFeeds(feedModule, feeds);
        } else if (feedEvent == FeedEvent.REFRESH) {
            feedModule.setTimestamp(System.currentTimeMillis());
            insertFrontFeeds(feedModule, feeds);
        } else {
            // LOAD_MORE and any other event append. Only RELOAD and REFRESH reset the module
            // timestamp.
            appendFeeds(feedModule, feeds);
        }
    }


    private void replaceFeeds(FeedModule feedModule, List<Feed> feeds) {

        List<Feed> currentFeeds = getFeeds(feedModule);
        // The identity check covers a caller passing in the cached list itself, which clear()
        // would empty before addAll could copy it.
        if (currentFeeds != feeds) {
            currentFeeds.clear();
            currentFeeds.addAll(feeds);
        }

        saveFeedsToDB(feeds);
        resortFeeds(feedModule, currentFeeds);

        // The page's old rows are deleted only after the carried items are saved. The new feed
        // rows are then written in their place.
        feedDao.deleteByPageId(feedModule.getFeedType(), feedModule.getFeedTypeId());
        feedDao.updateFeeds(feeds);
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }

    private void insertFrontFeeds(FeedModule feedModule, List<Feed> feeds) {

        List<Feed> currentFeeds = getFeeds(feedModule);

        if (currentFeeds != feeds) {

            // Drop new feeds whose extra matches that of an existing secret feed
            for (Feed curfeed : currentFeeds) {
                if (curfeed.getFeedItemType() == Feed.FeedItemType.SECRET ||
                        curfeed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY) {

                    for (Iterator<Feed> iterator = feeds.iterator(); iterator.hasNext();) {
                        Feed feed = iterator.next();
                        if (StringUtils.equals(feed.getExtra(), curfeed.getExtra())) {
                            iterator.remove();
                        }
                    }
                }
            }
            // The removal above works on the caller's list, so dropped feeds are also skipped by
            // saveFeedsToDB and the DAO write below. New feeds go before the old ones, and the
            // resort then sets the final order.
            currentFeeds.addAll(0, feeds);
        }

        saveFeedsToDB(feeds);
        resortFeeds(feedModule, currentFeeds);

        feedDao.updateFeeds(feeds);
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }

    private void appendFeeds(FeedModule feedModule, List<Feed> feeds) {

        List<Feed> currentFeeds = getFeeds(feedModule);
        if (currentFeeds != feeds) {
            // Unlike insertFrontFeeds, appending makes no duplicate check.
            currentFeeds.addAll(feeds);
        }

        saveFeedsToDB(feeds);
        resortFeeds(feedModule, getFeeds(feedModule));

        feedDao.updateFeeds(feeds);
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }

    private void resortFeeds(FeedModule feedModule, List<Feed> feeds) {
        // The given list is cleared and refilled instead of replaced, so the list object cached in
        // mapFeeds keeps its identity.
        List<Feed> resort = FeedUtils.organizeFeeds(feeds, feedModule);
        feeds.clear();
        feeds.addAll(resort);

    }

    public void deleteFeed(FeedModule feedModule, Feed feed) {
        List<Feed> feeds = getFeeds(feedModule);
        // Only the first element equal to feed is removed from the cached list.
        feeds.remove(feed);
        feedDao.delete(feed);
        notifyDataChanged(ChangeType.BATCH_UPDATE, feedModule.getPageId());
    }

    public void onSecretDelete(String secretId) {

        List<String> upChangePageId = new ArrayList<>();

        // Within each cached page, only the first matching feed is removed. The break also ends
        // iteration right after SecretUtils.setSecretBgColor has changed the list. Pages never
        // loaded into mapFeeds are cleaned only by the DAO call below.
        for (String pageId : mapFeeds.keySet()) {
            List<Feed> feeds = mapFeeds.get(pageId);
            Iterator<Feed> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                Feed feed = iterator.next();
                if ((feed.getFeedItemType() == Feed.FeedItemType.SECRET ||
                        feed.getFeedItemType() == Feed.FeedItemType.SECRET_SURVEY)
                        && StringUtils.equals(feed.getSecret().getId(), secretId)) {
                    // The page id comes from the removed feed. Notifications are sent only after
                    // the database rows are deleted.
                    upChangePageId.add(feed.getPageId());
                    iterator.remove();
                    SecretUtils.setSecretBgColor(feeds);
                    break;
                }
            }
        }

        feedDao.deleteBySecretId(secretId);

        for(String updatePageId : upChangePageId) {
            notifyDataChanged(ChangeType.BATCH_UPDATE, updatePageId);
        }
    }


    public void onSecretBlock(boolean isBlock, Secret secret) {
        List<String> upChangePageId = new ArrayList<>();

        for (String pageId : mapFeeds.keySet()) {
            List<Feed> feeds = mapFeeds.get(pageId);
            Iterator<Feed> iterator = feeds.iterator();
            while (iterator.hasNext()) {
                Feed feed = iterator.next();
                // Only SECRET feeds match here, not SECRET_SURVEY.
                if (feed.getFeedItemType() == Feed.FeedItemType.SECRET && StringUtils.equals(feed.getSecret().getId(), secret.getId())) {
                    upChangePageId.add(feed.getPageId());
                    iterator.remove();
                    SecretUtils.setSecretBgColor(feeds);
                    break;
                }
            }
        }

        // When blocking, the secret is wrapped in a new SECRET feed and prepended to the BLOCKED
        // page, whose type id is empty. insertFrontFeeds then persists it. When unblocking, the
        // feed is only dropped from the cached pages, and no row is deleted here.
        if (isBlock) {
            FeedModule blockedFM = AppFacade.instance().getFeedModuleStorage().getFeedModule(FeedType.BLOCKED,"");
            Feed feed = new Feed(FeedType.BLOCKED, "", Feed.FeedItemType.SECRET, secret, secret.getSource());
            feed.setFeedDisplayReason(secret.getFeedDisplayReason());
            List<Feed> feeds = new ArrayList<>();
            feeds.add(feed);
            insertFrontFeeds(blockedFM, feeds);
            upChangePageId.add(blockedFM.getPageId());
        }


        for(String updatePageId : upChangePageId) {
            notifyDataChanged(ChangeType.BATCH_UPDATE, updatePageId);
        }
    }


    private void saveFeedsToDB(List<Feed> feeds) {

        // Gathers the carried entities by item type, along with each one's author org and circle,
        // and writes each group in one call. Circles are saved before secrets and surveys. Feeds
        // with no item type, item types the switch does not handle, and SECRET_SURVEY feeds
        // without a survey add nothing.
        List<Secret> secrets = new ArrayList<>();
        List<Survey> surveys = new ArrayList<>();
        List<SecretSurvey> secretSurveys = new ArrayList<>();
        List<Circle> circles = new ArrayList<>();
        for (Feed feed: feeds) {
            if(feed.getFeedItemType() == null){
                Log.e("xxx","xxx");
                continue;
            }
            switch (feed.getFeedItemType()) {
                case SECRET:
                case BIBI:
                    Secret secret = feed.getSecret();
                    secrets.add(secret);
                    if (secret.getAuthorOrg()!=null){
                        circles.add(secret.getAuthorOrg());
                    }
                    if (secret.getCircle()!=null){
                        circles.add(secret.getCircle());
                    }
                    break;
                case SURVEY:
                    Survey survey = feed.getSurvey();
                    surveys.add(survey);
                    if (survey.getAuthorOrg()!=null){
                        circles.add(survey.getAuthorOrg());
                    }
                    if (survey.getCircle()!=null){
                        circles.add(survey.getCircle());
                    }
                    break;
                case SECRET_SURVEY:
                    SecretSurvey secretSurvey = feed.getSecretSurvey();
                    if(secretSurvey != null){
                        secretSurveys.add(secretSurvey);
                        if (secretSurvey.getAuthorOrg()!=null){
                            circles.add(secretSurvey.getAuthorOrg());
                        }
                        if (secretSurvey.getCircle()!=null){
                            circles.add(secretSurvey.getCircle());
                        }
                    }else{
                        Log.e("xxx","xxxxx");
                    }
                    break;
            }

        }
        if(!AppUtils.isNullOrEmpty(circles)){
            AppFacade.instance().getCircleStorage().saveCircles(circles);
        }
        if(!AppUtils.isNullOrEmpty(secrets)) {
            AppFacade.instance().getSecretStorage().updateSecret(secrets);
        }

        if(!AppUtils.isNullOrEmpty(surveys)){
            AppFacade.instance().getSurveyStorage().updateSurvey(surveys);
        }

        if(!AppUtils.isNullOrEmpty(secretSurveys)){
            AppFacade.instance().getSecretSurveyStorage().updateSurvey(secretSurveys);
        }
    }
}
