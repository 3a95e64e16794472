/*
 * Keeps circle categories and per-category circle lists in front of two DAOs over one
 * SQLiteDatabase. Writes go to an in-memory map and, for categories and category circles, also to
 * the database. Reads return the map entry when there is one and otherwise fall back to the DAO
 * without filling the map. Per-category organisation counts live only in memory and are not
 * persisted.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import android.database.sqlite.SQLiteDatabase;

import com.belvinia.mifengapp.mifeng.models.dao.CircleCategoryDao;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.circle.CircleDao;
import com.belvinia.mifengapp.mifeng.models.entities.circle.OrganizationV2;
import com.belvinia.mifengapp.mifeng.models.entities.profile.CircleCategory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleStorage extends BaseStorage {

    private CircleCategoryDao mCircleCategoryDao;
    private CircleDao mCircleDao;
    private Map<String, List<CircleCategory>> cacheCategories;

    private Map<String, List<OrganizationV2>> cacheCategoryCircles;
    private Map<String, Integer> cacheCategoryOrgNumbers;

    public CircleStorage(SQLiteDatabase db) {
        mCircleCategoryDao = new CircleCategoryDao(db);
        mCircleDao = new CircleDao(db);
        cacheCategoryCircles = new HashMap<>();
        cacheCategoryOrgNumbers = new HashMap<>();
        cacheCategories = new HashMap<>();
    }

    public void saveCircles(List<Circle> circles) {
        mCircleDao.saveCircles(circles);
    }

    public void saveCategories(String userId, List<CircleCategory> categories) {
        // The cached list is the caller's own list, so later changes to it show up in
        // getCategories.
        cacheCategories.put(userId, categories);
        mCircleDao.saveCircles(categories);
        mCircleCategoryDao.saveCircleCategories(userId, categories);
    }

    public List<CircleCategory> getCategories(String userId) {
        // A miss reads from the DAO on every call, because the result is not stored back into the
        // map.
        List<CircleCategory> cacheCategory = cacheCategories.get(userId);
        if (cacheCategory == null) {
            return mCircleCategoryDao.getCircleCategories(userId);
        }
        return cacheCategory;
    }

    public void cacheCategoryCircles(String categoryId, List<OrganizationV2> circles, boolean append) {
        // When append is true or the category has no cached list, the given list replaces the
        // cache entry and is written to both DAOs; otherwise the circles are added to the already
        // cached list in memory only.
        if (append || cacheCategoryCircles.get(categoryId) == null) {
            cacheCategoryCircles.put(categoryId, circles);
            mCircleDao.saveCircles(circles);
            mCircleCategoryDao.saveCategoryCircles(categoryId, circles);
        } else {
            cacheCategoryCircles.get(categoryId).addAll(circles);
        }
    }

    public List<OrganizationV2> getCategoryCircles(String categoryId) {
        List<OrganizationV2> cacheCircle = cacheCategoryCircles.get(categoryId);
        if (cacheCircle == null) {
            return mCircleCategoryDao.getCategoryCircles(categoryId);
        }
        return cacheCircle;
    }

    public void cacheCategoryOrgNumbers(String categoryId, int number) {
        cacheCategoryOrgNumbers.put(categoryId, number);
    }

    public void removeCache(String categoryId) {
        // Storing null rather than removing the key still makes getCategoryCircles fall back to
        // the database, and the count reads 0 afterwards.
        cacheCategoryCircles.put(categoryId, null);
        cacheCategoryOrgNumbers.put(categoryId, 0);
    }

    public List<OrganizationV2> getCategoryCirclesAbstract(String categoryId) {
        List<OrganizationV2> orgs = getCategoryCircles(categoryId);
        // Only lists longer than 10 are cut: with 12 orgs, subList(0, 9) returns indices 0 to 8,
        // so 9 items, while a list of exactly 10 is returned whole. The sublist is a view over the
        // cached list.
        if (orgs != null && orgs.size() > 10) {
            return orgs.subList(0, 9);
        }
        return orgs;
    }

    public int getCategoryOrgNumber(String categoryId) {
        // cacheCategoryOrgNumbers or removeCache must have been called for this id first; a
        // missing entry unboxes null and throws NullPointerException.
        return cacheCategoryOrgNumbers.get(categoryId);
    }
}
