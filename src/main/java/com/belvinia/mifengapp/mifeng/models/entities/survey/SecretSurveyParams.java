/*
 * Carries the values for publishing a survey: text content, location, background, two picture and
 * text pairs, circle, anonymity, labels and several flags. Fields are only stored and returned.
 * Nothing here checks or converts them, and the location fields are untyped Objects, so any
 * numeric or string form passes through unchanged.
 */
package com.belvinia.mifengapp.mifeng.models.entities.survey;

import java.io.Serializable;
import java.util.List;

public class SecretSurveyParams implements Serializable {
    private String bibiId;
    private String content;
    /**
     * lon, lat and coordtype are declared as Object, so they hold whatever type the caller stores
     * and readers must cast them.
     */
    private Object lon;//经度
    private Object lat;//纬度
    private String bg;//背景色
    /**
     * The f- and s-prefixed fields pair up as first and second, each pair holding one picture and
     * one text.
     */
    private String fpic;//内容图片1
    private String spic;//内容图片2
    private String fText;//文字1
    private String sText;//文字2
    private String guidanceId;//求支招id
    private String type;//调查类型
    private String circleId;
    private String anonymous;//匿名
    /**
     * Stored by reference: setLabels assigns the given list directly, so later changes to that
     * list show up here.
     */
    private List<String> labels;//标签
    private boolean exp;
    private String bid;
    /**
     * Boolean fields named isX get accessors without a doubled prefix, for example isLocation()
     * and setLocation().
     */
    private boolean isLocation;
    private Object coordtype;
    private boolean isStrangerEnabled;

    /**
     * Like the other boolean flags, isDoubleSurvey is false until its setter is called.
     */
    private boolean isDoubleSurvey;

    public String getBibiId() {
        return bibiId;
    }

    public void setBibiId(String bibiId) {
        this.bibiId = bibiId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Object getLon() {
        return lon;
    }

    public void setLon(Object lon) {
        this.lon = lon;
    }

    public Object getLat() {
        return lat;
    }

    public void setLat(Object lat) {
        this.lat = lat;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public String getFpic() {
        return fpic;
    }

    public void setFpic(String fpic) {
        this.fpic = fpic;
    }

    public String getSpic() {
        return spic;
    }

    public void setSpic(String spic) {
        this.spic = spic;
    }

    /**
     * Accessor names keep the lower-case f and s of fText and sText, as in getfText and setsText.
     */
    public String getfText() {
        return fText;
    }

    public void setfText(String fText) {
        this.fText = fText;
    }

    public String getsText() {
        return sText;
    }

    public void setsText(String sText) {
        this.sText = sText;
    }

    public String getGuidanceId() {
        return guidanceId;
    }

    public void setGuidanceId(String guidanceId) {
        this.guidanceId = guidanceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public boolean isExp() {
        return exp;
    }

    public void setExp(boolean exp) {
        this.exp = exp;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public boolean isLocation() {
        return isLocation;
    }

    public void setLocation(boolean isLocation) {
        this.isLocation = isLocation;
    }

    public Object getCoordtype() {
        return coordtype;
    }

    public void setCoordtype(Object coordtype) {
        this.coordtype = coordtype;
    }

    public boolean isDoubleSurvey() {
        return isDoubleSurvey;
    }

    public void setDoubleSurvey(boolean doubleSurvey) {
        isDoubleSurvey = doubleSurvey;
    }

    public boolean isStrangerEnabled() {
        return isStrangerEnabled;
    }

    public void setStrangerEnabled(boolean strangerEnabled) {
        isStrangerEnabled = strangerEnabled;
    }
}
