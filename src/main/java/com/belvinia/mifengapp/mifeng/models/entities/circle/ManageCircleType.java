/*
 * Four circle groupings, each carrying a display title.
 */
package com.belvinia.mifengapp.mifeng.models.entities.circle;

public enum ManageCircleType {

    TOPCIRCLES("置顶到首页"),
    MYCIRCLES("我的圈子"),
    JOINCIRCLES("我加入的"),
    SUBSCRIBEDCIRCLES("我关注的圈子");

    /**
     * All four constants use the title-only constructor, so getIndex returns 0 for each of them.
     */
    private int index;
    private String title;

    private ManageCircleType(int index, String title) {
        this.index = index;
        this.title = title;
    }
    private ManageCircleType(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

}
