/*
 * Pairs a feed type with the circle it applies to, as built by the circle popup and passed to the
 * feed click handler; it is Serializable with a fixed serialVersionUID.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets;

import com.belvinia.mifengapp.mifeng.models.entities.circle.Circle;
import com.belvinia.mifengapp.mifeng.models.entities.secret.FeedType;

import java.io.Serializable;

public class FeedCircleSelection implements Serializable {
    private static final long serialVersionUID = 2209897315540083655L;

    private FeedType feedType;
    private Circle circle;

    public FeedCircleSelection(FeedType feedType, Circle circle){
        this.feedType = feedType;
        this.circle = circle;
    }

    public FeedType getFeedType(){
        return this.feedType;
    }

    public Circle getCircle(){
        return this.circle;
    }
}
