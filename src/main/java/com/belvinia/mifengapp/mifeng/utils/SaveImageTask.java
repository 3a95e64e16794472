/*
 * Downloads an image from the URL passed to execute and saves it to shared storage, behind a
 * spinner dialog. A URL ending in ".gif" is fetched through Glide's download cache and copied byte
 * for byte to the storage root. Any other URL is decoded into a Bitmap, watermarked according to
 * the share mode, and written as a JPEG under DCIM/Camera. Both paths broadcast a media-scanner
 * request for the new file. If the bitmap path ends with no bitmap, the task cancels itself and
 * onCancelled shows the failure toast instead of the success one.
 */
package com.belvinia.mifengapp.mifeng.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.belvinia.mifengapp.mifeng.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;

/**
 * Raw AsyncTask, so params and result are Object: doInBackground casts the first param to String
 * and onPostExecute casts the result to Bitmap.
 */
public class SaveImageTask extends AsyncTask {
    public ProgressDialog dialog;
    private Context context;
    private Bitmap bitPaintData;
    private int ShareMode = 0;//1为画画专用；2使用传入的位图；3不加水印；默认加水印。
    private final String downloadDirectory = Environment.getExternalStorageDirectory() + "/MiFengDownload/";

    /**
     * Each constructor builds the ProgressDialog from context, so context must be able to host the
     * dialog shown in onPreExecute.
     */
    public SaveImageTask(Context context) {
        this.context = context;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public SaveImageTask(Context context, int shareMode) {
        this.context = context;
        ShareMode = shareMode;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    /**
     * bitPaintData is read only in share mode 2.
     */
    public SaveImageTask(Context context, int shareMode, Bitmap bitPaintData) {
        this.context = context;
        ShareMode = shareMode;
        this.bitPaintData = bitPaintData;
        dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }


    /**
     * Reached from onPostExecute on the main thread, including for GIFs, whose bitmap is null, and
     * shows the success toast.
     */
    protected void onImageSaved(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        dialog.dismiss();
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCancelled() {
        dialog.dismiss();
        Toast.makeText(context, "保存图片失败，请重新再试", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
        // Set after show, because the dialog builds its own layout when first shown and would
        // replace an earlier one.
        dialog.setContentView(R.layout.image_save_dialog);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return downloadAndWatermark((String) params[0]);
    }

    @Override
    protected void onPostExecute(Object o) {
        onImageSaved((Bitmap) o);
    }

    /**
     * Runs on the worker thread and uses only params[0]. The GIF branch never sets srcBitmap, so
     * it returns null.
     */
    protected Bitmap downloadAndWatermark(String... params) {
        String url = params[0];
        Bitmap srcBitmap = null;
        // The check is case-sensitive and sees query strings, so "x.GIF" or "x.gif?s=1" take the
        // bitmap path.
        if (url.endsWith(".gif")) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + System.currentTimeMillis() + ".gif";
            copyFile(downloadToFile(url), path);

            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(path));
            intent.setData(uri);
            context.sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦

        } else {
            try {

                URL onLineBitmapUrl = new URL(url);
                // openStream is a blocking network read. If it or the decode fails, srcBitmap
                // stays null and saveBitmapToAlbum cancels the task. If only the watermark step
                // throws, the plain downloaded bitmap is still saved.
                srcBitmap = BitmapFactory.decodeStream(onLineBitmapUrl.openStream());
                Bitmap watermarkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_shuiying_mingfeng);
                switch (ShareMode) {
                    case 3:
                        break;
                    case 1:
                        srcBitmap = com.belvinia.mifengapp.mifeng.ui.activities.paint.WatermarkHelper.addWatermark(srcBitmap, watermarkBitmap);
                        break;
                    // Mode 2 still downloads the URL, but when a bitmap was given it is saved in
                    // place of the download.
                    case 2:
                        if (bitPaintData != null)
                            srcBitmap = bitPaintData;
                        break;
                    default:

                        Bitmap logoWatermark = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_shuiying);
                        srcBitmap = com.belvinia.mifengapp.mifeng.ui.activities.paint.WatermarkHelper.addLogoWatermark(context, srcBitmap, logoWatermark, 12, 6);
                        break;


                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            saveBitmapToAlbum(context, srcBitmap);
        }
        return srcBitmap;


    }

    /**
     * Blocks on Glide's FutureTarget until the original-size file is in its cache, so it must run
     * off the main thread. Returns the cached file's path, or null when interrupted or when the
     * load fails.
     */
    private String downloadToFile(String url) {
        FutureTarget<File> target = Glide.with(context)
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

        try {
            return target.get().getAbsolutePath();

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }


        return null;

    }

    /**
     * Copies only when the source exists. A null oldPath makes new File throw
     * NullPointerException, which the catch absorbs, so nothing is copied.
     */
    public void copyFile(String oldPath, String newPath) {
        try {
            int byteSum = 0;
            int byteRead = 0;
            File testFile = new File(oldPath);
            if (testFile.exists()) { //文件存在时

                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                try {
                    while ((byteRead = inStream.read(buffer)) != -1) {
                        byteSum += byteRead; //字节数 文件大小
                        System.out.println(byteSum);
                        fs.write(buffer, 0, byteRead);
                    }
                } finally {
                    inStream.close();
                    fs.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }


    /**
     * mkdir creates only the last directory, so DCIM must already exist. The bitmap is written as
     * a quality-100 JPEG named by the current milliseconds, then registered with MediaStore and
     * announced by a scan broadcast. Write errors are only printed, and the later steps still run.
     */
    public void saveBitmapToAlbum(Context context, Bitmap bitmap) {

        File sdRoot = Environment.getExternalStorageDirectory();// 获取内存路径

        String path = sdRoot + File.separator + Environment.DIRECTORY_DCIM + File.separator + "Camera" + File.separator;
        if (bitmap == null) {
            // runs on the task's worker thread: onCancelled tells the user on the main thread
            cancel(false);
            return;

        }

        // 得到文件夹路径
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdir();
        }

        File file = null;
        String fileName = System.currentTimeMillis() + ".jpg";
        file = new File(dirFile, fileName);

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // insertImage reads the file just written; if that write failed, it throws
            // FileNotFoundException, which is printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        }
        // 保存图片后发送广播通知更新数据库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);//这个广播的目的就是更新图库，发了这个广播进入相册就可以找到你保存的图片了！，记得要传你更新的file哦

    }


}
