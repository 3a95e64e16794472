/*
 * Mutable holder for a title, index, type and an optional BibiSort, where every setter returns
 * this so calls can be chained. Title and type are not derived from bibiSort, so a caller must set
 * them separately.
 */
package com.belvinia.mifengapp.mifeng.models.entities.bibi;

public class BibiStatusEntity {
    private String title;
    private String index;
    private String type;

    private BibiSort bibiSort;
    /**
     * Sets only bibiSort, leaving title, index and type null until their setters run.
     */
    public BibiStatusEntity(BibiSort bibiSort) {
        this.bibiSort = bibiSort;
    }
    public BibiSort getBibiSort() {
        return bibiSort;
    }
    public BibiStatusEntity setBibiSort(BibiSort bibiSort) {
        this.bibiSort = bibiSort;
        return this;
    }
    /**
     * Leaves index and bibiSort null.
     */
    public BibiStatusEntity(String title, String type) {
        this.title = title;
        this.type = type;
    }

    /**
     * Sets only title, so type, index and bibiSort start null.
     */
    public BibiStatusEntity(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }

    public BibiStatusEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getIndex() {
        return index;
    }

    public BibiStatusEntity setIndex(String index) {
        this.index = index;
        return this;
    }

    public String getType() {
        return type;
    }
    public BibiStatusEntity setType(String type) {
        this.type = type;
        return this;
    }
}
