/*
 * Builds a sectioned friend list on top of SectionMap, where each section pairs a header string
 * with a list of ChatFriend. update() rebuilds it in a fixed order: extra sections first, then the
 * recent-contacts section if it has entries, then one section per initial letter or # for anything
 * else, and finally headerIndexer. headerIndexer keeps only the letter and # headers, keyed by
 * section index. Changes to contacts, recent contacts or extra sections reach the sections only
 * when update() runs again. getSectionForHeaderIndexer turns an indexer position into a row offset
 * in the flattened list.
 */
package com.belvinia.mifengapp.mifeng.models.entities.friend;

import android.util.SparseArray;

import com.belvinia.mifengapp.mifeng.models.entities.SectionMap;
import com.belvinia.mifengapp.mifeng.ui.activities.friend.PinyinComparator;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 功能描述: 对friend字母分割表
 */

public class FriendSectionMap extends SectionMap<String, ChatFriend> {
    private static final String RECENT_CONTACTS_HEADER = "最近联系人";//header对应的key是String,实体对应的是ChatFriend
    private static final String NON_LETTER_HEADER = "#";//非英文字母key对应的header
    private static final int RECENT_CONTACT_MAX_COUNT = 7;

    protected List<ChatFriend> contacts;//所有的联系人
    protected List<ChatFriend> recentContacts;//最近联系人
    protected SparseArray<String> headerIndexer;//一个sectionMap对应一个headerIndexer
    public PinyinComparator pinyinComparator;//对于拼音的比较类
    private List<ContactSection> extraContactSections;//额外的联系人分组

    /**
     * contacts is still null here, so update() only resets the map and builds no sections or
     * indexer.
     */
    public FriendSectionMap() {
        pinyinComparator = new PinyinComparator();
        update();
    }

    /**
     * Does not call update() and leaves pinyinComparator null, so the caller must call update()
     * before reading sections or the indexer.
     */
    public FriendSectionMap(List<ChatFriend> contacts, List<ChatFriend> recentContacts) {
        this.contacts = contacts;
        this.recentContacts = recentContacts;
    }


    /**
     * Replaces any earlier extra sections rather than adding to them; the new ones appear at the
     * next update() and are kept out of headerIndexer.
     */
    public void addContactSection(List<ContactSection> extraContactSections) {
        this.extraContactSections = extraContactSections;
    }


    public List<ChatFriend> getContacts() {
        return contacts;
    }


    public List<ChatFriend> getRecentContacts() {
        return recentContacts;
    }

    //刚开始recentContacts或为空，需要创建
    public void addRecentContact(ChatFriend contact) {
        if (recentContacts == null) recentContacts = new ArrayList<ChatFriend>();

        // contains and remove depend on ChatFriend equality, so a contact already in the list
        // moves to the front instead of appearing twice.
        if (recentContacts.contains(contact)) recentContacts.remove(contact);//重复则先删掉
        recentContacts.add(0, contact);
        recentContacts = AppUtils.takeFirst(recentContacts, RECENT_CONTACT_MAX_COUNT);//保留7个
    }

    /**
     * Builds the indexer only on the first request; later changes to the sections show up here
     * only after update() rebuilds it.
     */
    public SparseArray<String> getHeadersIndexer() {
        if (headerIndexer == null) {
            updateHeaderIndexer();//这个函数先生成了一个headerIndexer
        }
        return headerIndexer;
    }

    /**
     * The number of list rows before the indexed section: each earlier section's header row and
     * its friends. With sizes 3, 2, 4 and key 1 this gives 4. Reads headerIndexer directly, so it
     * must already be built.
     */
    public int getSectionForHeaderIndexer(int sectionPos) {
        // sectionPos counts only indexed headers, not all sections; with one extra section and a
        // recent-contacts section before the letters, position 0 maps to section 2.
        int section = headerIndexer.keyAt(sectionPos);//headerIndexer的key是section下标，value是header
        int position = 0;
        SparseArray<List<ChatFriend>> key = getSectionData();//section的key是id,value是List<Data>
        for (int indexer = 0; indexer < section; indexer++) {//累加到该section（不含）为止的头和数据数量
            position += key.valueAt(indexer).size() + 1;//获取下标为indexer的列表的长度，也就是这个section中包含的数据数量
        }
        return position;
    }




