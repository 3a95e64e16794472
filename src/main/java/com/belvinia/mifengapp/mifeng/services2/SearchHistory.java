/*
 * Keeps a search history in memory only, newest first, behind a lazily created singleton.
 */
package com.belvinia.mifengapp.mifeng.services2;

import java.util.ArrayList;
import java.util.List;

public class SearchHistory {
    private static SearchHistory instance;

    private static List<String> searchHistoryList;

    public static SearchHistory getInstance() {
        if (instance == null) {
            instance = new SearchHistory();
        }

        return instance;
    }

    private SearchHistory() {
        searchHistoryList = new ArrayList<String>();
    }

    public List<String> getSearchHistory() {
        return searchHistoryList;
    }

    public void addHistory(String historyItem) {
        searchHistoryList.add(0, historyItem);
    }

    public void removeHistory(String target) {
        for (String tag : searchHistoryList) {
            // Removes only the first entry that contains target as a substring, so "cat" would
            // remove "concat"; the break stops iteration right after the removal.
            if (org.apache.commons.lang.StringUtils.contains(tag, target)) {
                searchHistoryList.remove(tag);
                break;
            }
        }
    }
}
