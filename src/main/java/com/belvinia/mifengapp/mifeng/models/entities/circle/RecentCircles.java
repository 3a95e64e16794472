/*
 * Wraps a list of server-side MobileCircle records as received, without converting them to client
 * Circle models; the list is stored and returned by reference.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import com.belvinia.mifengapp.servermodels.MobileCircle;

import java.util.ArrayList;

public class RecentCircles {

    private ArrayList<MobileCircle> recentCircles;

    public ArrayList<MobileCircle> getRecentCircles() {
        return recentCircles;
    }

    public void setRecentCircles(final ArrayList<MobileCircle> recentCircles) {
        this.recentCircles = recentCircles;
    }
}