    private void appendRecentContacts() {
        if (!AppUtils.isNullOrEmpty(recentContacts)) add(RECENT_CONTACTS_HEADER, recentContacts);//最近联系人头
    }


    private void appendContacts() {
        List<ChatFriend> sectionList = new ArrayList<ChatFriend>();
        String preInitial = null, curInitial;
        // Only neighbouring contacts with the same initial are merged, so the list has to be
        // ordered by initial. Initials A, A, B, 3 give sections A(2), B(1) and #(1), while A, B, A
        // gives two A sections.
        for (ChatFriend contact : contacts) {
            curInitial = PinyinComparator.toPinyin(contact.getShowName()).substring(0, 1).toUpperCase();
            //排除非英文字母开头的，如果第一个字母不是英文字母，都用#来表示
            char firstChar = curInitial.charAt(0);
            if (firstChar < 'A' || firstChar > 'Z') {//如果是非英文的都放到一起
                curInitial = NON_LETTER_HEADER;
            }

            if (!StringUtils.equals(preInitial, curInitial)) {
                // When the initial changes, the collected contacts are flushed under the previous
                // initial; for the first contact preInitial is null and nothing is flushed.
                if (preInitial != null) appendContacts(preInitial, sectionList);

                //首字母更新到前一个名称
                preInitial = curInitial;//preIntial是每个section的页眉字母，和data没关系
            }
            //收集好所有以同一字母开头的
            sectionList.add(contact);
            //固定的函数list.indexOf(object)，获取object在list中下标
            if (contacts.indexOf(contact) == contacts.size() - 1) appendContacts(preInitial, sectionList);//这是最后一个
            //否则最后一个数据就append不好
        }
        }

    public FriendSectionMap update() {
        reset();
        if (!AppUtils.isNullOrEmpty(contacts)) {
            appendExtraContacts();
            appendRecentContacts();
            appendContacts();
            updateHeaderIndexer();
        }
        return this;
    }

    //添加额外的联系人列表
    private void appendExtraContacts() {
        if (!AppUtils.isNullOrEmpty(extraContactSections)) {
            for (ContactSection contactSection : extraContactSections) {
                add(contactSection.getHeaderDesc(), contactSection.getContacts());
            }
        }
    }

    private void appendContacts(String key, List<ChatFriend> sectionList) {
        add(key, new ArrayList<ChatFriend>(sectionList));//添加副本后清空列表，供下一个section继续收集数据
        sectionList.clear();
    }

    /**
     * Records the loop index as the key for each header that passes belongHeaderIndexer, so keys
     * are section indices with gaps where excluded sections sit.
     */
    private void updateHeaderIndexer() {//根据当前的section header重新生成headerIndexer
        headerIndexer = new SparseArray<String>();
        SparseArray<String> headerSlice = getSectionHeaders();
        for (int index = 0; index < headerSlice.size(); index++) {
            String header = headerSlice.get(index);
            if (belongHeaderIndexer(header)) {//只有可作为字典索引的header才加入
                headerIndexer.append(index, header);
            }
        }
    }

    /**
     * Excludes the recent-contacts header in both branches and, when extra sections exist, each
     * extra section's header; a letter header equal to an extra header is dropped too.
     */
    private boolean belongHeaderIndexer(String header) {//可以作为字典顺序的header
        if (!AppUtils.isNullOrEmpty(extraContactSections)) {
            for (ContactSection contactSection : extraContactSections) {
                if (StringUtils.equals(header, contactSection.getHeaderDesc())) return false;
            }
            return !RECENT_CONTACTS_HEADER.equals(header);
        } else {
            return !RECENT_CONTACTS_HEADER.equals(header);
        }
    }

    /**
     * An extra group that update() adds before recent contacts, shown under headerDesc and left
     * out of headerIndexer.
     */
    public static class ContactSection {
        private String headerDesc;
        private List<ChatFriend> contacts;

        public ContactSection(String headerDesc, List<ChatFriend> contacts) {
            this.headerDesc = headerDesc;
            this.contacts = contacts;
        }

        public String getHeaderDesc() {
            return headerDesc;
        }

        public List<ChatFriend> getContacts() {
            return contacts;
        }
    }
}
