/*
 * Wraps crowds in two nested levels: the response holds a CrowdsResp, whose entries each pair a
 * string key with a list of MobileCrowd. Reaching a crowd list takes
 * getCrowds().getEntries().get(i).getValue(), and each step can return null.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import com.belvinia.mifengapp.servermodels.MobileCrowd;

import java.util.List;

/**
 * 获取当前登录用户的忠粉群组
 */
public class GetCrowdsResp {
    private CrowdsResp crowds;

    public CrowdsResp getCrowds() {
        return crowds;
    }

    public static class CrowdsResp {
        /**
         * setEntries swaps in the given list as a whole, with no merging into earlier entries.
         */
        private List<GetCrowdsEntry> entries;

        public List<GetCrowdsEntry> getEntries() {
            return entries;
        }

        public void setEntries(List<GetCrowdsEntry> entries) {
            this.entries = entries;
        }
    }


    /**
     * Key/value pair whose setters allow entries to be built by hand as well as read.
     */
    public static class GetCrowdsEntry {
        private String key;
        // 所有的群组
        private List<MobileCrowd> value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public List<MobileCrowd> getValue() {
            return value;
        }

        public void setValue(List<MobileCrowd> value) {
            this.value = value;
        }
    }
}
