/*
 * Serializable holder for one recommendation slot: its name, position, MovingRecommendType and the
 * circles it lists, set and read through plain accessors.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

import com.belvinia.mifengapp.mifeng.models.domain.MovingRecommendType;
import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.io.Serializable;
import java.util.List;

public class Recommend implements Serializable{
    //推荐名称
    private String recommendName;
    //推荐位置
    private int recommendPosition;
    //推荐类型
    private MovingRecommendType recommendType;
    //推荐圈子列表（多个）
    private List<MobileCircle> recommendCircles;

    public String getRecommendName() {
        return recommendName;
    }

    public void setRecommendName(String recommendName) {
        this.recommendName = recommendName;
    }

    /**
     * The position is a plain int with no range check here.
     */
    public int getRecommendPosition() {
        return recommendPosition;
    }

    public void setRecommendPosition(int recommendPosition) {
        this.recommendPosition = recommendPosition;
    }

    public MovingRecommendType getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(MovingRecommendType recommendType) {
        this.recommendType = recommendType;
    }


    /**
     * Returns the stored list of server MobileCircle objects as set, with no conversion to app
     * entities; null until setRecommendCircles is called.
     */
    public List<MobileCircle> getRecommendCircles() {
        return recommendCircles;
    }

    public void setRecommendCircles(List<MobileCircle> recommendCircles) {
        this.recommendCircles = recommendCircles;
    }
}
