// Stand-in for QRCodeReaderView (dlazaro66, com.dlazaro66.qrcodereaderview.QRCodeReaderView): a camera preview
// whose frames are decoded with zxing; a found QR code goes to the OnQRCodeReadListener on the main thread with its
// text and points. startCamera() starts the camera, stopCamera() stops it; decodeFrame() takes one NV21 frame, as
// the camera delivers them.
package com.dlazaro66.qrcodereaderview;

import android.content.Context;
import android.graphics.PointF;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public class QRCodeReaderView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public interface OnQRCodeReadListener {
        void onQRCodeRead(String text, PointF[] points);
    }

    private static final String TAG = "QRCodeReaderView";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final QRCodeReader reader = new QRCodeReader();
    private OnQRCodeReadListener listener;
    private boolean decodingEnabled = true;
    private long autofocusInterval = 5000L;
    private boolean torchEnabled;
    private boolean frontCamera;
    private Camera camera;
    private boolean surfaceReady;
    private boolean cameraWanted;

    private final Runnable autofocus = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                try {
                    camera.autoFocus(null);
                } catch (RuntimeException ignored) {
                }
                mainHandler.postDelayed(this, autofocusInterval);
            }
        }
    };

    public QRCodeReaderView(Context context) {
        this(context, null);
    }

    public QRCodeReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setOnQRCodeReadListener(OnQRCodeReadListener listener) {
        this.listener = listener;
    }

    public void setQRDecodingEnabled(boolean enabled) {
        this.decodingEnabled = enabled;
    }

    public void setAutofocusInterval(long intervalMs) {
        this.autofocusInterval = intervalMs;
    }

    public void setTorchEnabled(boolean enabled) {
        this.torchEnabled = enabled;
        applyTorch();
    }

    public void setFrontCamera() {
        frontCamera = true;
    }

    public void setBackCamera() {
        frontCamera = false;
    }

    public void startCamera() {
        cameraWanted = true;
        openCamera();
    }

    public void stopCamera() {
        cameraWanted = false;
        closeCamera();
    }

    /** Decodes one NV21 frame; a QR code found is reported to the listener. Returns its text, or null. */
    public String decodeFrame(byte[] data, int width, int height) {
        // Unlike the library, which hands each preview frame to a background task and skips new
        // frames while one is still decoding, this stub decodes on the calling thread before
        // returning.
        if (!decodingEnabled || data == null) {
            return null;
        }
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
                    false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            final String text = result.getText();
            ResultPoint[] found = result.getResultPoints();
            // The points stay in camera-frame pixel coordinates here; the library maps them into
            // the view's coordinates before calling onQRCodeRead.
            final PointF[] points = new PointF[found == null ? 0 : found.length];
            for (int i = 0; i < points.length; i++) {
                points[i] = new PointF(found[i].getX(), found[i].getY());
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onQRCodeRead(text, points);
                        }
                    }
                });
            }
            return text;
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        try {
            Camera.Size size = cam.getParameters().getPreviewSize();
            decodeFrame(data, size.width, size.height);
        } catch (RuntimeException e) {
            Log.w(TAG, "frame not decoded", e);
        }
    }

    private void openCamera() {
        if (camera != null || !cameraWanted) {
            return;
        }
        try {
            int wanted = frontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
            int id = -1;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == wanted) {
                    id = i;
                    break;
                }
            }
            if (id < 0 && Camera.getNumberOfCameras() > 0) {
                id = 0;
            }
            if (id < 0) {
                return;
            }
            camera = Camera.open(id);
            applyTorch();
            camera.setPreviewCallback(this);
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
            }
            camera.startPreview();
            mainHandler.postDelayed(autofocus, autofocusInterval);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "camera not available", e);
            closeCamera();
        }
    }

    private void applyTorch() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            List<String> modes = params.getSupportedFlashModes();
            String mode = torchEnabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            if (modes != null && modes.contains(mode)) {
                params.setFlashMode(mode);
                camera.setParameters(params);
            }
        } catch (RuntimeException ignored) {
        }
    }

    private void closeCamera() {
        mainHandler.removeCallbacks(autofocus);
        if (camera != null) {
            try {
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } catch (RuntimeException ignored) {
            }
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "preview not started", e);
            }
        } else {
            openCamera();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }
}
