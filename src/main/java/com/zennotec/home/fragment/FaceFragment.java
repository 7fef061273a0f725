/*
 * Shows a camera preview, takes one still photo on request and hands it to HomeActivity as a
 * Base64 JPEG for identity certification. Opening the camera is event-driven: startCamera or the
 * texture listener calls openCamera, which sizes an ImageReader, checks the camera permission and
 * opens the device. stateCallback then runs takePreview, which builds one session that feeds both
 * the preview surface and the reader. clickBeginIdentitySure swaps the repeating preview for a
 * single still capture, and imageAvailableListener closes the camera, rotates and saves the image,
 * and starts certification. onPause and onResume use the isPauseStop flag to close and reopen the
 * device.
 */
package com.zennotec.home.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.library.android.widget.basic.fragment.BasicFragment;
import com.library.android.widget.photo.utils.ImageUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zennotec.basic.Constants;
import com.zennotec.basic.MyToast;
import com.zennotec.basic.log.LogUtils;
import com.zennotec.home.activity.HomeActivity;
import com.zennotec.yhy.bf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_face)
public class FaceFragment extends BasicFragment {

    /**
     * Maps the display rotation to the number of degrees the captured JPEG is rotated before
     * upload; for example, a device at ROTATION_0 rotates the image by 270.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 270);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 90);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    @ViewById
    protected ImageView certifyPic;

    @ViewById
    protected TextView isCertifying;

    @ViewById
    protected TextureView textureView;

    /**
     * Set on the first click, so further clicks do nothing while it stays true.
     */
    public boolean isCheck = false;
    private CameraDevice cameraDevice;
    private ImageReader imageReader;
    /**
     * Camera id passed to every CameraManager call.
     */
    private String mCameraId = "1";
    private CameraCaptureSession mPreviewSession;
    private CaptureRequest previewRequest;
    private CaptureRequest.Builder previewRequestBuilder;
    private CaptureRequest.Builder captureRequestBuilder;
    /**
     * Request code that ties requestPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int RESULT_CODE_CAMERA = 1;
    private Size previewSize;
    /**
     * Texture size recorded by onSurfaceTextureAvailable. It stays 0 when the texture was already
     * available, and then chooseOptimalSize applies no minimum size.
     */
    private int height = 0;
    private int width = 0;
    //onPause 时关闭了摄像头，onResume 时重新打开
    private boolean isPauseStop = false;

    @AfterViews
    protected void afterViews() {
        // Registering the listener first means openCamera still runs if the texture only becomes
        // available later.
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPauseStop is set only when a device was open, so onResume reopens the camera only when
        // this pause closed it.
        if (cameraDevice != null) {
            stopCamera();
            isPauseStop = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPauseStop) {
            isPauseStop = false;
            startCamera();
        }
    }

    @Click(R.id.beginIdentitySure)
    protected void clickBeginIdentitySure() {
        // The still request targets only imageReader, so its single frame triggers
        // imageAvailableListener. The repeating preview is stopped first and is not restarted,
        // because that listener closes the camera.
        if (!isCheck) {
            isCheck = true;
            isCertifying.setVisibility(View.VISIBLE);
            try {
                //预览会话配置好之后才能拍照
                if (cameraDevice != null && mPreviewSession != null) {
                    captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                    captureRequestBuilder.addTarget(imageReader.getSurface());
                    mPreviewSession.stopRepeating();
                    mPreviewSession.capture(captureRequestBuilder.build(), captureCallback, null);
                }
            } catch (CameraAccessException e) {
                ((HomeActivity) getActivity()).certifyFail("身份认证异常");
                LogUtils.getInstance().recordErr(e);
            }
        }
    }

