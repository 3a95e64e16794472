/*
 * Enumerates five sort choices, each pairing a display title with a type string that the getters
 * return.
 */
package com.belvinia.mifengapp.mifeng.models.entities.bibi;

public enum BibiSort {
    BIBI_ALL("全部","RECOMMEND_ALL"),BIBI_RED("红方","RECOMMEND_RED"),BIBI_BULE("蓝方","RECOMMEND_BLUE"),BIBI_HOT("最早","EARLIEST"),BIBI_NEW("最新","NEWEST");
    private String title;
    private String type;
    private BibiSort(String title,String type){
        this.title = title;
        this.type = type;
    }
    public String getTitle() {
        return title;
    }
    /**
     * These setters change the enum constant itself, which is a process-wide singleton, so a new
     * title or type is seen by every user of that constant from then on.
     */
    public BibiSort setTitle(String title) {
        this.title = title;
        return this;
    }
    public String getType() {
        return type;
    }
    public BibiSort setType(String type) {
        this.type = type;
        return this;
    }
}
