package com.ce.android.base.app.scannerv2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.ce.android.base.app.R;
import com.ce.android.base.app.fragment.BaseFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of the scanner screens: while resumed and once the camera permission is granted, it shows
 * the camera preview in the layout's scanner_preview frame and decodes preview frames with ZXing,
 * one at a time off the main thread, until a code is found. The decoded Result goes to the
 * IResultCallback on the main thread. Subclasses inflate their own layout and set the callback.
 */
public class BarCodeScannerFragment extends BaseFragment implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = BarCodeScannerFragment.class.getSimpleName();

    /**
     * Receives the code the scanner decoded.
     */
    public interface IResultCallback {
        void result(Result result);
    }

    private IResultCallback mCallBack;
    private Camera camera;
    private SurfaceView surfaceView;
    private ExecutorService decoder;
    /**
     * Used only on the single decoder thread, so decodes never overlap on it.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Results are posted here because decoding runs on the decoder thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Sets where decoded codes go; without one a decoded code is dropped.
     */
    public void setmCallBack(IResultCallback mCallBack) {
        this.mCallBack = mCallBack;
    }

    @Override
    public void onResume() {
        super.onResume();
        checkForCameraPermissions();
    }

    @Override
    public void onPause() {
        // The camera is released before the fragment pauses so it is free for other apps. onResume
        // opens it again.
        stopCamera();
        super.onPause();
    }

    /**
     * Android answers with empty arrays when it cancels a request because another one is still
     * open (CheckInFragment asks for location first); such an answer is dropped, and the camera is
     * asked for again on the next resume.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void cameraPermissionGranted(boolean isGranted) {
        if (isGranted) {
            startCamera();
        }
    }

    /**
     * Opens the back camera and puts its preview in the layout's scanner_preview frame. Without
     * that frame or a camera, nothing is scanned.
     */
    private void startCamera() {
        View root = getView();
        ViewGroup preview = root == null ? null : (ViewGroup) root.findViewById(R.id.scanner_preview);
        // An open camera is kept, so a second permission answer or resume does not open it twice.
        if (preview == null || camera != null) {
            return;
        }
        try {
            // open() gives null when there is no back camera, and throws when the camera is in use
            // or cannot be reached.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "The camera cannot be opened.", e);
        }
        if (camera == null) {
            return;
        }
        // A single thread keeps one decode at a time.
        decoder = Executors.newSingleThreadExecutor();
        surfaceView = new SurfaceView(getActivity());
        // The preview starts in surfaceCreated, once the surface exists.
        surfaceView.getHolder().addCallback(this);
        preview.addView(surfaceView);
    }

    private void stopCamera() {
        if (camera != null) {
            // The callback is cleared before release so no frame arrives for a released camera.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (decoder != null) {
            // With decoder null, onPreviewFrame ignores any frame still delivered.
            decoder.shutdownNow();
            decoder = null;
        }
        if (surfaceView != null && surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        // Cleared so the next startCamera adds a new view.
        surfaceView = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            // One frame per request. The next one is asked for only after a decode finds nothing,
            // so frames never queue behind a running decode.
            camera.setOneShotPreviewCallback(this);
        } catch (IOException e) {
            Log.w(TAG, "The camera preview cannot be shown.", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Decodes one preview frame (NV21, its luminance plane first) off the main thread; when it
     * holds no code, the next frame is asked for.
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera previewCamera) {
        if (decoder == null) {
            return;
        }
        // The size is read now, while the camera is still open.
        final Camera.Size size = previewCamera.getParameters().getPreviewSize();
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Once a code is found no new frame is asked for. Scanning stops until the
                        // camera is started again.
                        if (result != null) {
                            if (mCallBack != null) {
                                mCallBack.result(result);
                            }
                        } else if (camera != null) {
                            camera.setOneShotPreviewCallback(BarCodeScannerFragment.this);
                        }
                    }
                });
            }
        });
    }

    private Result decode(byte[] data, int width, int height) {
        try {
            // Only the luminance plane is read: the first width × height bytes, e.g. 307200 for
            // 640×480. The crop is the whole frame and is not mirrored.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // In finally so a failed frame leaves no state behind for the next one.
            reader.reset();
        }
    }
}
