/*
 * Holds one image entry: a path, an optional Bitmap, an integer type and a GIF flag, with a size
 * check computed from the file on disk.
 */
package com.belvinia.mifengapp.mifeng.models;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils;

import java.io.File;

public class ImageBoxBean {

    public final static String noImages = "noImage";
    private String path;
    private int type;
    private boolean isGif;
    private Bitmap bitmap;
    //是否超过大小
    private boolean isTooBig;

    public ImageBoxBean(String path) {
        super();
        this.path = path;
    }

    public ImageBoxBean(String path, Bitmap bitmap) {
        super();
        this.path = path;
        this.bitmap = bitmap;
    }

    public ImageBoxBean(String path, Bitmap bitmap, int type) {
        super();
        this.path = path;
        this.bitmap = bitmap;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns this so calls chain, e.g. new ImageBoxBean(p).setType(t).
     */
    public ImageBoxBean setType(int type) {
        this.type = type;
        return this;
    }


    public boolean isGif() {
        return isGif;
    }

    public void setGif(boolean gif) {
        isGif = gif;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Only an existing local file is measured, through ImageFileUtils.isFileTooBig; a null or
     * empty path, a path starting with "http", or a missing file gives false. The answer is
     * recomputed from the file on each call.
     */
    public boolean isTooBig() {
        boolean isTooBig = false;
        if(!TextUtils.isEmpty(path)){
            if(!path.startsWith("http")){
                File file = new File(path);
                if(file != null && file.exists()) {
                    isTooBig = ImageFileUtils.isFileTooBig(path);
                }
            }
        }

        return isTooBig;
    }
}
