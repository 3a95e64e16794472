/*
 * Scans QR codes from the camera or from an image picked in the album, looking for a group-share
 * link. The reader view's camera runs only between onResume and onPause. Each decoded string is
 * checked for the "share/chat/group" segment. When it is found, decoding stops, the group guest
 * screen opens with the text after that segment, and this screen closes; otherwise a tip is shown.
 * Album images come back through the base class's onImageReturned and are handed to QrCodeHandler.
 */
package com.belvinia.mifengapp.mifeng.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.belvinia.mifengapp.mifeng.R;
import com.belvinia.mifengapp.mifeng.ui.activities.chat.GroupChatInfoGuestActivity;
import com.belvinia.mifengapp.mifeng.ui.widgets.PointsOverlayView;
import com.belvinia.mifengapp.mifeng.utils.QrCodeHandler;

public class QRCodeReaderActivity extends BaseImageHandlerActivity
        implements QRCodeReaderView.OnQRCodeReadListener {

    public static void start(Activity caller) {
        caller.startActivity(new Intent(caller, QRCodeReaderActivity.class));
    }

    private QRCodeReaderView readerView;
    private PointsOverlayView pointsOverlay;

    private TextView tipsView;
    private ImageView backButton;
    private TextView albumButton;
    private ImageView previewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code_reader);

        readerView = (QRCodeReaderView) findViewById(R.id.qrdecoderview);
        pointsOverlay = (PointsOverlayView) findViewById(R.id.overly);
        tipsView = (TextView) findViewById(R.id.tips);
        backButton = (ImageView)findViewById(R.id.back);
        albumButton = (TextView) findViewById(R.id.tv_album);
        previewImage = (ImageView) findViewById(R.id.show_img);
        albumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickOnAlbum(v);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // This activity receives every decoded result through onQRCodeRead.
        readerView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        readerView.setQRDecodingEnabled(true);

        // Use this function to change the camera interval calling
        // it autofocusing
        readerView.setAutofocusInterval(2000L);

        // Use this function to enable/disable Torch
        readerView.setTorchEnabled(true);

        // Use this function to set front camera preview
        readerView.setFrontCamera();

        // Use this function to set back camera preview
        readerView.setBackCamera();

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        // The detected points are drawn for every read, whether or not the text matches.
        pointsOverlay.setPoints(points);
        // The segment has to appear after the first character and be followed by more text. For
        // "h/share/chat/group/42", index is 2 and 2+16 < 21, so the group id starts at 19 and is
        // "42", with the +1 skipping the separator.
        int index = text.indexOf("share/chat/group");
        if(index>0 && index + "share/chat/group".length() < text.length()) {
            // Decoding is turned off before leaving so that later frames cannot start the group
            // screen again.
            readerView.setQRDecodingEnabled(false);
            int startIndex = index + "share/chat/group".length()+1;
            String groupId = text.substring(startIndex);
            GroupChatInfoGuestActivity.start(this,groupId);
            finish();
        }else{
            tipsView.setText(getString(R.string.qrcode_reader_tip));
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // The camera runs only while the activity is in the foreground and is released in onPause.
        readerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        readerView.stopCamera();
    }

    @Override
    public void clickOnAlbum(View view) {
        // Opens the album through the base class helper; the chosen file's path comes back in
        // onImageReturned.
        getCaptureImageHelper().startAlbum();
    }

    
    @Override
    protected void onOtherResult(int requestCode, final Intent data) {
        super.onOtherResult(requestCode, data);
    }

    @Override
    protected void onImageReturned(String directPath) {
        // The picture is decoded once, then 200x200 and 300x300 thumbnails are cut from it for the
        // handler.
        Bitmap bitmap = BitmapFactory.decodeFile(directPath);
        QrCodeHandler.handleQrCodeResult(this, directPath, bitmap,
                ThumbnailUtils.extractThumbnail(bitmap, 200,200),ThumbnailUtils.extractThumbnail(bitmap, 300,300));
    }
}
