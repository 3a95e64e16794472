package com.belvinia.mifengapp.mifeng.ui.widgets;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;

public class CircleListItem {
    private Circle circle;
    private CircleItemStatus status;

    public CircleListItem(Circle circle, CircleItemStatus status) {
        this.circle = circle;
        this.status = status;
    }

    public CircleItemStatus getStatus() {
        return status;
    }

    public Circle getCircle() {
        return circle;
    }

    /**
     * Each status carries the drawable for its icon. NORMAL, UNSUBSCRIBE and UNJOINED carry 0
     * instead of a drawable, so callers of getIconResId must handle 0.
     */
    public enum CircleItemStatus {
        NORMAL(0),
        NEW(R.drawable.ic_circle_item_new),
        REDDOT(R.drawable.ic_red_dot_small),
        SUBSCRIBED(R.drawable.ic_circle_item_subscribed),
        UNSUBSCRIBE(0),
        JOINED(R.drawable.ic_circle_item_joined),
        UNJOINED(0);// 未参与
        private int iconRes;

        public int getIconResId() {
            return iconRes;
        }

        CircleItemStatus(int iconRes) {
            this.iconRes = iconRes;
        }

    }
}
