/*
 * Keeps one shared controller that switches the device's audio routing between normal and
 * in-communication mode, based on headset and speakerphone flags. The audio mode and speakerphone
 * state found when the object is built are saved, and reset puts them back. Each setter stores its
 * flag and then applies the combined state through updateAudioMode, which also picks the stream
 * type used for volume.
 */
package com.belvinia.mifengapp.mifeng.models.helpers;

import android.content.Context;
import android.media.AudioManager;

import com.belvinia.mifengapp.mifeng.app.MainApplication;

public class AudioManagerHelper {

    /**
     * Marks audioStreamType as not yet chosen, so getAudioStreamType works it out on first call.
     */
    private static final int NOT_SPECIFIED = -1;

    private boolean headsetOn;
    private boolean speakerphoneOn;

    private int audioStreamType = NOT_SPECIFIED;

    private AudioManager audioManager;

    /** User-specified mode */
    private int userMode;

    /** User-specified speakerphone state */
    private boolean userSpeakerphoneOn;

    private static AudioManagerHelper instance;

    /**
     * Saves the device's current mode and speakerphone state before this class changes them, so
     * reset can restore them later.
     */
    private AudioManagerHelper() {
        audioManager = (AudioManager) MainApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        userMode = audioManager.getMode();
        userSpeakerphoneOn = audioManager.isSpeakerphoneOn();
    }

    public static AudioManagerHelper getInstance() {
        if(instance == null) {
            instance = new AudioManagerHelper();
        }
        return instance;
    }

    /**
     * After this runs, audioManager is null, so updateAudioMode on this object does nothing;
     * clearing instance makes the next getInstance capture fresh device state.
     */
    public void reset() {
        synchronized (this) {
            if (audioManager != null) {
                // Restore the user's previous mode and speakerphone state
                audioManager.setMode(userMode);
                audioManager.setSpeakerphoneOn(userSpeakerphoneOn);
                audioManager = null;
                instance = null;
            }
        }
    }

    public boolean isHeadsetOn() {
        return headsetOn;
    }

    public void setHeadsetOn(boolean headsetOn) {
        this.headsetOn = headsetOn;
        updateAudioMode();
    }

    public boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    /**
     * While a headset is on, the flag is only stored; it takes effect once the headset flag is
     * cleared through setHeadsetOn.
     */
    public void setSpeakerphoneOn(boolean speakerphoneOn) {
        this.speakerphoneOn = speakerphoneOn;
        if(!headsetOn)
            updateAudioMode();
    }

    public void updateAudioMode() {
        updateAudioMode(!headsetOn && speakerphoneOn);
    }

    public int getAudioStreamType() {
        if(audioStreamType == NOT_SPECIFIED) {
            setAudioStreamType(speakerphoneOn);
        }
        return audioStreamType;
    }

    public void setAudioStreamType(boolean speakerOn) {
        // A speaker or headset gives STREAM_MUSIC; otherwise STREAM_VOICE_CALL.
        audioStreamType = speakerOn || headsetOn ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
    }

    public void updateAudioMode(boolean onSpeakerphone)  {
        synchronized (this) {
            if (audioManager == null)
                return;
            // Example: headset off and speaker off gives MODE_IN_COMMUNICATION and
            // STREAM_VOICE_CALL; headset off and speaker on gives MODE_NORMAL and STREAM_MUSIC.
            int mode = onSpeakerphone || headsetOn
                    ? AudioManager.MODE_NORMAL
                    : AudioManager.MODE_IN_COMMUNICATION;
            audioManager.setSpeakerphoneOn(onSpeakerphone);
            audioManager.setMode(mode);
            setAudioStreamType(onSpeakerphone);
            // Writes the stream's own current volume back, so the level stays the same after the
            // mode switch.
            audioManager.setStreamVolume(audioStreamType, audioManager.getStreamVolume(audioStreamType),
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }
}
