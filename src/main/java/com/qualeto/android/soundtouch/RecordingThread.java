/*
 * Records 8 kHz mono 16-bit microphone audio on its own thread, drops leading all-zero reads,
 * raises each sample by 20 percent and adds a copy of every read to the queue given at
 * construction. Progress reaches the handler as message codes: 1 on start and again on the first
 * non-silent read, 2 after a stop request, 3 if the recorder does not initialize, 4 on an
 * exception and 5 after release. A second thread reads the shared pcmBuffer and readCount every 66
 * ms and sends the level as message 11.
 */
package com.qualeto.android.soundtouch;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.belvinia.mifengapp.mifeng.models.entities.AppConfigModule;

import java.util.concurrent.BlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingThread extends Thread {
    private final static Logger LOG = LoggerFactory.getLogger(RecordingThread.class);

    // 采样频率8000/秒
    private static int SAMPLE_RATE = 8000;
    // 录制的声音通道
    private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    // 数据编码方式，16位
    private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    // 获得缓存区的大小
    private static int bufferSize = AudioRecord
            .getMinBufferSize(SAMPLE_RATE, CHANNEL_CONFIG, AUDIO_FORMAT);

    /**
     * Lowest level the meter shows; computeMeter also adds it to the raw level, shifting raw power
     * down by 80 dB.
     */
    private static float silenceDb = -80;

    private static int meterTableSize = 400;


    private Handler handler;
    private BlockingQueue<short[]> recordQueue;
    private AppConfigModule.MeterTable meterTable;

    private short[] pcmBuffer;
    private int readCount;

    /**
     * Volatile so that the recording loop and the meter loop, each on its own thread, see the flag
     * that stopRecording sets.
     */
    private volatile boolean stopped = false;

    public RecordingThread(Handler handler, BlockingQueue<short[]> uploadQueue) {
        this.handler = handler;
        this.recordQueue = uploadQueue;
        this.meterTable = new AppConfigModule.MeterTable(silenceDb, meterTableSize, 2.0f);
    }


    public void stopRecording() {
        this.stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {
        //启动计时器
        new Thread(meterRunnable).start();

        AudioRecord audioRecord = null;
        try {
            pcmBuffer = new short[bufferSize];
            // 初始化录音
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

            // If initialization fails, message 3 is sent and nothing is read; the finally block
            // still releases the recorder.
            if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                // 开始录音
                audioRecord.startRecording();
                handler.obtainMessage(1).sendToTarget();

                boolean skipEmptyData = true;
                readloop:
                while (!stopped) {
                    // 读取的采样数
                    readCount = audioRecord.read(pcmBuffer, 0, pcmBuffer.length);
                    // Reads are dropped until the first one whose samples sum to non-zero; after
                    // that, zero reads are queued like any other.
                    if (skipEmptyData) {
                        double sum = 0.0;
                        for (int i = 0; i < readCount; i++) {
                            sum += pcmBuffer[i];
                        }
                        // 跳过开始空的录音
                        if (sum == 0) {
                            continue readloop;
                        }
                        skipEmptyData = false;
                        handler.obtainMessage(1).sendToTarget();
                    }
                    //提升音量
                    for (int i = 0; i < pcmBuffer.length; i++) {
                        // Multiplies by 1.2 and clamps to the short range, e.g. 30000 becomes
                        // 36000, which is clamped to 32767.
                        pcmBuffer[i] = (short) Math.max(Short.MIN_VALUE,
                                Math.min(Short.MAX_VALUE, pcmBuffer[i] * 1.2));
                    }

                    // pcmBuffer is reused on the next read, so the queue gets a fresh array of
                    // just the samples read; a negative count from read makes this allocation
                    // throw and leads to message 4.
                    short[] recordData = new short[readCount];
                    System.arraycopy(pcmBuffer, 0, recordData, 0, readCount);
                    recordQueue.add(recordData);
                }

                handler.sendEmptyMessage(2);
                audioRecord.stop();
            } else {
                handler.sendEmptyMessage(3);
            }
        } catch (Exception e) {
            handler.sendEmptyMessage(4);
        } finally {
            try {
                audioRecord.release();
                handler.sendEmptyMessage(5);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Runs on the thread started in run and uses whatever pcmBuffer and readCount the recording
     * loop last wrote; an interrupt is logged and the loop goes on.
     */
    private Runnable meterRunnable = new Runnable() {
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(66);
                    handler.sendMessage(handler.obtainMessage(
                            11,
                            computeMeter(pcmBuffer, readCount)));
                } catch (InterruptedException e) {
                    LOG.warn(e.toString(), e);
                }
            }
        }
    };


    /**
     * Mean power in dB: the squares of all buffer entries are summed and divided by the read
     * count, e.g. samples that are all 100 give 10000, so 40 dB.
     */
    private double computeDecibel(short[] data, int bufferReadResult) {
        long v = 0;

        for (int i = 0, dataLength = data.length; i < dataLength; i++) {
            short d = data[i];
            v += d * d;
        }

        double mean = v / (double) bufferReadResult;
        return 10 * Math.log10(mean);
    }

    //audio db to scaled power
    private float computeMeter(short[] data, int bufferReadResult) {
        // A raw 40 dB becomes -40 and is looked up in the meter table; raw power below 0 dB,
        // including an all-zero buffer whose log is negative infinity, returns 0, and 80 dB or
        // more returns 1.
        float db = (float) computeDecibel(data, bufferReadResult);

        db += silenceDb;

        if (db < silenceDb) {
            return 0.0f;
        } else if (db >= 0.0f) {
            return 1.0f;
        } else {
            int index = (int) (meterTable.getScaleFactor() * db);
            return meterTable.getTable()[index];
        }
    }
}
