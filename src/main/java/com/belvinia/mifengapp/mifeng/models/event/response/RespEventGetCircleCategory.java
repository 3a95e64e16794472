/*
 * Response event holding circle categories as a list of LeftCircleType. One constructor takes only
 * the status and leaves the list null; the other sets the list directly. setCategorys returns
 * this, so the short constructor can be followed by a chained call.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

import com.belvinia.mifengapp.mifeng.models.entities.circle.LeftCircleType;

import java.util.List;

/**
 * 获取圈子的分类
 */
public class RespEventGetCircleCategory extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventGetCircleCategory object);
    }

    public RespEventGetCircleCategory(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    /**
     * Null when built with the two-argument constructor and never passed to setCategorys.
     */
    private List<LeftCircleType> categorys;

    public RespEventGetCircleCategory(int statusCode, String errMsg, List<LeftCircleType> categorys) {
        super(statusCode, errMsg);
        this.categorys = categorys;
    }

    public List<LeftCircleType> getCategorys() {
        return categorys;
    }

    /**
     * Returns this, e.g. new RespEventGetCircleCategory(0, null).setCategorys(list) gives the same
     * state as the three-argument constructor.
     */
    public RespEventGetCircleCategory setCategorys(List<LeftCircleType> categorys) {
        this.categorys = categorys;
        return this;
    }
}
