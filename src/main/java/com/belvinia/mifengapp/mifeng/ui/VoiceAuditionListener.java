/*
 * Receives the start of a voice audition, its progress updates with a state and position, and its
 * finish.
 */
package com.belvinia.mifengapp.mifeng.ui;

import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;

public interface VoiceAuditionListener {
    void onAuditionStart();
    void onAuditionUpdate(VoiceAudition audition, String state, long position);
    void onAuditionFinish();
}
