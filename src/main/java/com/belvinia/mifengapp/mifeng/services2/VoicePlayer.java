package com.belvinia.mifengapp.mifeng.services2;

import android.os.Handler;
import android.os.Looper;

import com.belvinia.mifengapp.mifeng.models.AppFacade;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMessage;
import com.belvinia.mifengapp.mifeng.models.entities.chat.ChatMsgVoice;
import com.belvinia.mifengapp.mifeng.ui.RequestCallback;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;
import com.belvinia.mifengapp.mifeng.utils.NamedThreadFactory;
import com.qualeto.android.soundtouch.VoiceManager;
import com.qualeto.android.soundtouch.VoicePaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays chat voice messages one at a time: a voice not yet on disk is downloaded first, and voices
 * asked to play while one plays wait their turn. The listener hears each step, on the main thread.
 */
public class VoicePlayer {

    public interface VoicePlayListener {
        void onDownloadStarted(ChatMessage msg);

        /** The voice file is on disk. */
        void onPrepared(ChatMessage msg);

        void onDownloadFailed(ChatMessage msg);

        void onDownloadCancelled(ChatMessage msg);

        void onPlayStart(ChatMessage msg);

        /** Playing was stopped before the end. */
        void onPlayStarted(ChatMessage msg);

        void onPlayCompleted(ChatMessage msg);
    }

    private static VoicePlayer instance;

    private final Logger logger = LoggerFactory.getLogger(VoicePlayer.class);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService downloader = Executors.newSingleThreadExecutor(new NamedThreadFactory("voice-download"));
    private final LinkedList<ChatMessage> queue = new LinkedList<ChatMessage>();
    private VoiceManager player;
    private VoicePlayListener listener;
    private ChatMessage playing;
    private ChatMessage paused;
    /** Bumped by release/reset, so downloads started before it report nothing. */
    private int generation;

    public static synchronized VoicePlayer getInstance() {
        if (instance == null) {
            instance = new VoicePlayer();
        }
        return instance;
    }

    private VoicePlayer() {
    }

    public synchronized VoiceManager getPlayer() {
        if (player == null) {
            player = new VoiceManager();
        }
        return player;
    }

    public synchronized void setListener(VoicePlayListener listener) {
        this.listener = listener;
    }

    public synchronized boolean isPlaying() {
        return playing != null && getPlayer().onPlaying();
    }

    /**
     * Makes sure the voice of msg is on disk, then plays it (after the voices already waiting) when
     * play is true.
     */
    public void playVoice(final ChatMessage msg, final boolean play) {
        if (msg == null || !(msg.getChatMsgItem() instanceof ChatMsgVoice)) {
            return;
        }
        final ChatMsgVoice voice = (ChatMsgVoice) msg.getChatMsgItem();
        if (voice.getLocalPath() == null && voice.getVoiceUrl() != null) {
            voice.setLocalPath(AppUtils.toHashKey(voice.getVoiceUrl()));
        }
        final File file = new File(VoicePaths.getVoiceDirectory() + voice.getLocalPath());
        if (file.exists()) {
            prepared(msg, play);
            return;
        }
        final int startGeneration;
        synchronized (this) {
            startGeneration = generation;
        }
        final VoicePlayListener current = listener;
        if (current != null) {
            current.onDownloadStarted(msg);
        }
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(voice.getVoiceUrl(), file);
                synchronized (VoicePlayer.this) {
                    if (startGeneration != generation) {
                        ok = false;
                    }
                }
                final boolean downloaded = ok;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        VoicePlayListener l = listener;
                        if (downloaded && startGeneration == generation) {
                            prepared(msg, play);
                        } else if (l != null) {
                            if (startGeneration != generation) {
                                l.onDownloadCancelled(msg);
                            } else {
                                l.onDownloadFailed(msg);
                            }
                        }
                    }
                });
            }
        });
    }

    private boolean download(String url, File file) {
        if (url == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            byte[] data = AppFacade.instance().getHttpHelper().get(url, url);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory()) {
                dir.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            logger.warn("Fail to download voice " + url + ": " + e);
            file.delete();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void prepared(ChatMessage msg, boolean play) {
        VoicePlayListener l = listener;
        if (l != null) {
            l.onPrepared(msg);
        }
        if (play) {
            boolean idle;
            synchronized (this) {
                idle = playing == null;
                if (!idle) {
                    queue.add(msg);
                }
            }
            if (idle) {
                startPlaying(msg);
            }
        }
    }

    private void startPlaying(final ChatMessage msg) {
        ChatMsgVoice voice = (ChatMsgVoice) msg.getChatMsgItem();
        synchronized (this) {
            playing = msg;
        }
        VoicePlayListener l = listener;
        if (l != null) {
            l.onPlayStart(msg);
        }
        getPlayer().play(VoicePaths.getVoiceDirectory() + voice.getLocalPath(), new RequestCallback() {
            @Override
            public void onSuccess() {
                // stopped before the end
                finished(msg, false);
            }

            @Override
            public void onError(Exception e) {
                finished(msg, true);
            }

            @Override
            public void onComplete() {
                finished(msg, true);
            }
        });
    }

    private void finished(final ChatMessage msg, final boolean completed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatMessage next = null;
                synchronized (VoicePlayer.this) {
                    if (playing == msg) {
                        playing = null;
                    }
                    if (paused == msg) {
                        // stopped by pausePlaying: playNext takes it up again
                        return;
                    }
                    if (completed) {
                        next = queue.poll();
                    }
                }
                VoicePlayListener l = listener;
                if (l != null) {
                    if (completed) {
                        l.onPlayCompleted(msg);
                    } else {
                        l.onPlayStarted(msg);
                    }
                }
                if (next != null) {
                    startPlaying(next);
                }
            }
        });
    }

    /**
     * Stops the voice playing now so that playNext can play it again from the start.
     */
    public void pausePlaying() {
        synchronized (this) {
            if (playing == null) {
                return;
            }
            paused = playing;
        }
        getPlayer().stopPlay();
    }

    /**
     * Plays the voice stopped by pausePlaying, else the next waiting voice.
     */
    public void playNext() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ChatMessage next;
                synchronized (VoicePlayer.this) {
                    if (playing != null && paused == null) {
                        return;
                    }
                    next = paused != null ? paused : queue.poll();
                    paused = null;
                }
                if (next != null) {
                    startPlaying(next);
                }
            }
        });
    }

    /**
     * Stops playing and forgets the waiting voices and unfinished downloads.
     */
    public void release() {
        synchronized (this) {
            generation++;
            queue.clear();
            paused = null;
        }
        if (player != null) {
            player.stopPlay();
        }
    }

    /**
     * Like release, and drops the listener.
     */
    public void reset() {
        release();
        setListener(null);
    }
}
