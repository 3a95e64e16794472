/*
 * Groups City objects into titled sections for a sectioned list. update() calls reset() and then
 * adds any extra sections, a recent section when recentContacts is non-empty, and one section per
 * first pinyin letter of contacts. It then records in headerIndexer which section positions carry
 * letter headers. getSectionForHeaderIndexer turns one of those entries into a row offset.
 * addRecentContact and addContactSection only change the stored inputs, so update() has to run
 * again before the sections show the change.
 */
package com.belvinia.mifengapp.mifeng.models.entities.nearby;

import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Description 在 {@link com.belvinia.mifengapp.mifeng.models.entities.SectionMap} 基础之上
 * 按拼音首字母对城市分组.
 */

public class HotCitySectionMap extends SectionMap<String, City> {
    private static final String RECENT_CONTACTS_HEADER = "最近联系人";
    /**
     * Header used when the first pinyin character of a name is not an uppercase A to Z, so digits
     * and symbols share one section.
     */
    private static final String NON_LETTER_HEADER = "#";
    private static final int RECENT_CONTACT_MAX_COUNT = 7;

    /**
     * Source list that appendContacts splits by initial; it should already be in pinyin order,
     * because a letter that reappears after another letter starts a separate run.
     */
    protected List<City> contacts;
    protected List<City> recentContacts;
    protected SparseArray<String> headerIndexer; // 组头的位置索引(过滤掉最近联系人之类的增加类型组头)
    private List<ContactSection> extraContactSections; // 在基本的联系人及最近联系人基础上添加额外的联系人数据
    public PinyinComparator pinyinComparator;  //根据拼音来排列数据

    public HotCitySectionMap() {
        pinyinComparator = new PinyinComparator();
        update();
    }
    /**
     * Stores both lists without building any section and leaves pinyinComparator null; sections
     * appear only after update().
     */
    public HotCitySectionMap(List<City> contacts, List<City> recentContacts) {
        this.contacts = contacts;
        this.recentContacts = recentContacts;
    }

    /**
     * 添加额外的联系人数据形成Section
     */
    public void addContactSection(List<ContactSection> extraContactSections) {
        this.extraContactSections = extraContactSections;
    }

    public List<City> getContacts() {
        return contacts;
    }

    public List<City> getRecentContacts() {
        return recentContacts;
    }

    /**
     * Example: recent [A, B, C] plus B gives [B, A, C], since contains and remove match by
     * City.equals and the city is reinserted at index 0; the list is then passed to
     * AppUtils.takeFirst with the cap of 7.
     */
    public void addRecentContact(City exitsContact) {
        if (recentContacts == null)  recentContacts = new ArrayList<>();
        if (recentContacts.contains(exitsContact)) recentContacts.remove(exitsContact);
        recentContacts.add(0, exitsContact);
        recentContacts = AppUtils.takeFirst(recentContacts, RECENT_CONTACT_MAX_COUNT);
    }

    /**
     * 获取组头索引(不含最近联系人及额外的组头)
     */
    public SparseArray<String> getHeadersIndexer() {
        if (headerIndexer == null) updateHeaderIndexer();

        return headerIndexer;
    }

    /**
     * Reads headerIndexer directly, so getHeadersIndexer() or update() must have built it first.
     * It counts the list rows before the chosen section: each earlier section's header row and
     * its cities. For example, with section sizes 3, 5, 2 and a header at position 1, it returns 4.
     */
    public int getSectionForHeaderIndexer(int headerIndex) {
        int sectionPostion = this.headerIndexer.keyAt(headerIndex);
        SparseArray<List<City>> sectionData = this.getSectionData();

        int pos = 0;
        for (int j = sectionPostion - 1; j >= 0; j--) {
            List<City> sectionContacts = sectionData.valueAt(j);
            pos += sectionContacts.size() + 1;
        }
        return pos;
    }

    private void appendRecentContacts() {
        if (!AppUtils.isNullOrEmpty(recentContacts)) {
            this.add(RECENT_CONTACTS_HEADER, recentContacts);
        }
    }

    private void appendContacts() {
        String currentInitial = null;
        String sortLetter = null;

        // Working buffer for the current letter run; it shadows the field, hence this.contacts in
        // the loop. appendContacts(header, list) copies and clears it, so one buffer serves every
        // letter.
        List<City> contacts = new ArrayList<>();
        for (City contact : this.contacts) {
            sortLetter = PinyinComparator.toPinyin(contact.getName()).substring(0, 1).toUpperCase();
            if (sortLetter.charAt(0) < 'A' || sortLetter.charAt(0) > 'Z') sortLetter = NON_LETTER_HEADER;

            // A letter change closes the pending run before the current city joins the new one;
            // the first city only sets currentInitial because nothing is pending yet. Example:
            // names whose pinyin starts b, b, c give B with two cities, then C with one.
            if (!StringUtils.equals(currentInitial, sortLetter)) {
                if (currentInitial != null) appendContacts(currentInitial, contacts);
                currentInitial = sortLetter;
            }

            contacts.add(contact);
            // The final run has no later letter change to close it, so it is flushed right after
            // the last city is added.
            if (this.contacts.indexOf(contact) == this.contacts.size() - 1) {
                appendContacts(currentInitial, contacts);
                currentInitial = sortLetter;
            }
        }
    }

    public HotCitySectionMap update() {
        reset();
        appendExtraContacts();
        appendRecentContacts();
        // 添加全部联系人
        if (!AppUtils.isNullOrEmpty(contacts)) {
            appendContacts();
            updateHeaderIndexer();
        }
        return this;
    }

    private void appendExtraContacts() {
        if (!AppUtils.isNullOrEmpty(extraContactSections)) {
            for (ContactSection contactSection : extraContactSections) {
                this.add(contactSection.getHeaderDesc(), contactSection.getContacts());
            }
        }
    }

    private void appendContacts(String header, List<City> contacts) {
        // Passes a copy because the caller's buffer is cleared next and reused for the following
        // letter.
        this.add(header, new ArrayList<>(contacts));
        contacts.clear();
    }

    private void updateHeaderIndexer() {
        // Keys are section positions, read from getSectionHeaders by keys 0 to size-1. Example:
        // headers 0 recent, 1 'B', 2 'C' give {1: 'B', 2: 'C'}.
        headerIndexer = new SparseArray<>();

        SparseArray<String> headers = getSectionHeaders();
        for (int i = 0; i < headers.size(); i++) {
            String header = headers.get(i);
            if (belongHeaderIndexer(header)) headerIndexer.append(i, header);
        }
    }

    /**
     * Any header equal to an extra section's headerDesc is excluded as well, including a letter
     * header that happens to match one.
     */
    private boolean belongHeaderIndexer(String header) {
        if (!AppUtils.isNullOrEmpty(extraContactSections)) {
            for (ContactSection contactSection : extraContactSections) {
                if (StringUtils.equals(header, contactSection.getHeaderDesc())) return false;
            }
        }

        return !RECENT_CONTACTS_HEADER.equals(header);
    }

    /**
     * Description 辅助类，组装 {@link HotCitySectionMap}
     */
    public static class ContactSection {
        private String headerDesc;
        private List<City> contacts;

        public ContactSection(String headerDesc, List<City> contacts) {
            this.headerDesc = headerDesc;
            this.contacts = contacts;
        }

        public String getHeaderDesc() {
            return headerDesc;
        }

        public List<City> getContacts() {
            return contacts;
        }
    }
}
