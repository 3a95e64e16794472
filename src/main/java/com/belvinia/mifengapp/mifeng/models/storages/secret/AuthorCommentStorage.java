/*
 * Keeps in-memory comment state for each secret id: the comment list, its sort order, whether
 * earlier or later pages exist, and a floor position. getComments sorts the cached list by the
 * secret's current sort and strips replies before returning that same live list, so callers edit
 * the cache directly. Methods that change a list or the sort call notifyDataChanged(UPDATE,
 * secretId) when something actually changed; the hasPrev, hasNext and floor setters do not notify.
 * save replaces the cached list with a window around a floor and records the matching hasPrev and
 * hasNext flags.
 */
package com.belvinia.mifengapp.mifeng.models.storages.secret;

import com.belvinia.mifengapp.mifeng.models.CommentSortComparator;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.lang.StringUtils;

public class AuthorCommentStorage extends BaseStorage {

    /**
     * Width of the window kept by save: half of it, 50, is taken on each side of the target, so at
     * most 101 comments survive.
     */
    private static final int COMMENT_PAGE_SIZE = 100;

    /**
     * Per-secret comment list. getComments returns this same list object, so edits made through
     * the returned reference change the cache.
     */
    private Map<String, List<Comment>> cachedComments;

    private Map<String, Sort> cachedSorts;

    /**
     * Keys that were never set read as false in hasPrev and hasNext.
     */
    private Map<String, Boolean> cachedHasPrevs;

    private Map<String, Boolean> cachedHasNexts;

    private Map<String, Integer> cachedFloors;

    public AuthorCommentStorage() {
        cachedComments = new HashMap<String, List<Comment>>();
        cachedSorts = new HashMap<String, Sort>();
        cachedHasPrevs = new HashMap<String, Boolean>();
        cachedHasNexts = new HashMap<String, Boolean>();
        cachedFloors = new HashMap<String, Integer>();
    }

    /**
     * Lazily defaults to ascending and stores that default, so getComments and save sort the same
     * way on later calls.
     */
    public Sort getSort(String secretId) {
        Sort sort = cachedSorts.get(secretId);
        if (sort == null) {
            sort = Sort.ASC;
            cachedSorts.put(secretId, sort);
        }
        return sort;
    }

