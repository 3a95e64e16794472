/*
 * Downloads a GIF through Glide on the background thread and gives the resulting cached File to a
 * listener. downloadGif stores the URL and listener, then starts the task.
 */
package com.belvinia.mifengapp.mifeng.tasks;

import android.content.Context;
import android.util.Log;

import com.qualeto.common.json.JacksonMapper;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class GifDownloadTask extends LoggingAsyncTask {
    private String gifUrl;
    private GifDownloadListener gifListener;

    public GifDownloadTask(Context context) {
        super(context);
    }

    @Override
    public Object call() {
        File file = null;
        try {
             // get() blocks the worker thread until the download finishes. ExecutionException and
             // InterruptedException are only printed, which leaves file null as the returned
             // result.
             file = com.bumptech.glide.Glide.with(getContext()).load(gifUrl)
                    .downloadOnly(500, 500)
                    .get();

            Log.e("SAVE_EMOTICON", "gif图片大小====" + file.length());
            Log.e("SAVE_EMOTICON", "gif图片路径====" + file.getPath());

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return file;
    }

    public void downloadGif(String gifUrl, GifDownloadListener gifListener) {
        this.gifUrl = gifUrl;
        this.gifListener = gifListener;

        execute();
    }

    @Override
    protected void onSuccess(Object result, Future future) throws JacksonMapper.JsonParseException {
        super.onSuccess(result, future);

        // The cast takes whatever call() returned, which is null after a caught download error.
        gifListener.onGifDownloaded((File)result);
    }

    public interface GifDownloadListener {
        void onGifDownloaded(File gifFile);
    }
}
