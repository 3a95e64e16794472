package com.belvinia.mifengapp.mifeng.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.widgets.secret.LoadingPhotoView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Full-screen dialog that shows one bitmap and offers to save it. The bitmap is held only in a
 * field, not in the arguments.
 */
@SuppressLint("ValidFragment")
public class SaveImageDialogFragment extends DialogFragment {

    private LoadingPhotoView photoView;
    private TextView saveTextView;
    private Bitmap bitmap;

    private final String downloadPath = Environment.getExternalStorageDirectory() + "/download_test/";

    // The framework makes a restored dialog with this one; it has no bitmap and closes in onCreate.
    public SaveImageDialogFragment() {
    }

    private SaveImageDialogFragment(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bitmap, container);
        photoView = (LoadingPhotoView) view.findViewById(R.id.loadingPhotoView);
        saveTextView = (TextView) view.findViewById(R.id.image_save);
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs off the main thread. Each tap starts a new task, and each task
                // writes its own file.
                new SaveImageTask().execute();
            }
        });

        photoView.showBitmap(getBitmap(), this);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the bitmap field across configuration changes.
        setRetainInstance(true);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        if (bitmap == null) {
            dismiss();
        }
    }

    public static SaveImageDialogFragment newInstance(Bitmap bitmap) {
        SaveImageDialogFragment fragment = new SaveImageDialogFragment(bitmap);
        return fragment;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    class SaveImageTask extends AsyncTask<String, Void, String> {
        // Taken on the main thread when the task is made: the dialog may be gone, with no
        // context, before the save ends.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected String doInBackground(String... params) {
            return saveInBackground(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        protected String saveInBackground(String... params) {
            return saveImage(context) ? "已保存到相册" : "保存图片失败，请重新再试";
        }


        protected void showResult(String result) {
            // Runs on the main thread after saveImage returns; the result is the message for how it
            // went.
            Toast.makeText(context, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs on the task's background thread. Writes the bitmap as a quality-100 JPEG named by the
     * current time in milliseconds, for example 1500000000000.jpg, then registers it with
     * MediaStore. If the file cannot be written, the exception is printed and false is returned
     * without registering it.
     */
    public boolean saveImage(Context context) {
        File appDir = new File(downloadPath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        try {
            // Copies the file into the media store, using the file name as the title.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Ask the media scanner to pick up the saved file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        return true;
    }
}
