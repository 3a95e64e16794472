/*
 * Carries the main and secondary guide text alongside the inherited status and message. Both
 * setters return this, so the texts can be chained onto a new event before it reaches a Listener.
 */
package com.belvinia.mifengapp.mifeng.models.event.response;

public class RespEventMainGuide extends BaseRespEvent {

    private String desc; // 主引导文案
    private String msg; // 副引导文案

    public RespEventMainGuide(int status, String message){
        super(status, message);
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Returning this allows new RespEventMainGuide(s, m).setDesc(a).setMsg(b) in one expression.
     */
    public RespEventMainGuide setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public RespEventMainGuide setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public interface Listener {
        void onEvent(RespEventMainGuide event);
    }
}
