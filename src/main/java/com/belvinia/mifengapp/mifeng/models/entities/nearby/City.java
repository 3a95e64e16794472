package com.belvinia.mifengapp.mifeng.models.entities.nearby;

import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;

import java.io.Serializable;

/**
 * A city (or province/country) of the nearby feed's city list. Two cities are equal when their
 * ids are; they sort by the pinyin of their names, as the letter sections do.
 */
public class City implements Serializable, Comparable<City> {

    private static final long serialVersionUID = 1L;

    private String id;

    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(City another) {
        return PinyinComparator.toPinyin(name).compareTo(PinyinComparator.toPinyin(another.name));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        City city = (City) o;
        return id == null ? city.id == null : id.equals(city.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
