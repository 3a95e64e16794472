/*
 * Splits a contact list into header-keyed sections for an indexed list, using SectionMap's add,
 * reset and section data. update rebuilds it: the recent contacts go in under their own header,
 * contacts are grouped by initial, then the header indexer is rebuilt to map section index to
 * header for every section but the recent one. A new section starts whenever the initial changes,
 * so contacts must already be sorted by initial or one letter appears in several sections.
 */
package com.belvinia.mifengapp.mifeng.models.entities;

import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述: 对通讯录联系人的字母分割表. The recent contacts come first, then one section per initial
 * of the contacts' sort key; initials outside A to Z go under "#".
 */
public class ContactSectionMap extends SectionMap<String, Contact> {
    private static final String RECENT_CONTACTS_HEADER = "最近联系人";
    private static final String NON_LETTER_HEADER = "#";
    /**
     * After an eighth distinct contact is added, the oldest recent contact drops off the end.
     */
    private static final int RECENT_CONTACT_MAX_COUNT = 7;

    protected List<Contact> contacts;
    protected List<Contact> recentContacts;
    protected SparseArray<String> headerIndexer;

    /**
     * The sections stay empty until update is called.
     */
    public ContactSectionMap(List<Contact> contacts, List<Contact> recentContacts) {
        this.contacts = contacts;
        this.recentContacts = recentContacts;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public List<Contact> getRecentContacts() {
        return recentContacts;
    }

    /**
     * Moves the contact to the front of the recent contacts, keeps seven at most and rebuilds the
     * sections.
     */
    public void addRecentContact(Contact contact) {
        if (recentContacts == null) recentContacts = new ArrayList<Contact>();

        // Removing an existing entry first keeps each contact once: re-adding the third recent
        // contact moves it to the front and leaves the list size unchanged.
        if (recentContacts.contains(contact)) recentContacts.remove(contact);
        recentContacts.add(0, contact);
        recentContacts = AppUtils.takeFirst(recentContacts, RECENT_CONTACT_MAX_COUNT);
        update();
    }

    public SparseArray<String> getHeadersIndexer() {
        // Built lazily on first use, since the constructor leaves it null.
        if (headerIndexer == null) {
            updateHeaderIndexer();
        }
        return headerIndexer;
    }

    /**
     * The number of list rows before the indexed section: each earlier section's header row and
     * its contacts.
     */
    public int getSectionForHeaderIndexer(int sectionPos) {
        // keyAt turns the indexer position into a section index; e.g. with 3 recent contacts at
        // section 0 and 5 contacts under A at section 1, asking for position 1 (section B, index
        // 2) gives (3+1)+(5+1)=10.
        int section = getHeadersIndexer().keyAt(sectionPos);
        int position = 0;
        SparseArray<List<Contact>> data = getSectionData();
        for (int indexer = 0; indexer < section; indexer++) {
            position += data.valueAt(indexer).size() + 1;
        }
        return position;
    }

    public ContactSectionMap update() {
        reset();
        // Recent contacts are added before the lettered groups, so when present they take the
        // first section.
        if (!AppUtils.isNullOrEmpty(recentContacts)) add(RECENT_CONTACTS_HEADER, recentContacts);
        if (!AppUtils.isNullOrEmpty(contacts)) appendContacts();
        updateHeaderIndexer();
        return this;
    }

    private void appendContacts() {
        List<Contact> sectionList = new ArrayList<Contact>();
        // preInitial stays null until the first contact, so an empty list adds no section.
        String preInitial = null, curInitial;
        for (Contact contact : contacts) {
            curInitial = getInitial(contact);
            if (!StringUtils.equals(preInitial, curInitial)) {
                // The finished group is flushed under its initial; a later contact with an earlier
                // initial starts a new section, e.g. A, B, A gives three sections.
                if (preInitial != null) appendContacts(preInitial, sectionList);
                preInitial = curInitial;
            }
            sectionList.add(contact);
        }
        // The last group has no later change of initial to flush it, so it is added after the
        // loop.
        if (preInitial != null) appendContacts(preInitial, sectionList);
    }

    private static String getInitial(Contact contact) {
        String key = contact.getSortKey();
        if (StringUtils.isEmpty(key)) {
            // Without a sort key, the pinyin of the display name serves as the key.
            key = PinyinComparator.toPinyin(contact.getDisplayName());
        }
        if (StringUtils.isEmpty(key)) {
            return NON_LETTER_HEADER;
        }
        String initial = key.substring(0, 1).toUpperCase();
        char firstChar = initial.charAt(0);
        // Only A to Z count after upper-casing; a key starting with a digit or symbol, e.g. '3' or
        // '@', goes under #.
        if (firstChar < 'A' || firstChar > 'Z') {
            initial = NON_LETTER_HEADER;
        }
        return initial;
    }

    private void appendContacts(String key, List<Contact> sectionList) {
        // A copy is stored because sectionList is cleared and reused for the next group.
        add(key, new ArrayList<Contact>(sectionList));
        sectionList.clear();
    }

    private void updateHeaderIndexer() {
        headerIndexer = new SparseArray<String>();
        SparseArray<String> headerSlice = getSectionHeaders();
        for (int index = 0; index < headerSlice.size(); index++) {
            String header = headerSlice.get(index);
            // The recent section is left out, but the indexer keys keep each section's index so
            // getSectionForHeaderIndexer can count the rows before it.
            if (!RECENT_CONTACTS_HEADER.equals(header)) {
                headerIndexer.append(index, header);
            }
        }
    }
}
