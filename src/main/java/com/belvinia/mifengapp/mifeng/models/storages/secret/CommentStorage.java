/*
 * Holds two kinds of comment data for each secret id. Locally written comments are loaded lazily
 * through FileHelper under the name localComments, matched by commentTime, and written back on a
 * background thread after each change. Server comment sections, a full COMMENT list and a
 * HOT_COMMENT list, are cached in memory and read from CommentDao when missing or empty. get sorts
 * the COMMENT list on every call, and edits find comments by id in place, ending with
 * notifyDataChanged(UPDATE, secretId). save trims the COMMENT list to a window around a floor,
 * writes it to the database and sets the paging flags on the Secret.
 */
package com.belvinia.mifengapp.mifeng.models.storages.secret;

import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.core.type.TypeReference;
import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.CommentSortComparator;
import com.belvinia.mifengapp.mifeng.models.dao.secret.CommentDao;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.CommentListType;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Secret;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;
import com.belvinia.mifengapp.mifeng.models.helpers.FileHelper;
import com.belvinia.mifengapp.mifeng.models.storages.BaseStorage;
import com.belvinia.mifengapp.mifeng.utils.ThreadHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 评论
 */
public class CommentStorage extends BaseStorage {

    private static final Logger logger = LoggerFactory.getLogger(CommentStorage.class);

    private static final int COMMENT_PAGE_SIZE = 100;

    private CommentDao commentDao;

    /**
     * Null until the first local read. getLocalCommentsBySecretId fills it from the file, so every
     * local method goes through that getter first.
     */
    private Map<String, List<Comment>> cacheLocalComments;

    private FileHelper fileHelper;

    /**
     * Per secret, one list per CommentListType. Most methods read the COMMENT and HOT_COMMENT
     * entries without null checks, so a cached map is expected to hold both.
     */
    private Map<String, Map<CommentListType, List<Comment>>> cacheSectionComments;

    private Comment updatedRootComment;

    public CommentStorage(SQLiteDatabase db) {
        this.commentDao = new CommentDao(db);

        this.cacheSectionComments = new HashMap<String, Map<CommentListType, List<Comment>>>();
        this.fileHelper = AppFacade.instance().getFileHelper();
    }

    public List<Comment> getLocalCommentsBySecretId(String secretId) {
        if (this.cacheLocalComments == null) {
            this.cacheLocalComments = this.getLocalCommentFromFile();
        }
        // Returns null for a secret with no local comments; addLocalComment then creates and
        // registers a list itself.
        return this.cacheLocalComments.get(secretId);
    }

    public void clearAll() {
        // Clears only the database through the DAO; the in-memory maps keep their contents.
        this.commentDao.clearAll();
    }

    public void addLocalComment(String curSecretId, Comment localComment) {
        List<Comment> comments = getLocalCommentsBySecretId(curSecretId);
        if (comments == null) {
            comments = new ArrayList<Comment>();
            // The new list is registered in the map so that syncLocalCommentToFile includes it
            // when it writes.
            cacheLocalComments.put(curSecretId, comments);
        }
        boolean isExisted = false;
        for (Comment comment : comments) {
            // Identity for local comments is the commentTime in milliseconds, not the id, so a
            // second comment with the same timestamp is ignored.
            if (localComment.getCommentTime().getTime() == comment.getCommentTime().getTime()) {
                isExisted = true;
                break;
            }
        }
        if (isExisted == false) {
            comments.add(localComment);
            this.syncLocalCommentToFile();
        }
        // Listeners are notified even when the comment already existed and nothing was written.
        this.notifyDataChanged(ChangeType.UPDATE, curSecretId);
    }

    /**
     * Returns true only when a comment with the same commentTime was found and removed.
     * deleteComment uses this result to decide whether to touch the server sections.
     */
    private boolean deleteLocalComment(String secretId, Comment delComment) {
        List<Comment> comments = getLocalCommentsBySecretId(secretId);
        if (comments != null) {
            Comment targetComment = null;
            for (Comment comment : comments) {
                if (delComment.getCommentTime().getTime() == comment.getCommentTime().getTime()) {
                    targetComment = comment;
                    break;
                }
            }
            if (targetComment != null) {
                comments.remove(targetComment);
                this.syncLocalCommentToFile();
                return true;
            }
        }
        return false;
    }

