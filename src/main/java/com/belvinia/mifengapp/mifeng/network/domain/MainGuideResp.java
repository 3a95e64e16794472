/*
 * Holds the two texts of a guide dialog; both setters return this, so a caller can build one as
 * new MainGuideResp().setDesc(a).setMsg(b).
 */
package com.belvinia.mifengapp.mifeng.network.domain;

/**
 * 首次登录的引导弹窗信息
 * */
public class MainGuideResp {

    private String desc;//弹窗上方介绍文字
    private String msg;//弹窗的引导文字

    public MainGuideResp setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public String getMsg() {
        return msg;
    }

    public MainGuideResp setMsg(String msg) {
        this.msg = msg;
        return this;
    }
}
