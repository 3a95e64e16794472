/*
 * Pairs a sent comment's secret id with a local comment and a comment that setComment can replace
 * later; secretId and localComment are fixed once constructed.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public class SendCommnetResult {
   
    private String secretId;
    private Comment comment;
    private Comment localComment;
    
    public SendCommnetResult(String secretId, Comment comment, Comment localComment) {
        this.secretId = secretId;
        this.comment = comment;
        this.localComment = localComment;
    }

    public String getSecretId() {
        return secretId;
    }

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

    public Comment getLocalComment() {
        return localComment;
    }

}
