/*
 * Holds a list of suggested circles, one guessed Circle, and a company count and a school count,
 * alongside the base status. All four are filled by setters after construction.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

import java.util.List;

/**
 * 创建圈-初始化数据-响应事件
 */
public class RespEventCircleSuggestions extends BaseRespEvent {

    /**
     * Null until setSuggestions is called, so an unset response has no list rather than an empty
     * one.
     */
    private List<Circle> suggestions;
    private Circle guess;
    /**
     * Both counts are primitive longs that default to 0, so an unset count reads as zero rather
     * than missing.
     */
    private long companyCount;
    private long schoolCount;

    public interface Listener {
        void onEvent(RespEventCircleSuggestions event);
    }

    public RespEventCircleSuggestions(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public List<Circle> getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(List<Circle> suggestions) {
        this.suggestions = suggestions;
    }

    public Circle getGuess() {
        return guess;
    }

    public void setGuess(Circle guess) {
        this.guess = guess;
    }

    public long getCompanyCount() {
        return companyCount;
    }

    public void setCompanyCount(long companyCount) {
        this.companyCount = companyCount;
    }

    public long getSchoolCount() {
        return schoolCount;
    }

    public void setSchoolCount(long schoolCount) {
        this.schoolCount = schoolCount;
    }
}
