/*
 * Holds a topic's id, name and image address as read-only strings, set together by the public
 * constructor or left null by the package-private empty one.
 */
package com.belvinia.mifengapp.servermodels;

/**
 * A discover topic.
 */
public class MobileTopic {

    private String id;

    private String name;

    private String imageUrl;

    MobileTopic() {
    }

    public MobileTopic(String id, String name, String imageUrl) {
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
}