    private void openCamera() {
        // Sizing runs before the permission check, so imageReader and previewSize are ready when
        // stateCallback.onOpened calls takePreview. If permission is missing, a granted permission
        // result calls openCamera again.
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        setCameraCharacteristics(manager);
        try {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] perms = {Manifest.permission.CAMERA};
                requestPermissions(perms, RESULT_CODE_CAMERA);
            } else {
                // With a null handler, callbacks are delivered on the current thread's looper.
                manager.openCamera(mCameraId, stateCallback, null);
            }
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    private void setCameraCharacteristics(CameraManager manager) {
        try {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(mCameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The smallest JPEG output size by area serves as both the capture size and the aspect
            // ratio the preview must match.
            Size smallest = Collections.min(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
            // openCamera can run more than once (on resume, on permission grant), so the previous
            // reader is closed before a new one replaces it.
            if (imageReader != null) {
                imageReader.close();
            }
            // A maxImages of 2 caps how many acquired images can stay unclosed;
            // imageAvailableListener closes each one it acquires.
            imageReader = ImageReader.newInstance(smallest.getWidth(), smallest.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(imageAvailableListener, null);
            previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), width, height, smallest);
        } catch (Exception e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    /**
     * Picks the smallest size that has aspectRatio's proportions and is at least width by height.
     * For example, with ratio 320x240 and a 600x400 texture it accepts 640x480 (640*240/320 = 480)
     * and rejects 1280x720 (960 ≠ 720). The test uses integer division, and if no size matches it
     * returns choices[0] without checking it.
     */
    private static Size chooseOptimalSize(Size[] choices, int width, int height, Size aspectRatio) {
        List<Size> bigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getHeight() == option.getWidth() * h / w &&
                    option.getWidth() >= width && option.getHeight() >= height) {
                bigEnough.add(option);
            }
        }
        return bigEnough.size() > 0 ? Collections.min(bigEnough, new CompareSizesByArea()) : choices[0];
    }


    /**
     * Needs previewSize and imageReader from setCameraCharacteristics and an available texture.
     * The reader surface is listed in the session up front because a capture can only target
     * surfaces configured in that session.
     */
    private void takePreview() {
        SurfaceTexture mSurfaceTexture = textureView.getSurfaceTexture();
        mSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        Surface mSurface = new Surface(mSurfaceTexture);
        try {
            previewRequestBuilder = cameraDevice.
                    createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            previewRequestBuilder.addTarget(mSurface);
            cameraDevice.createCaptureSession(Arrays.asList(new Surface[]{mSurface, imageReader.getSurface()}),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            try {
                                // mPreviewSession is set only after configuration succeeds, and
                                // the click handler checks it before capturing.
                                previewRequest = previewRequestBuilder.build();
                                mPreviewSession = session;
                                mPreviewSession.setRepeatingRequest(previewRequest, null, null);
                            } catch (CameraAccessException e) {
                                LogUtils.getInstance().recordErr(e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                        }
                    }, null);
        } catch (CameraAccessException e) {
            LogUtils.getInstance().recordErr(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        switch (permsRequestCode) {
            case RESULT_CODE_CAMERA:
                // An empty grantResults counts as denied. A denial shows a toast and leaves the
                // screen through onBackPressed.
                boolean cameraAccepted = grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED;
                if (cameraAccepted)
                    openCamera();
                else {
                    MyToast.showToast(getActivity(), getString(R.string.sound_right_lose));
                    ((HomeActivity) getActivity()).onBackPressed();
                }
                break;
        }

    }

    private ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // The camera is closed and the texture listener removed first, so the hidden preview
            // cannot reopen the camera.
            stopCamera();
            textureView.setSurfaceTextureListener(null);
            textureView.setVisibility(View.GONE);
            Image image = reader.acquireNextImage();
            // A JPEG Image has a single plane holding the compressed bytes, which are copied out
            // here before the Image is closed.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            File picDir = StorageUtils.getOwnCacheDirectory(getActivity(), Constants.FILE_LOCATION + "facePic/");
            // The name comes from the current time in milliseconds, so captures taken in different
            // milliseconds get separate files.
            String picName = System.currentTimeMillis() + ".jpg";
            File file = new File(picDir, picName);
            try {
                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                // Decodes the JPEG, rotates it by the ORIENTATIONS entry for the display rotation,
                // and re-encodes it. The saved file, the thumbnail and the uploaded string all
                // come from the rotated bitmap.
                Bitmap bitmap = ImageUtils.rotateBitmap(ImageUtils.bytesToBitmap(data), ORIENTATIONS.get(rotation));
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(ImageUtils.bitmapToBytes(bitmap));
                fileOutputStream.close();
                certifyPic.setImageBitmap(bitmap);
                // NO_WRAP keeps the Base64 text on one line, without line breaks, before it is
                // passed to HomeActivity.startCertify.
                String img = new String(Base64.encode(ImageUtils.bitmapToBytes(bitmap), Base64.NO_WRAP), "utf-8");
                ((HomeActivity) getActivity()).startCertify(img);
            } catch (Exception e) {
                ((HomeActivity) getActivity()).certifyFail("身份认证异常");
                LogUtils.getInstance().recordErr(e);
            } finally {
                // The Image is closed on both success and failure, which returns its buffer to the
                // reader.
                image.close();
            }
        }
    };

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // The texture's size becomes the minimum size for chooseOptimalSize.
            FaceFragment.this.width = width;
            FaceFragment.this.height = height;
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            stopCamera();
            // Returning true lets the framework release the SurfaceTexture once the camera is
            // stopped.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * Opens the camera only when the texture exists and no device is open, which prevents a second
     * open; otherwise the texture listener opens it later.
     */
    private void startCamera() {
        if (textureView.isAvailable()) {
            if (cameraDevice == null) {
                openCamera();
            }
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    private void stopCamera() {
        // Closing the device also ends its capture session, so mPreviewSession is cleared and
        // clicks cannot target a closed session.
        if (cameraDevice != null) {
            LogUtils.getInstance().write("FaceFragment", "摄像头资源被释放");
            cameraDevice.close();
            cameraDevice = null;
            mPreviewSession = null;
        }
    }

    private CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            // The preview can only be set up here, after the asynchronous open has succeeded.
            FaceFragment.this.cameraDevice = cameraDevice;
            takePreview();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // On disconnect or error the device is closed and cleared, so stopCamera and onPause
            // treat the camera as already closed.
            cameraDevice.close();
            FaceFragment.this.cameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            FaceFragment.this.cameraDevice = null;
        }
    };

    /**
     * Capture results are not used here; the image arrives through imageReader instead.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                       TotalCaptureResult result) {
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
        }
    };

    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // Areas are computed as long so large sizes cannot overflow int, and signum reduces
            // the difference to -1, 0 or 1. For example, 640x480 against 320x240 gives 307200 -
            // 76800, so the result is 1.
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }
}
