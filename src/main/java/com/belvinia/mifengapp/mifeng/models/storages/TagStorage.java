/*
 * Persists per-community hot tags and a list of latest tags in private preferences. Hot tags are
 * read into a map once and then kept in memory, while latest tags are read from preferences on
 * every call.
 */
package com.belvinia.mifengapp.mifeng.models.storages;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.helpers.PreferencesHelper;
import com.belvinia.mifengapp.mifeng.utils.AvatarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tag 缓存
 */
public class TagStorage {

    private PreferencesHelper prefHelper;

    private Map<String, List<String>> circleIdToHotTags;

    private static final TypeReference<Map<String, List<String>>> typeRef = new TypeReference<Map<String, List<String>>>() {};

    public List<String> getHotTags(String commId) {
        // Returns null for a community with no stored tags.
        return getCircleIdToHotTags().get(commId);
    }

    public void setHotTags(String commId, List<String> tags) {
        getCircleIdToHotTags().put(commId, tags);
        // The whole map is saved under one key, not just this entry; the getter call above loads
        // the field before it is saved.
        prefHelper.savePrivate(circleIdToHotTags, "hot_tags");
    }

    public List<String> getLatestTags() {
        return prefHelper.getPrivate(AvatarUtils.TypeReferences.listStringTypeRef, "latest_tags", new ArrayList<String>());
    }

    public void setLatestTags(List<String> tags) {
        if (tags == null) {
            // Null clears the key, so the getter then falls back to an empty list.
            prefHelper.removePrivate("latest_tags");
        } else {
            prefHelper.savePrivate(tags, "latest_tags");
        }
    }

    private Map<String, List<String>> getCircleIdToHotTags() {
        if (circleIdToHotTags == null) {
            this.circleIdToHotTags = prefHelper.getPrivate(typeRef, "hot_tags", new HashMap<String, List<String>>());
        }
        return this.circleIdToHotTags;
    }

    public TagStorage() {
        super();
        prefHelper = AppFacade.instance().getPreferencesHelper();
    }
}
