/*
 * Ordered collection of sections, each a header of type K paired with a list of V. The two parts
 * are stored in two SparseArrays under the same integer key. add assigns the keys 0, 1, 2 in call
 * order from the running section counter. Lookups return null or an empty list when the map has no
 * sections.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import android.util.SparseArray;

import java.util.Collections;
import java.util.List;

public class SectionMap<K, V> {
    private SparseArray<K> sectionHeaders;
    private SparseArray<List<V>> sectionData;
    private int section;

    public SectionMap() {
        reset();
    }

    /**
     * Replaces the arrays instead of clearing them, so arrays handed out earlier through getters
     * or update keep their contents.
     */
    public void reset() {
        sectionHeaders = new SparseArray<>();
        sectionData = new SparseArray<>();
        section = 0;
    }

    /**
     * Takes the source's arrays by reference, so later adds on either map show in both. The
     * counter becomes the section count, so the next add follows the source's last key when its
     * keys run from 0 to n-1.
     */
    public void update(SectionMap<K, V> source) {
        setSectionHeaders(source.getSectionHeaders());
        setSectionData(source.getSectionData());
        setSection(count());
    }

    public void setSectionHeaders(SparseArray<K> sectionHeaders) {
        this.sectionHeaders = sectionHeaders;
    }
    public void setSectionData(SparseArray<List<V>> sectionData) {
        this.sectionData = sectionData;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public SparseArray<K> getSectionHeaders() {
        return sectionHeaders;
    }

    public K getHeader(int sortField) {
        return isEmpty() ? null : sectionHeaders.get(sortField);
    }

    public SparseArray<List<V>> getSectionData() {
        return sectionData;
    }

    /**
     * On a non-empty map an absent key yields null from SparseArray, not an empty list; count(int)
     * handles that case by returning 0.
     */
    public List<V> getData(int sortField) {
        return isEmpty() ? Collections.<V>emptyList() : sectionData.get(sortField);
    }

    /**
     * Example: add(a, [x, y]) then add(b, [z]) gives keys 0 and 1, count() 2, count(0) 2 and
     * count(7) 0. The list is stored by reference through an unchecked cast.
     */
    public void add(K sectionHeader, List<? extends V> data) {
        this.sectionHeaders.put(section, sectionHeader);
        this.sectionData.put(section, (List<V>) data);
        this.section++;
    }

    public int count() {
        return sectionData.size();
    }

    public int count(int sortField) {
        return (!isEmpty() && getData(sortField) != null) ? getData(sortField).size() : 0;
    }

    public boolean isEmpty() {
        return count() == 0;
    }

}