    private void syncLocalCommentToFile() {
        // A shallow copy of the outer map is taken on the calling thread, so later puts do not
        // reach the background write. The inner lists are still the same objects.
        final Map<String, List<Comment>> localComments = new HashMap<String,
                List<Comment>>(this.cacheLocalComments);
        ThreadHelper.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Write failures are only logged. The in-memory map stays as it is for this
                    // session.
                    fileHelper.writePrivate("localComments", localComments);
                } catch (Exception e) {
                    logger.error(e.toString(), e);
                }
            }
        });
    }

    private Map<String, List<Comment>> getLocalCommentFromFile() {
        TypeReference<Map<String, List<Comment>>> type = new TypeReference<Map<String, List<Comment>>>() {
        };
        Map<String, List<Comment>> localComments = null;
        try {
            // Any exception is logged and leaves localComments null, which becomes an empty map
            // below.
            localComments = fileHelper.readPrivate("localComments", type);
        } catch (Exception e) {
            logger.error(e.toString(), e);
        }

        if (localComments == null) {
            localComments = new HashMap<String, List<Comment>>();
        } else {
            for (String key : localComments.keySet()) {
                List<Comment> comments = localComments.get(key);
                Iterator<Comment> it = comments.iterator();
                while (it.hasNext()) {
                    Comment comment = it.next();
                    // Entries without a commentTime are dropped, because every local lookup
                    // compares commentTime values.
                    if (comment.getCommentTime() == null) {
                        it.remove();
                        continue;
                    }
                    // Any status other than SUCCESS is loaded as FAILED.
                    if (comment.getStatus() != Comment.CommentStatus.SUCCESS) {
                        comment.setStatus(Comment.CommentStatus.FAILED);
                    }
                }
            }
        }

        return localComments;
    }

    /**
     * The asc argument may be any Sort and only orders the COMMENT list. When the cache is missing
     * or empty it is refilled from the DAO, and put fires a notification during this read.
     */
    public Map<CommentListType, List<Comment>> get(String secretId, Sort asc) {
        Map<CommentListType, List<Comment>> comments = this.cacheSectionComments.get(secretId);
        if (comments == null || comments.isEmpty()) {
            comments = this.commentDao.getBySecretId(secretId);
            this.put(secretId, comments);
        }

        // 按照排序规则排序
        Collections.sort(comments.get(CommentListType.COMMENT), new CommentSortComparator(asc));

        // 热评中的评论需要把回复去掉
        for (Comment comment : comments.get(CommentListType.HOT_COMMENT)) {
            // This clears the replies on the cached hot comment objects themselves, so later reads
            // of the same instances also see null replies.
            comment.setReplies(null);
        }

        return comments;
    }

    /**
     * Builds a new two-entry map that replaces any cached lists for the secret, then notifies
     * through the map overload.
     */
    public void put(String secretId, List<Comment> commentList, List<Comment> hotCommentList) {
        Map<CommentListType, List<Comment>> commentListMap = new HashMap<CommentListType,
                List<Comment>>();
        commentListMap.put(CommentListType.COMMENT, commentList);
        commentListMap.put(CommentListType.HOT_COMMENT, hotCommentList);
        put(secretId, commentListMap);
    }

    public void put(String secretId, Map<CommentListType, List<Comment>> commentListMap) {
        cacheSectionComments.put(secretId, commentListMap);

        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    /**
     * Expects the secret's sections to be cached already. The trimmed COMMENT list replaces the
     * cached one and is written to the database together with HOT_COMMENT, then the paging flags
     * are set on the Secret. No notification is sent.
     */
    public void save(Secret data, int floor, Sort sort) {
        Map<CommentListType, List<Comment>> commentListMap = this.cacheSectionComments
                .get(data.getId());
        List<Comment> allComments = commentListMap.get(CommentListType.COMMENT);
        if (allComments.isEmpty()) {
            return;
        }

        // 按照排序规则排序后的位置
        Collections.sort(allComments, new CommentSortComparator(sort));
        // Index stays 0 when no comment has this floor, so the window then starts from the first
        // comment.
        int index = 0;
        for (int i = 0; i < allComments.size(); i++) {
            if (allComments.get(i).getFloor() == floor) {
                index = i;
                break;
            }
        }
        // 页面中只保留目标前面和后面 50 条数据
        int start = Math.max(0, index - COMMENT_PAGE_SIZE / 2);
        // Example: with 250 comments and the target at index 200, start is 150 and end is min(249,
        // 250) = 249. That keeps 100 comments, with hasPrev true and hasNext false.
        int end = Math.min(allComments.size() - 1, index + COMMENT_PAGE_SIZE / 2);
        List<Comment> pageComments = new ArrayList<Comment>();
        for (int i = start; i <= end; i++) {
            pageComments.add(allComments.get(i));
        }
        commentListMap.put(CommentListType.COMMENT, pageComments);
        // The database receives only the windowed page, not the full list.
        this.commentDao.createOrUpdate(data.getId(), commentListMap);

        boolean hasPrev = start > 0;
        boolean hasNext = end < allComments.size() - 1;
        data.setHasPrev(hasPrev);
        data.setHasNext(hasNext);
    }

    /**
     * Appends to the cached COMMENT list without checking ids or sorting; the list is re-sorted on
     * the next get.
     */
    public void add(String secretId, List<Comment> commentList) {
        Map<CommentListType, List<Comment>> allComments = this.cacheSectionComments.get(secretId);
        allComments.get(CommentListType.COMMENT).addAll(commentList);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    /**
     * Clears and refills the existing list object, so anyone holding that reference sees the new
     * contents.
     */
    public void replace(String secretId, List<Comment> commentList) {
        Map<CommentListType, List<Comment>> allComments = this.cacheSectionComments.get(secretId);
        List<Comment> comments = allComments.get(CommentListType.COMMENT);
        comments.clear();
        comments.addAll(commentList);
        notifyDataChanged(ChangeType.UPDATE, secretId);
    }

    /**
     * Local comments are matched by commentTime and server comments by id. A comment found locally
     * is not removed from the sections or the database.
     */
    public void deleteComment(String secretId, Comment delComment) {
        //先尝试删除本地的评论
        if (!this.deleteLocalComment(secretId, delComment)) {
            // 本地评论不存在，则删除缓存和数据库中的评论
            Map<CommentListType, List<Comment>> comments = this.cacheSectionComments.get(secretId);
            List<Comment> hotComment = comments.get(CommentListType.HOT_COMMENT);
            List<Comment> allComment = comments.get(CommentListType.COMMENT);
            int length = hotComment.size();
            for (int i = 0; i < length; i++) {
                if (StringUtils.equals(hotComment.get(i).getId(), delComment.getId())) {
                    // Only the first match is removed from each list, and the break stops the loop
                    // before the stale length matters.
                    hotComment.remove(i);
                    break;
                }
            }
            length = allComment.size();
            for (int i = 0; i < length; i++) {
                if (StringUtils.equals(allComment.get(i).getId(), delComment.getId())) {
                    allComment.remove(i);
                    break;
                }
            }

            // The DAO delete runs whether or not the comment was found in either cached list.
            this.commentDao.delete(delComment);
            notifyDataChanged(ChangeType.UPDATE, secretId);
        } else {
            notifyDataChanged(ChangeType.UPDATE, secretId);
        }
    }

    /**
     * Stores the given object in both lists by id, so the hot and full lists may then share one
     * instance. No notification is sent if neither list had it.
     */
    public void update(String secretId, Comment comment) {
        Map<CommentListType, List<Comment>> comments = this.cacheSectionComments.get(secretId);

        List<Comment> hotComment = comments.get(CommentListType.HOT_COMMENT);
        List<Comment> allComment = comments.get(CommentListType.COMMENT);

        boolean isUpdate = false;
        int length = hotComment.size();
        for (int i = 0; i < length; i++) {
            if (StringUtils.equals(hotComment.get(i).getId(), comment.getId())) {
                hotComment.set(i, comment);
                isUpdate = true;
                break;
            }
        }
        length = allComment.size();
        for (int i = 0; i < length; i++) {
            if (StringUtils.equals(allComment.get(i).getId(), comment.getId())) {
                allComment.set(i, comment);
                isUpdate = true;
                break;
            }
        }
        if (isUpdate) {
            notifyDataChanged(ChangeType.UPDATE, secretId);
        }
    }

    /**
     * Copies counts and flags onto the existing objects in both lists instead of replacing them.
     * Nothing happens if the secret has no cached sections.
     */
    public void updateCommentLikeState(String secretId, Comment curUserComment) {
        if (this.cacheSectionComments == null) {
            this.cacheLocalComments = new HashMap<String, List<Comment>>();
        }
        Map<CommentListType, List<Comment>> comments = this.cacheSectionComments.get(secretId);

        if (comments != null) {
            boolean isUpdated = false;
            List<Comment> hotComment = comments.get(CommentListType.HOT_COMMENT);
            List<Comment> allComment = comments.get(CommentListType.COMMENT);
            int length = hotComment.size();
            for (int i = 0; i < length; i++) {
                Comment comment = hotComment.get(i);
                if (StringUtils.equals(comment.getId(), curUserComment.getId())) {
                    comment.setLikedCount(curUserComment.getLikedCount());
                    comment.setLikedByCurUser(curUserComment.isLikedByCurUser());
                    comment.setDislikedCount(curUserComment.getDislikedCount());
                    comment.setDislikedByCurUser(curUserComment.isDislikedByCurUser());
                    isUpdated = true;
                    break;
                }
            }
            length = allComment.size();
            for (int i = 0; i < length; i++) {
                Comment comment = allComment.get(i);
                if (StringUtils.equals(comment.getId(), curUserComment.getId())) {
                    comment.setLikedCount(curUserComment.getLikedCount());
                    comment.setLikedByCurUser(curUserComment.isLikedByCurUser());
                    comment.setDislikedCount(curUserComment.getDislikedCount());
                    comment.setDislikedByCurUser(curUserComment.isDislikedByCurUser());
                    isUpdated = true;
                    break;
                }
            }
            if (isUpdated) {
                notifyDataChanged(ChangeType.UPDATE, secretId);
            }
        }
    }

    /**
     * Replies are copied into each matching comment's existing reply list. Nothing happens, and no
     * one is notified, when the secret has no cached sections.
     */
    public void updateCommentReplies(String secretId, Comment curUserComment) {
        Map<CommentListType, List<Comment>> comments = this.cacheSectionComments.get(secretId);

        if (comments != null) {
            boolean isUpdated = false;
            List<Comment> hotComment = comments.get(CommentListType.HOT_COMMENT);
            List<Comment> allComment = comments.get(CommentListType.COMMENT);

            int length = hotComment.size();
            for (int i = 0; i < length; i++) {
                Comment comment = hotComment.get(i);
                if (StringUtils.equals(comment.getId(), curUserComment.getId())) {
                    comment.getReplies().clear();
                    comment.getReplies().addAll(curUserComment.getReplies());
                    isUpdated = true;
                    break;
                }
            }
            length = allComment.size();
            for (int i = 0; i < length; i++) {
                Comment comment = allComment.get(i);
                if (StringUtils.equals(comment.getId(), curUserComment.getId())) {
                    comment.getReplies().clear();
                    comment.getReplies().addAll(curUserComment.getReplies());
                    isUpdated = true;
                    break;
                }
            }
            if (isUpdated) {
                notifyDataChanged(ChangeType.UPDATE, secretId);
            }
        }
    }
}
