package com.belvinia.mifengapp.mifeng.models.entities.hot;

import java.io.Serializable;

/**
 * A tab of the premium (hot) secrets: its name and the key its feed is loaded by. Two types are
 * equal when their keys are.
 */
public class PremiumType implements Serializable {

    private static final long serialVersionUID = 1L;

    public String key;

    private String name;

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        PremiumType other = (PremiumType) o;
        return key == null ? other.key == null : key.equals(other.key);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }
}
