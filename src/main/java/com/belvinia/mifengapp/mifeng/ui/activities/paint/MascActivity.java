/*
 * Lets the user paint textured strokes over a picture in the drawing view and save the result as a
 * JPEG. Four texture thumbnails choose the brush bitmap. Three size buttons choose a stroke width
 * of 10, 20 or 35. A rubber button switches between erasing and the last chosen texture. The
 * current texture and size are tracked through view references, so each click can remove the old
 * highlight before adding the new one. The save button writes the view's drawing cache to a file
 * named by the current time in milliseconds.
 */
package com.belvinia.mifengapp.mifeng.ui.activities.paint;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MascActivity extends Activity implements View.OnClickListener {

    private ImageView masc1View, masc2View, masc3View, masc4View, rubberView;

    private ImageView paint1View, paint2View, paint3View;

    private MyView7 paintView;

    private TextView overView;

    /**
     * The texture and size buttons that are highlighted now. Each click resets the view stored
     * here, so each field must point at a view from its own group.
     */
    private ImageView selectedMascView, selectedPaintView;
    /**
     * The texture to restore when eraser mode ends. It is kept in step with selectedMascView by
     * every texture click.
     */
    private int selectedMascRes;

    /**
     * True while strokes erase. Picking any texture thumbnail also sets it back to false.
     */
    private boolean eraserMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masc);
        initViews();
    }

    private void initViews() {
        paintView = (MyView7) findViewById(R.id.myview);
        masc1View = (ImageView) findViewById(R.id.img_masc1);
        masc2View = (ImageView) findViewById(R.id.img_masc2);
        masc3View = (ImageView) findViewById(R.id.img_masc3);
        masc4View = (ImageView) findViewById(R.id.img_masc4);
        rubberView = (ImageView) findViewById(R.id.img_rubber);
        overView = (TextView) findViewById(R.id.over);

        paint1View = (ImageView) findViewById(R.id.paint1);
        paint2View = (ImageView) findViewById(R.id.paint2);
        paint3View = (ImageView) findViewById(R.id.paint3);

        // The starting highlight matches the drawing view's defaults, which are the masc1 texture
        // and a stroke width of 20. So texture 1 gets padding and size 2 keeps its icon, while the
        // icons for sizes 1 and 3 are blanked.
        masc1View.setPadding(7, 7, 7, 7);
        paint1View.setImageResource(0);
        paint3View.setImageResource(0);

        selectedMascView = masc1View;
        selectedPaintView = paint2View;

        selectedMascRes = R.mipmap.masc1;

        masc1View.setOnClickListener(this);
        masc2View.setOnClickListener(this);
        masc3View.setOnClickListener(this);
        masc4View.setOnClickListener(this);

        paint1View.setOnClickListener(this);
        paint2View.setOnClickListener(this);
        paint3View.setOnClickListener(this);

        rubberView.setOnClickListener(this);
        overView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_masc1:
                // A padding of 7 on all sides is the selection highlight. The old view is cleared
                // first, so clicking the thumbnail that is already selected simply applies the
                // padding again.
                selectedMascView.setPadding(0, 0, 0, 0);
                masc1View.setPadding(7, 7, 7, 7);
                selectedMascView = masc1View;

                selectedMascRes = R.mipmap.masc1;
                rubberView.setImageResource(R.mipmap.masc_eraser);
                eraserMode = false;
                paintView.setBrushResource(R.mipmap.masc1);
                break;

            case R.id.img_masc2:
                selectedMascView.setPadding(0, 0, 0, 0);
                masc2View.setPadding(7, 7, 7, 7);
                selectedMascView = masc2View;

                selectedMascRes = R.mipmap.masc2;
                paintView.setBrushResource(R.mipmap.masc2);
                rubberView.setImageResource(R.mipmap.masc_eraser);
                eraserMode = false;
                break;

            case R.id.img_masc3:
                selectedMascView.setPadding(0, 0, 0, 0);
                masc3View.setPadding(7, 7, 7, 7);
                selectedMascView = masc3View;

                selectedMascRes = R.mipmap.masc3;
                paintView.setBrushResource(R.mipmap.masc3);
                rubberView.setImageResource(R.mipmap.masc_eraser);
                eraserMode = false;
                break;

            case R.id.img_masc4:
                selectedMascView.setPadding(0, 0, 0, 0);
                masc4View.setPadding(7, 7, 7, 7);
                selectedMascView = masc4View;

                selectedMascRes = R.mipmap.masc4;
                paintView.setBrushResource(R.mipmap.masc4);
                rubberView.setImageResource(R.mipmap.masc_eraser);
                eraserMode = false;
                break;

            case R.id.img_rubber:
                // This is a toggle. Entering eraser mode switches the view's paint to clearing
                // pixels and swaps the rubber icon. Leaving it restores the shader from
                // selectedMascRes along with normal drawing.
                if(eraserMode){
                    rubberView.setImageResource(R.mipmap.masc_eraser);
                    paintView.setBrushResource(selectedMascRes);
                    eraserMode = false;
                }else {
                    rubberView.setImageResource(R.mipmap.masc_eraser_forc);
                    paintView.setClean();
                    eraserMode = true;
                }
                break;

            case R.id.paint1:
                // Each size button sets the stroke width, blanks the icon of the previous size and
                // shows its own icon.
                paintView.setPaintSize(10);
                selectedPaintView.setImageResource(0);
                paint1View.setImageResource(R.mipmap.paint);
                selectedPaintView = paint1View;
                break;

            case R.id.paint2:
                paintView.setPaintSize(20);
                selectedPaintView.setImageResource(0);
                paint2View.setImageResource(R.mipmap.paint2);
                selectedPaintView = paint2View;
                break;

            case R.id.paint3:
                paintView.setPaintSize(35);
                selectedPaintView.setImageResource(0);
                paint3View.setImageResource(R.mipmap.paint3);
                selectedPaintView = paint3View;
                break;

            case R.id.over:
                // The file name is the save time in milliseconds, so each save gets a new name
                // unless two saves fall in the same millisecond.
                File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".jpg");
                paintView.invalidate();
                // With the drawing cache enabled, getDrawingCache returns a bitmap of everything
                // the view draws: the background picture and the painted overlay.
                paintView.setDrawingCacheEnabled(true);
                Bitmap bitmap = paintView.getDrawingCache();
                // FileOutputStream would create the file anyway. A failure here is only logged,
                // and the write below is still attempted.
                if(!file.exists()){
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    // 100 is the highest JPEG quality. Only a failure to open the stream reaches
                    // the failure toast.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "保存图片失败，请重新再试", Toast.LENGTH_SHORT).show();
                } finally {
                    // The stream is closed whether or not the write succeeded. No message is shown
                    // on success.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
}
