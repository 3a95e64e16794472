/*
 * Caches one BibiDetail per BibiSort type in a static map and turns a cached detail's secrets into
 * Feed objects. Callers save or update a detail first; getFeedList then parses its MobileFeed list
 * through FeedParser and pushes the result into the app's feed storage.
 */
package com.belvinia.mifengapp.mifeng.models.bibi;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.domain.FeedEvent;
import com.belvinia.mifengapp.mifeng.models.entities.bibi.BibiSort;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Feed;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedModule;
import com.belvinia.mifengapp.mifeng.models.parsers.FeedParser;
import com.belvinia.mifengapp.servermodels.MobileFeed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BibiDataManager {

    /**
     * Static and keyed by BibiSort.getType(), so each sort type holds at most one detail; creating
     * any BibiDataManager replaces this map with an empty one.
     */
    public static HashMap<String, BibiDetail> bibiArray;
    public static BibiDataManager bibiDataManager;



    public static BibiDataManager getInstance(){
        if (bibiDataManager == null) {
            bibiDataManager = new BibiDataManager();
        }
        return bibiDataManager;
    }
    public BibiDataManager() {
        bibiArray = new HashMap<String, BibiDetail>();
    }

    public BibiDetail getBibiDetail(BibiSort binbiSort) {
        return bibiArray.get(binbiSort.getType());
    }

    public void saveBibiDetail(BibiDetail bibiDetail, BibiSort bibiSort) {
        bibiArray.put(bibiSort.getType(), bibiDetail);
    }


    /**
     * Only the secrets list is read; a missing detail or a null or empty list yields null,
     * otherwise the parsed feeds are stored as a LOAD_MORE event and returned.
     */
    public List<Feed> getFeedList(BibiSort bibiSort, FeedModule feedModule){
        BibiDetail bibiDetail = getBibiDetail(bibiSort);
        if (bibiDetail != null) {
            List<MobileFeed> mobileFeeds = bibiDetail.getSecrets();
            if (mobileFeeds!= null && mobileFeeds.size() > 0) {
                List<Feed> feeds = FeedParser.parseFeeds(feedModule, mobileFeeds);
                AppFacade.instance().getFeedStorage().updateFeedsByFeedEvent(feedModule, feeds, FeedEvent.LOAD_MORE);
                return feeds;
            }else {
                return null;
            }
        }else {
            return  null;
        }
    }
    public void clean(){
        bibiArray.clear();
    }


    /**
     * When a detail is already cached, only pageMark, minTime and maxTime are copied onto it and
     * its bibi and lists stay; e.g. a stored pageMark of 1 with an incoming 2 leaves the stored
     * detail at 2 with its old secrets. Otherwise the incoming detail is cached as given.
     */
    public void updateBibiDeatil(BibiDetail bibiDetail, List<Feed> feeds, BibiSort bibiSort) {
        List<Feed> mFeedList = new ArrayList<Feed>();
        BibiDetail storedDetail = getBibiDetail(bibiSort);
        mFeedList.addAll(feeds);
        if (storedDetail != null) {
            storedDetail.setPageMark(bibiDetail.getPageMark());
            storedDetail.setMinTime(bibiDetail.getMinTime());
            storedDetail.setMaxTime(bibiDetail.getMaxTime());
            saveBibiDetail(storedDetail, bibiSort);
        } else {
            saveBibiDetail(bibiDetail, bibiSort);
        }
    }
}
