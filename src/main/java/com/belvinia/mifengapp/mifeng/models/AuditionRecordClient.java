/*
 * Plays a voice recording altered by a VoiceAudition preset, caching the altered version beside
 * the source in a file named after the preset. playSample either plays a cached file directly or
 * reads the source samples, passes them to the inherited soundTouchThread with the preset's pitch
 * and tempo, and asks for a processed file; handleThreadMessage reacts to message 7 by converting
 * that file to AMR and playing it. sampleFilePath and the inherited callback span both steps, so a
 * second playSample call before message 7 changes what gets played.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.os.Message;

import com.belvinia.mifengapp.mifeng.models.entities.chat.VoiceAudition;
import com.belvinia.mifengapp.mifeng.ui.RequestCallback;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.qualeto.android.soundtouch.VoiceManager;
import com.qualeto.android.soundtouch.VoicePaths;
import com.qualeto.android.soundtouch.WavToAmrConverter;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditionRecordClient extends VoiceManager {
    private static final Logger logger  = LoggerFactory.getLogger(AuditionRecordClient.class);

    /**
     * Derived file path for the latest playSample call; handleThreadMessage reads it when message
     * 7 arrives.
     */
    private String             sampleFilePath;

    @Override
    protected void handleThreadMessage(Message msg) {
        switch (msg.what) {
            // Other message codes are not handled here.
            case 7:
                WavToAmrConverter.convertToAmr(sampleFilePath);
                play(sampleFilePath, callback);
                break;
        }
    }

    public String playSample(String filePath, VoiceAudition audition, RequestCallback callback) {
        this.callback = callback;
        // Example: "/v/rec.amr" with a preset whose name() is "X" gives "/v/rec-X.amr".
        sampleFilePath = convertFilePath(filePath, audition.name());

        // A file from an earlier call with the same preset is replayed without reprocessing.
        if (new File(sampleFilePath).exists()) {
            play(sampleFilePath, callback);
        } else {
            File file = new File(filePath);
            try {
                final byte[] bytes = FileUtils.readFileToByteArray(file);
                short[] buffer = AppUtils.bytesToShorts(bytes);
                LinkedList<short[]> frames = soundTouchThread.getFrames();
                // Clears frames left from an earlier run before adding this recording's samples.
                frames.clear();
                soundTouchThread.setPitch(audition.pitch());
                soundTouchThread.setTempo(audition.tempo());
                soundTouchThread.fillFrames(frames, buffer);
                // The thread posts message 7 back once the processed file is written.
                soundTouchThread.processToFile(sampleFilePath, 7);
            } catch (IOException e) {
                // On a read failure nothing plays, but the derived path is still returned.
                logger.warn(e.toString(), e);
            }

        }
        // Returned right away, before processing has written the file.
        return sampleFilePath;
    }

    /**
     * String.replace changes every occurrence of the extension; a path without it comes back
     * unchanged, equal to the source, so the existence check in playSample finds it and the
     * unprocessed file plays.
     */
    private String convertFilePath(String filePath, String auditionName) {
        return filePath.replace(VoicePaths.AMR_EXTENSION,
                                "-" + auditionName + VoicePaths.AMR_EXTENSION);
    }
}
