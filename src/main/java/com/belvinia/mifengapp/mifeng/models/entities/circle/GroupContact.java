/*
 * Describes a contact within a group: an original name, an optional replacement name and a phone
 * list created lazily. getDisplayName prefers the replacement name when it is non-empty, and
 * addPhone creates the list on its first call.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GroupContact {

    private String name;

    private String modifiedName;

    private List<String> phones;

    /**
     * Leaves phones null until addPhone runs, so getPhones can return null.
     */
    public GroupContact(String name, String modifiedName) {
        this(name, modifiedName, null);
    }

    public GroupContact(String name, String modifiedName, List<String> phones) {
        this.name = name;
        this.modifiedName = modifiedName;
        this.phones = phones;
    }

    public String getName() {
        return name;
    }

    public String getModifiedName() {
        return modifiedName;
    }

    public void setModifiedName(String modifiedName) {
        this.modifiedName = modifiedName;
    }

    /**
     * Gives name when StringUtils.isEmpty(modifiedName) holds, otherwise modifiedName.
     */
    public String getDisplayName() {
        return StringUtils.isEmpty(modifiedName) ? name : modifiedName;
    }

    public List<String> getPhones() {
        return phones;
    }

    /**
     * Duplicate and null phones are appended as given. A list passed to the three-argument
     * constructor is used directly, so adding here also changes the caller's list.
     */
    public void addPhone(String phone) {
        if (null == this.phones) {
            this.phones = new ArrayList<String>();
        }
        this.phones.add(phone);
    }

}