    public void setSort(String secretId, Sort sort) {
        cachedSorts.put(secretId, sort);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    public boolean hasPrev(String secretId) {
        // A null Boolean for a secret that was never set converts to false.
        return BooleanUtils.toBoolean(cachedHasPrevs.get(secretId));
    }

    public void setHasPrev(String secretId, boolean hasPrev) {
        cachedHasPrevs.put(secretId, hasPrev);
    }

    public boolean hasNext(String secretId) {
        return BooleanUtils.toBoolean(cachedHasNexts.get(secretId));
    }

    public void setHasNext(String secretId, boolean hasNext) {
        cachedHasNexts.put(secretId, hasNext);
    }

    public int getFloor(String secretId) {
        Integer floor = cachedFloors.get(secretId);
        // A floor that was never set reads as 0.
        return floor == null ? 0 : floor;
    }

    public void setFloor(String secretId, int floor) {
        cachedFloors.put(secretId, floor);
    }

    public List<Comment> getComments(String secretId) {
        List<Comment> comments = cachedComments.get(secretId);
        // An empty cached list is also swapped for a fresh list stored under the key, so an empty
        // list given to putComments is not kept.
        if (comments == null || comments.isEmpty()) {
            comments = new ArrayList<Comment>();
            cachedComments.put(secretId, comments);
        }

        // Sorting runs in place on every read. Order lost through addComment or addComments is
        // restored only on the next read.
        Collections.sort(comments, new CommentSortComparator(getSort(secretId)));
        for (Comment comment : comments) {
            // Replies are cleared on the cached comment objects themselves, not on copies.
            comment.setReplies(null);
        }

        return comments;
    }

    public void putComments(String secretId, List<Comment> comments) {
        cachedComments.put(secretId, comments);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    /**
     * Upsert by id: the first comment with an equal id is replaced in place, otherwise the comment
     * is appended at the end without re-sorting. StringUtils.equals treats two null ids as equal.
     */
    public void addComment(String secretId, Comment comment) {
        List<Comment> comments = getComments(secretId);

        int length = comments.size();

        for (int i = 0; i < length; i++) {
            if (StringUtils.equals(comments.get(i).getId(), comment.getId())) {
                comments.set(i, comment);
                notifyDataChanged(ChangeType.UPDATE, secretId);
                return;
            }
        }

        comments.add(comment);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    /**
     * Appends without checking ids, unlike addComment, so duplicates are possible.
     */
    public void addComments(String secretId, List<Comment> comments) {
        getComments(secretId).addAll(comments);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    public void deleteComment(String secretId, Comment comment) {
        List<Comment> comments = getComments(secretId);

        int length = comments.size();
        boolean hasDeleted = false;

        for (int i = 0; i < length; i++) {
            if (StringUtils.equals(comments.get(i).getId(), comment.getId())) {
                // Removing inside the indexed loop works only because the loop breaks right after.
                // Only the first match is removed.
                comments.remove(i);
                hasDeleted = true;
                break;
            }
        }

        if (hasDeleted) {
            notifyDataChanged(ChangeType.UPDATE, secretId);
        }
    }

    /**
     * Replaces the first comment with a matching id. If none matches, nothing is added and no
     * notification is sent.
     */
    public void update(String secretId, Comment comment) {
        List<Comment> comments = getComments(secretId);
        int length = comments.size();

        for (int i = 0; i < length; i++) {
            if (StringUtils.equals(comments.get(i).getId(), comment.getId())) {
                comments.set(i, comment);
                notifyDataChanged(ChangeType.UPDATE, secretId);
                break;
            }
        }
    }

    public void updateCommentLikeState(String secretId, Comment currentUserComment) {
        List<Comment> comments = getComments(secretId);

        int length = comments.size();
        boolean hasUpdated = false;

        for (int i = 0; i < length; i++) {
            Comment comment = comments.get(i);

            if (StringUtils.equals(comment.getId(), currentUserComment.getId())) {
                // Only the like and dislike counts and flags are copied onto the cached object;
                // all its other fields are kept.
                comment.setLikedCount(currentUserComment.getLikedCount());
                comment.setLikedByCurUser(currentUserComment.isLikedByCurUser());
                comment.setDislikedCount(currentUserComment.getDislikedCount());
                comment.setDislikedByCurUser(currentUserComment.isDislikedByCurUser());
                hasUpdated = true;
                break;
            }
        }

        if (hasUpdated) {
            notifyDataChanged(ChangeType.UPDATE, secretId);
        }
    }

    public void updateCommentReplies(String secretId, Comment currentUserComment) {
        List<Comment> comments = getComments(secretId);

        int length = comments.size();
        boolean hasUpdated = false;

        for (int i = 0; i < length; i++) {
            Comment comment = comments.get(i);

            if (StringUtils.equals(comment.getId(), currentUserComment.getId())) {
                // Reply contents are replaced inside the existing list rather than by swapping the
                // list reference.
                comment.getReplies().clear();
                comment.getReplies().addAll(currentUserComment.getReplies());
                hasUpdated = true;
                break;
            }
        }

        if (hasUpdated) {
            notifyDataChanged(ChangeType.UPDATE, secretId);
        }
    }

    public void save(String secretId, int floor) {
        List<Comment> comments = cachedComments.get(secretId);
        // With nothing cached there is nothing to trim, so the flags and the notification are
        // skipped.
        if (AppUtils.isNullOrEmpty(comments)) {
            return;
        }

        // 按照排序规则排序后的位置
        Collections.sort(comments, new CommentSortComparator(getSort(secretId)));

        // If no comment has this floor, index stays 0 and the window starts at the head of the
        // list.
        int index = 0;
        for (int i = 0; i < comments.size(); i++) {
            Comment c = comments.get(i);
            if (c.getFloor() == floor) {
                index = i;
                break;
            }
        }

        // 页面中只保留目标前面和后面 50 条数据
        int start = Math.max(0, index - COMMENT_PAGE_SIZE / 2);
        // Example: with 300 comments and the target at index 120, start is 70 and end is 170, so
        // 101 are kept. With the target at index 10, start is 0 and end is 60.
        int end = Math.min(comments.size() - 1, index + COMMENT_PAGE_SIZE / 2);

        List<Comment> result = new ArrayList<Comment>();
        for (int i = start; i <= end; i++) {
            result.add(comments.get(i));
        }

        cachedComments.put(secretId, result);

        // The flags record whether comments were cut off before or after the kept window.
        boolean hasPrev = start > 0;
        boolean hasNext = end < comments.size() - 1;
        cachedHasPrevs.put(secretId, hasPrev);
        cachedHasNexts.put(secretId, hasNext);

        // 通知页面刷新评论列表
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }
}
