/*
 * Lists the voice effects offered for audio, each with a label, a background color resource, a
 * pitch shift and a tempo factor, all read through plain accessors.
 */
package com.belvinia.mifengapp.mifeng.models.entities.chat;

import com.belvinia.mifengapp.mifeng.R;

public enum VoiceAudition {
    /**
     * The unaltered setting, with colorResId 0 instead of an R.color resource, pitch 0 and tempo
     * 1. FAST, at 1.6, is the only entry with a different tempo.
     */
    DEFAULT("原声", 0, 0, 1),
    TIANMEI("甜美", R.color.voice_audition_bg_tianmei, 0.6f, 1f),
    MINGLIANG("明亮", R.color.voice_audition_bg_mingliang, 0.3f, 1f),
    HUNHOU("浑厚", R.color.voice_audition_bg_hunhou, -0.3f, 1f),
    FAST("快语速", R.color.voice_audition_bg_fast, 0.6f, 1.6f);

    private String desc;
    private int colorResId;
    private float pitch;  // 音调
    private float tempo;  // 速度

    VoiceAudition(String desc, int colorResId, float pitch, float tempo) {
        this.desc = desc;
        this.colorResId = colorResId;
        this.pitch = pitch;
        this.tempo = tempo;
    }

    public String desc() {
        return desc;
    }

    public int colorResId() {
        return colorResId;
    }

    public float pitch() {
        return pitch;
    }

    public float tempo() {
        return tempo;
    }
}
