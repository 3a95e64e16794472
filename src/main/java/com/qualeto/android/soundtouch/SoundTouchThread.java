package com.qualeto.android.soundtouch;

import android.os.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Collects the recorded 8 kHz 16-bit mono PCM blocks from the queue, changes their pitch (in
 * octaves) and tempo (a speed factor), and writes the result: as raw PCM under the voice file's name
 * when recording stops with save (message 6 to the handler; it is encoded as AMR when sent), or
 * nothing when it stops without (message 8).
 * processToFile does the same for frames filled by hand, writing raw PCM and sending the given
 * message.
 */
public class SoundTouchThread extends Thread {
    private static final Logger LOG = LoggerFactory.getLogger(SoundTouchThread.class);

    public static final int MSG_SAVED = 6;
    public static final int MSG_DISCARDED = 8;

    private static final int FRAME_SAMPLES = 160;
    private static final int WINDOW = 256;
    private static final int SYNTHESIS_HOP = WINDOW / 2;

    private final Handler handler;
    private final BlockingQueue<short[]> queue;
    private final LinkedList<short[]> frames = new LinkedList<short[]>();

    private volatile float pitch;
    private volatile float tempo = 1f;
    private volatile String fileName;
    private volatile boolean stopped;
    private volatile boolean save;

    public SoundTouchThread(Handler handler, BlockingQueue<short[]> queue) {
        this.handler = handler;
        this.queue = queue;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return VoicePaths.getVoiceDirectory() + fileName + VoicePaths.AMR_EXTENSION;
    }

    public LinkedList<short[]> getFrames() {
        return frames;
    }

    /**
     * Appends buffer to frames in blocks of 160 samples.
     */
    public void fillFrames(LinkedList<short[]> frames, short[] buffer) {
        for (int i = 0; i < buffer.length; i += FRAME_SAMPLES) {
            int n = Math.min(FRAME_SAMPLES, buffer.length - i);
            short[] frame = new short[n];
            System.arraycopy(buffer, i, frame, 0, n);
            frames.add(frame);
        }
    }

    /**
     * Ends the recording; with save the processed voice is written as getFilePath().
     */
    public void stopProcessing(boolean save) {
        this.save = save;
        this.stopped = true;
    }

    @Override
    public void run() {
        try {
            while (!stopped || !queue.isEmpty()) {
                short[] block = queue.poll(50, TimeUnit.MILLISECONDS);
                if (block != null) {
                    synchronized (frames) {
                        frames.add(block);
                    }
                }
            }
        } catch (InterruptedException e) {
            LOG.warn("Interrupted while recording", e);
        }
        if (!save) {
            handler.sendEmptyMessage(MSG_DISCARDED);
            return;
        }
        String path = getFilePath();
        try {
            writePcm(path, process(collect()));
            handler.sendEmptyMessage(MSG_SAVED);
        } catch (IOException e) {
            LOG.error("Fail to write voice file " + path, e);
            handler.sendEmptyMessage(MSG_DISCARDED);
        }
    }

    /**
     * Processes the frames into path (raw PCM) off the calling thread, then sends message what.
     */
    public void processToFile(final String path, final int what) {
        final short[] samples = collect();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    writePcm(path, process(samples));
                    handler.sendEmptyMessage(what);
                } catch (IOException e) {
                    LOG.error("Fail to write voice file " + path, e);
                    handler.sendEmptyMessage(MSG_DISCARDED);
                }
            }
        }, "soundtouch-sample").start();
    }

    private short[] collect() {
        synchronized (frames) {
            int total = 0;
            for (short[] frame : frames) {
                total += frame.length;
            }
            short[] samples = new short[total];
            int pos = 0;
            for (short[] frame : frames) {
                System.arraycopy(frame, 0, samples, pos, frame.length);
                pos += frame.length;
            }
            return samples;
        }
    }

    /**
     * Resampling by 2^pitch shifts the pitch (and the length by its inverse); an overlap-add
     * stretch then gives the length the tempo asks for.
     */
    private short[] process(short[] input) {
        float pitchFactor = (float) Math.pow(2, pitch);
        float speed = tempo <= 0 ? 1f : tempo;
        if (input.length == 0 || (Math.abs(pitchFactor - 1f) < 1e-3 && Math.abs(speed - 1f) < 1e-3)) {
            return input;
        }
        float[] resampled = resample(input, pitchFactor);
        float[] stretched = stretch(resampled, pitchFactor / speed);
        short[] out = new short[stretched.length];
        for (int i = 0; i < out.length; i++) {
            float v = stretched[i];
            out[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
        }
        return out;
    }

    private static float[] resample(short[] input, float factor) {
        int length = Math.max(1, (int) (input.length / factor));
        float[] out = new float[length];
        for (int i = 0; i < length; i++) {
            float pos = i * factor;
            int index = (int) pos;
            float frac = pos - index;
            float a = input[Math.min(index, input.length - 1)];
            float b = input[Math.min(index + 1, input.length - 1)];
            out[i] = a + (b - a) * frac;
        }
        return out;
    }

    /**
     * Overlap-add with a Hann window: the output is about factor times as long.
     */
    private static float[] stretch(float[] input, float factor) {
        if (Math.abs(factor - 1f) < 1e-3 || input.length < WINDOW) {
            return input;
        }
        float analysisHop = SYNTHESIS_HOP / factor;
        int frames = (int) ((input.length - WINDOW) / analysisHop) + 1;
        int length = (frames - 1) * SYNTHESIS_HOP + WINDOW;
        float[] out = new float[length];
        float[] weight = new float[length];
        for (int f = 0; f < frames; f++) {
            int in = (int) (f * analysisHop);
            int o = f * SYNTHESIS_HOP;
            for (int i = 0; i < WINDOW && in + i < input.length; i++) {
                float w = (float) (0.5 - 0.5 * Math.cos(2 * Math.PI * i / (WINDOW - 1)));
                out[o + i] += input[in + i] * w;
                weight[o + i] += w;
            }
        }
        for (int i = 0; i < length; i++) {
            if (weight[i] > 1e-3f) {
                out[i] /= weight[i];
            }
        }
        return out;
    }

    private static void writePcm(String path, short[] samples) throws IOException {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try {
            byte[] bytes = new byte[samples.length * 2];
            for (int i = 0; i < samples.length; i++) {
                bytes[2 * i] = (byte) (samples[i] & 0xff);
                bytes[2 * i + 1] = (byte) ((samples[i] >> 8) & 0xff);
            }
            out.write(bytes);
        } finally {
            out.close();
        }
    }
}
