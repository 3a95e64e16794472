package com.belvinia.mifengapp.mifeng.models.event.response;

/**
 * 加载分类下的圈子. The circles themselves go to CircleStorage; hasMore tells whether another page
 * may follow.
 */
public class RespEventLoadCategoryCircles extends BaseRespEvent {

    public interface Listener {
        void onEvent(RespEventLoadCategoryCircles object);
    }

    private boolean hasMore;

    public RespEventLoadCategoryCircles(int statusCode, String errMsg) {
        super(statusCode, errMsg);
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
