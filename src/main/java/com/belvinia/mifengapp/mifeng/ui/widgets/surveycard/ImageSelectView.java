/*
 * Image picker slot that shows a placeholder until an image is set, then the image, a close button
 * and, for GIFs, a badge. The styled type attribute picks the slot's size and placeholder, and
 * clicks on the image or close button are reported to the listener together with that type.
 * setImage records the path and bitmap at once and updates the views on the handler's thread;
 * closing clears both and restores a placeholder.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.surveycard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.utils.AppUtils;

import java.io.File;

public class ImageSelectView extends LinearLayout implements View.OnClickListener {

  private Context    context;
  private int        type;
  /**
   * Created with the view, so posted updates run on the looper of the thread that built the view.
   */
  private Handler    handler = new Handler();
  private ImageView  imageView;
  private ImageView  gifView;
  private ImageView  closeView;
  private Bitmap     bitmap;
  private String     path;
  private int        width;
  private int        height;
  private int        screenWidth;
  private ImageSelectListener listener;
  private ImageSelectView self;

  public interface ImageSelectListener {
    void onImageClick(ImageSelectView view, int type);

    void onImageClose(ImageSelectView view, int type);

  }

  public ImageSelectView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    this.self = this;
    init(context, attrs);
  }

  private void init(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.imageSelectView);
    // Type is read from the first attribute of the styleable, 0 when unset.
    type = a.getInt(0, 0);
    LayoutInflater inflater = LayoutInflater.from(context);
    inflater.inflate(R.layout.image_select_view, this);
    imageView = (ImageView) findViewById(R.id.imageView);
    gifView = (ImageView) findViewById(R.id.ivGif);
    closeView = (ImageView) findViewById(R.id.closeView);
    imageView.setOnClickListener(this);
    closeView.setOnClickListener(this);

    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    screenWidth = wm.getDefaultDisplay().getWidth();
    switch (type) {
      case 0:
      case 1: // 双图
        // Two slots share the width left after the margin, and each is square; e.g. a 1080-px
        // screen minus a 40-px margin gives 520 x 520.
        width = (screenWidth - AppUtils.dipToPxWithContext(this.context, 20)) / 2;
        height = width;
        imageView.setBackgroundResource(R.drawable.ico_tp_shuangtu);
        break;
      case 2: // 单图
        width = screenWidth - AppUtils.dipToPxWithContext(this.context, 30);
        // Keeps a 670:406 aspect; e.g. a width of 1000 gives 1000 * 406 / 670 = 605 after integer
        // division.
        height = width * 406 / 670;
        imageView.setBackgroundResource(R.drawable.ico_tianjia_dangtu);
        break;
      // Other types leave width and height at 0, so the posted step sizes the view to 0 x 0.
      default:
        break;
    }

    // Layout params are assigned by the parent when the view is added, after the constructor, so
    // the size is applied in a posted task once they exist.
    post(new Runnable() {
      @Override
      public void run() {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
      }
    });

    // Recycled only after type has been read from it.
    a.recycle();

  }

  public int getIndex() {
    return type;
  }

  public Bitmap getBitmap() {
    return bitmap;
  }

  public String getPath() {
    return path;
  }

  public void setImage(final String path, final Bitmap bitmap) {
    this.path = path;
    this.bitmap = bitmap;
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Clearing the placeholder background keeps it from showing behind the image.
        imageView.setBackgroundResource(0);
        closeView.setVisibility(View.VISIBLE);
        // GIF files are loaded from the path through Glide so they animate; other files show the
        // passed bitmap.
        if (com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils
            .isGif(new File(path))) {
          Glide.with(context).load(path).into(imageView);
        } else {
          imageView.setImageBitmap(bitmap);
        }
        gifView.setVisibility(com.xinlan.imageeditlibrary.editimage.utils.ImageFileUtils
            .isGif(new File(path)) ? View.VISIBLE :View.GONE);

      }
    });
  }

  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imageView:
        // A listener must be set before the first click.
        listener.onImageClick(self,type);
        break;
      case R.id.closeView:
        if (type == 2) {
          imageView.setBackgroundResource(R.drawable.ico_tianjia_dangtu);
        } else {
          imageView.setBackgroundResource(R.drawable.add_org_img);
        }
        imageView.setImageBitmap(null);
        bitmap = null;
        // After closing, getPath returns an empty string rather than null.
        path = "";
        // INVISIBLE keeps the close button's space so the layout does not shift.
        closeView.setVisibility(View.INVISIBLE);
        gifView.setVisibility(View.GONE);
        listener.onImageClose(self,type);
        break;
      default:
        break;
    }
  }

  public void setImageSelectListener(ImageSelectListener listener) {
    this.listener = listener;
  }
}
