/*
 * Result of loading a secret's comments. It adds an increment count, a flag for whether a page of
 * comments was loaded, and the LoadPageCommentDirection to the fields of SecretResultData.
 */
package com.belvinia.mifengapp.mifeng.models.entities.secret;

public class SecretCommentResultData extends SecretResultData{
    private int increCount;
    private boolean isLoadPageComments;
    private LoadPageCommentDirection direction;
    
    /**
     * Leaves the count at 0, the flags false and direction null.
     */
    public SecretCommentResultData() {

    }

    /**
     * Passes the paging flags to SecretResultData; direction is not set here and stays null until
     * setDirection.
     */
    public SecretCommentResultData(int increCount, boolean isLoadPageComments,
            boolean hasPrev, boolean hasNext) {
        super(hasPrev, hasNext);
        this.increCount = increCount;
        this.isLoadPageComments = isLoadPageComments;
    }

    /**
     * 增量数目
     */
    public int getIncreCount() {
        return increCount;
    }

    /**
     * 设置增量数目
     */
    public void setIncreCount(int increCount) {
        this.increCount = increCount;
    }

    public boolean isLoadPageComments() {
        return isLoadPageComments;
    }

    public void setLoadPageComments(boolean isLoadPageComments) {
        this.isLoadPageComments = isLoadPageComments;
    }

    public LoadPageCommentDirection getDirection() {
        return direction;
    }

    public void setDirection(LoadPageCommentDirection direction) {
        this.direction = direction;
    }

    /**
     * Prints only this class's three fields; nothing inherited from SecretResultData appears.
     */
    @Override
    public String toString() {
        return "SecretCommentResultData [increCount=" + increCount
                + ", isLoadPageComments=" + isLoadPageComments + ", direction="
                + direction + "]";
    }

    
    
}
