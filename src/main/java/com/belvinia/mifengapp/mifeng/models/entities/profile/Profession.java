/*
 * Describes one profession entry with string id, name, parentId, parentIds and level. The
 * constructors and chainable setters store values unchanged, and toString prints all five fields.
 */
package com.belvinia.mifengapp.mifeng.models.entities.profile;

public class Profession {

    @Override
    public String toString() {
        // Each field is wrapped in single quotes, so a null field appears as 'null' and an empty
        // one as two adjacent quotes. This keeps the two cases apart in logged output.
        return "Profession{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", parentId='" + parentId + '\'' +
                ", parentIds='" + parentIds + '\'' +
                ", level='" + level + '\'' +
                '}';
    }

    public Profession(String id, String name, String parentId, String parentIds, String level) {
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.parentIds = parentIds;
        this.level = level;
    }

    public Profession() {
    }

    private String id;
    private String name;
    private String parentId;
    /**
     * A separate string from parentId; nothing in this class relates the two or splits this value.
     */
    private String parentIds;
    private String level;

    public String getId() {
        return id;
    }

    public Profession setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public Profession setName(String name) {
        this.name = name;
        return this;
    }

    public String getParentId() {
        return parentId;
    }

    public Profession setParentId(String parentId) {
        this.parentId = parentId;
        return this;
    }

    public String getParentIds() {
        return parentIds;
    }

    public Profession setParentIds(String parentIds) {
        this.parentIds = parentIds;
        return this;
    }

    public String getLevel() {
        return level;
    }

    public Profession setLevel(String level) {
        this.level = level;
        return this;
    }
}
