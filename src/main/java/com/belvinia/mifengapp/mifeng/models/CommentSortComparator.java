/*
 * Orders comments by floor number, ascending or descending as chosen when constructed; any other
 * sort value, including null, makes every pair compare equal, so a stable sort keeps the original
 * order.
 */
package com.belvinia.mifengapp.mifeng.models;

import com.belvinia.mifengapp.mifeng.models.entities.secret.Comment;
import com.belvinia.mifengapp.mifeng.models.entities.secret.Sort;

import java.util.Comparator;

public class CommentSortComparator implements Comparator<Comment> {
    private Sort sort;

    public CommentSortComparator(Sort sort) {
        this.sort = sort;
    }

    @Override
    public int compare(Comment lhs, Comment rhs) {
        if (sort == Sort.ASC) {
            return lhs.getFloor() - rhs.getFloor();
        } else if (sort == Sort.DESC) {
            return rhs.getFloor() - lhs.getFloor();
        } else
            return 0;
    }
}
