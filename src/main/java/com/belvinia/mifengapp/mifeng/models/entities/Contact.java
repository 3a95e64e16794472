/*
 * Models a phone contact with an id, a phone number, a display name and a sort key that is set
 * later through setSortKey. Contacts sort by that key alone, while equality and hashing use all
 * four fields. OUTPUT_FORMAT is a shared pinyin format set to drop tones.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import java.io.Serializable;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.apache.commons.lang.StringUtils;

/**
 * 联系人
 * 
 */
public class Contact implements Serializable, Comparable<Contact> {

    /** 版本号 */
    private static final long serialVersionUID = 5312023856943300455L;

    /** 静态汉语拼音输出格式 */
    public static final HanyuPinyinOutputFormat OUTPUT_FORMAT = new HanyuPinyinOutputFormat();

    static {
        // Runs once when the class loads, so every user of the shared format gets toneless pinyin,
        // and any later change to it affects all of them.
        OUTPUT_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * 联系人ID
     */
    private String contactId;
    /**
     * 联系人电话号码
     */
    private String phoneNumber;
    /**
     * 联系人显示名称
     */
    private String displayName;
    /**
     * 联系人排序关键字
     */
    private String sortKey;

    /**
     * 默认构造器
     */
    Contact() {

    }
    
    /**
     * 使用联系人基本信息创建一个新的实体
     * 
     * @param contactId
     *            联系人ID
     * @param displayName
     *            显示名，如果为空则使用电话号码代替
     * @param phoneNumber
     *            电话号码
     */
    public Contact(String contactId, String displayName, String phoneNumber) {
        this.contactId = contactId;
        this.phoneNumber = phoneNumber;
        if (StringUtils.isEmpty(displayName)) {
            this.displayName = phoneNumber;
        } else {
            this.displayName = displayName;
        }
    }
    
    public String getContactId() {
		return contactId;
	}

	/**
     * 获取联系人电话号码
     * 
     * @return 电话号码
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 获取联系人显示名，如果该用户没有联系人姓名，则使用电话号码代替
     * 
     * @return 如果没有则为电话号码，否则为联系人显示名称
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * 获取联系人排序标签
     * 
     * @return 联系人对应的排序标签
     */
    public String getSortKey() {
        return sortKey;
    }

    /**
     * 设置联系人排序标签
     * 
     * @param sortKey
     *            新的排序标签
     */
    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(Contact another) {
        // Compares sort keys only, using String.compareTo, which orders by UTF-16 code unit and so
        // is case-sensitive. Both keys must be set first: the constructor does not set one, and a
        // null key throws NullPointerException. Two contacts with equal keys compare as 0 even
        // when equals is false.
        return this.getSortKey().compareTo(another.getSortKey());
    }

    @Override
    public int hashCode() {
        // With all four fields null the result is 31^4 = 923521. sortKey takes part in the hash,
        // so a contact's key should be fixed before the contact goes into a hash-based collection.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((contactId == null) ? 0 : contactId.hashCode());
        result = prime * result + ((displayName == null) ? 0 : displayName.hashCode());
        result = prime * result + ((phoneNumber == null) ? 0 : phoneNumber.hashCode());
        result = prime * result + ((sortKey == null) ? 0 : sortKey.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses instanceof rather than a class check, so a subclass instance can equal a Contact.
        // The four fields compared are the same ones hashCode uses, and two nulls count as equal.
        if (!(obj instanceof Contact))
            return false;
        final Contact other = (Contact) obj;
        if (contactId == null) {
            if (other.contactId != null)
                return false;
        } else if (!contactId.equals(other.contactId))
            return false;
        if (displayName == null) {
            if (other.displayName != null)
                return false;
        } else if (!displayName.equals(other.displayName))
            return false;
        if (phoneNumber == null) {
            if (other.phoneNumber != null)
                return false;
        } else if (!phoneNumber.equals(other.phoneNumber))
            return false;
        if (sortKey == null) {
            if (other.sortKey != null)
                return false;
        } else if (!sortKey.equals(other.sortKey))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Contact [contactId=" + contactId + ", phoneNumber=" + phoneNumber + ", displayName=" + displayName
               + ", sortKey=" + sortKey + "]";
    }

}
