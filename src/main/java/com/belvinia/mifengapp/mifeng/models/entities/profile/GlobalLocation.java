/*
 * Describes one location node by string id, name, pid, level and count, plus a selection flag that
 * stays false unless the six-argument constructor or setSelected changes it. Instances are
 * Serializable, and every setter returns this for chaining.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

import java.io.Serializable;

public class GlobalLocation implements Serializable {

    private String id;
    private String name;
    private String pid;
    private String level;
    /**
     * Held as a string; nothing in this class parses it into a number.
     */
    private String count;
    /**
     * 是否为选择状态
     */
    private boolean isSelected = false;

    /**
     * Leaves isSelected at its initializer value, false.
     */
    public GlobalLocation(String id, String name, String pid, String level, String count) {
        this.id = id;
        this.name = name;
        this.pid = pid;
        this.level = level;
        this.count = count;
    }

    public GlobalLocation() {
    }

    @Override
    public String toString() {
        // Omits isSelected, so two objects that differ only in selection print identically. A null
        // field prints as the text null inside the quotes.
        return "GlobalLocation{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", pid='" + pid + '\'' +
                ", level='" + level + '\'' +
                ", count='" + count + '\'' +
                '}';
    }

    public GlobalLocation( String id, String name, String pid, String level, String count,boolean isSelected) {
        this.id = id;
        this.name = name;
        this.pid = pid;
        this.level = level;
        this.count = count;
        this.isSelected = isSelected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Returns this, so a location can be marked and passed on in one expression.
     */
    public GlobalLocation setSelected(boolean selected) {
        isSelected = selected;
        return this;
    }

    public String getId() {
        return id;
    }

    public GlobalLocation setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public GlobalLocation setName(String name) {
        this.name = name;
        return this;
    }

    public String getPid() {
        return pid;
    }

    public GlobalLocation setPid(String pid) {
        this.pid = pid;
        return this;
    }

    public String getLevel() {
        return level;
    }

    public GlobalLocation setLevel(String level) {
        this.level = level;
        return this;
    }

    public String getCount() {
        return count;
    }

    public GlobalLocation setCount(String count) {
        this.count = count;
        return this;
    }
}
