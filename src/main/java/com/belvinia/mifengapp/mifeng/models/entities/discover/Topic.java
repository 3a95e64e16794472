/*
 * Holds a discover topic as an id, name and image url, set once by the constructor and never
 * changed. parseTopics turns the server's topic list into these objects one for one, keeping its
 * order.
 */
package com.belvinia.mifengapp.mifeng.models.entities.discover;

import com.belvinia.mifengapp.servermodels.MobileTopic;

import java.util.ArrayList;
import java.util.List;

/**
 * A discover topic (table topic).
 */
public class Topic {

    private String id;

    private String name;

    private String imageUrl;

    public Topic(String id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Empty for a null list.
     */
    public static List<Topic> parseTopics(List<MobileTopic> mobileTopics) {
        List<Topic> topics = new ArrayList<Topic>();
        if (mobileTopics != null) {
            for (MobileTopic mobileTopic : mobileTopics) {
                // Each entry is read directly, so the list must hold no null entries; a list of
                // three topics yields three Topics in the same order.
                topics.add(new Topic(mobileTopic.getId(), mobileTopic.getName(), mobileTopic.getImageUrl()));
            }
        }
        return topics;
    }
}
