/*
 * Holds the list of hot tag labels for the circle square, exposed read-only.
 */
package com.belvinia.mifengapp.mifeng.network.domain;

import java.util.List;

/**
 * 圈子广场的热门标签内部模型封装
 */
public class HotTagsResp {

    private List<String> labels;

    public List<String> getLabels() {
        return labels;
    }
}
