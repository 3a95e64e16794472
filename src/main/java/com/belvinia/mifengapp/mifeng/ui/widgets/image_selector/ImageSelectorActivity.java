/*
 * Reads its options from the intent, queries MediaStore for image file paths and shows them in a
 * three-column grid built in code. Cell taps go through onCellClick, which maps a grid position to
 * an index in images and either finishes at once or toggles the selected list that the adapter and
 * the done bar both read. A photo taken with the camera goes to the file held in cameraFile and is
 * added to the result in onActivityResult. The selection and cameraFile are kept through
 * onSaveInstanceState. Every result is sent through finishWith with RESULT_OK.
 */
package com.belvinia.mifengapp.mifeng.ui.widgets.image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvinia.mifengapp.mifeng.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the device's images, newest first, with an optional camera tile. In single mode a tap
 * returns that image; in multi mode taps toggle up to the maximum and the done bar returns them.
 * The result is the string list ImageSelector.EXTRA_RESULT.
 */
public class ImageSelectorActivity extends Activity {

    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_MAX_COUNT = "max_select_count";
    static final String EXTRA_MULTI = "select_count_mode";
    static final String EXTRA_SELECTED = "default_list";

    private static final int REQUEST_CAMERA = 100;

    private boolean showCamera;
    private int maxCount;
    private boolean multi;
    /**
     * Filled only in multi mode, in the order of the taps; this list is what the done bar returns.
     */
    private final ArrayList<String> selected = new ArrayList<>();
    /**
     * File paths in cursor order, newest first; the camera tile is not part of this list.
     */
    private final List<String> images = new ArrayList<>();
    private File cameraFile;
    private TextView doneView;
    private ImageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
        maxCount = intent.getIntExtra(EXTRA_MAX_COUNT, 9);
        multi = intent.getBooleanExtra(EXTRA_MULTI, true);
        // The saved selection wins over the one passed in, so picks survive recreation; an empty
        // saved list still wins, because only null falls back to the intent.
        ArrayList<String> preset = savedInstanceState != null && savedInstanceState.getStringArrayList("selected") != null
                ? savedInstanceState.getStringArrayList("selected")
                : intent.getStringArrayListExtra(EXTRA_SELECTED);
        // In single mode a preselection is dropped.
        if (preset != null && multi) {
            selected.addAll(preset);
        }
        // Restored so that onActivityResult can still find the photo file when the activity was
        // recreated while the camera was open.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        // 2 dp in pixels; six times this value pads the done bar.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        grid.setHorizontalSpacing(spacing);
        grid.setVerticalSpacing(spacing);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        // Height 0 with weight 1 lets the grid take all the height the done bar leaves.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        doneView = new TextView(this);
        doneView.setGravity(Gravity.CENTER);
        doneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        doneView.setPadding(spacing * 6, spacing * 6, spacing * 6, spacing * 6);
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(selected);
            }
        });
        doneView.setVisibility(multi ? View.VISIBLE : View.GONE);
        root.addView(doneView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        loadImages();
        updateDone();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", selected);
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getPath());
        }
    }

    private void loadImages() {
        images.clear();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    if (path != null) {
                        images.add(path);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void onCellClick(int position) {
        if (showCamera && position == 0) {
            openCamera();
            return;
        }
        // With the camera tile shown, grid position 3 maps to images index 2.
        String path = images.get(showCamera ? position - 1 : position);
        if (!multi) {
            ArrayList<String> result = new ArrayList<>();
            result.add(path);
            finishWith(result);
            return;
        }
        // A second tap removes the image; at the cap only a toast appears, so with a maximum of 9
        // and 9 picked a tenth tap changes nothing.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (selected.size() >= maxCount) {
            Toast.makeText(this, getString(R.string.image_selector_max, maxCount), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(path);
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        doneView.setText(getString(R.string.image_selector_done, selected.size(), maxCount));
        // Disabled while nothing is picked, so the done bar never returns an empty list.
        doneView.setEnabled(!selected.isEmpty());
        doneView.setTextColor(selected.isEmpty() ? Color.GRAY : Color.BLACK);
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The file is named after the current time in milliseconds, inside the app's external
        // pictures directory.
        cameraFile = new File(dir, System.currentTimeMillis() + ".jpg");
        // From Android N a file URI cannot be handed to another app, so a FileProvider content URI
        // is used there and a plain file URI before it.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, "com.belvinia.mifengapp.provider", cameraFile)
                : Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // With no app to handle the capture intent nothing happens, though cameraFile is already
        // set.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The file must also exist, so an OK result without a written photo does nothing.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && cameraFile != null && cameraFile.exists()) {
            // Asks the media scanner to index the new photo so later MediaStore queries include
            // it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraFile)));
            // In multi mode the result starts from a copy of the current picks; in single mode it
            // starts empty.
            ArrayList<String> result = new ArrayList<>(multi ? selected : new ArrayList<String>());
            // In multi mode the photo is added only below the cap, so with a maximum of 3 and 3
            // picked only those 3 are returned; in single mode it is always added.
            if (result.size() < maxCount || !multi) {
                result.add(cameraFile.getPath());
            }
            finishWith(result);
        }
    }

    private void finishWith(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra(ImageSelector.EXTRA_RESULT, paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One extra cell when the camera tile is shown.
            return images.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            // The camera tile has no item, so it returns null.
            return showCamera && position == 0 ? null : images.get(showCamera ? position - 1 : position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cell side is a third of the grid's width, or of the screen's width before the
            // grid is laid out; the spacing is not subtracted.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : getResources().getDisplayMetrics().widthPixels / 3;
            FrameLayout cell = new FrameLayout(ImageSelectorActivity.this);
            cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
            if (showCamera && position == 0) {
                TextView camera = new TextView(ImageSelectorActivity.this);
                camera.setText(R.string.image_selector_camera);
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(Color.DKGRAY);
                camera.setTextColor(Color.WHITE);
                cell.addView(camera, new FrameLayout.LayoutParams(size, size));
                return cell;
            }
            String path = (String) getItem(position);
            ImageView image = new ImageView(ImageSelectorActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(size, size));
            Glide.with(ImageSelectorActivity.this).load(new File(path)).into(image);
            if (multi) {
                CheckBox check = new CheckBox(ImageSelectorActivity.this);
                // Not clickable or focusable, so taps reach the grid's item listener; the box only
                // mirrors whether the path is in selected.
                check.setClickable(false);
                check.setFocusable(false);
                check.setChecked(selected.contains(path));
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
            }
            return cell;
        }
    }
}
