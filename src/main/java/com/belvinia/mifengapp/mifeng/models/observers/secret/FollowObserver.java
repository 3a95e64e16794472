/*
 * Unwraps follow-change notifications: the data of any ObserverResult argument is cast to
 * FollowChangeEvent and passed to an empty hook that subclasses override, and other arguments are
 * ignored.
 */
package com.belvinia.mifengapp.mifeng.models.observers.secret;

import com.belvinia.mifengapp.mifeng.models.entities.ObserverResult;
import com.belvinia.mifengapp.mifeng.network.domain.FollowChangeEvent;

import java.util.Observable;
import java.util.Observer;

public class FollowObserver implements Observer {

    @Override
    public void update(Observable observable, Object o) {
        if(o instanceof ObserverResult){
            ObserverResult result = (ObserverResult) o;
            // There is no event or status check, so every ObserverResult sent here must carry a
            // FollowChangeEvent as its data.
            FollowChangeEvent followChangeEvent = (FollowChangeEvent) result.getResult().getData();
            onChangeSuess(followChangeEvent);
        }
    }

    protected void onChangeSuess(FollowChangeEvent event){

    }
}
