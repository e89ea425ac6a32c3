/*
 * Drives a Camera2 device that streams preview frames into a caller-supplied SurfaceTexture and
 * delivers YUV still frames through an ImageReader. The expected order is initCameraInfo, then
 * openCamera. initCameraInfo releases any earlier camera, starts the background handler thread and
 * runs refreshData, which picks the camera id, the picture and preview sizes and the reader.
 * openCamera's device callback builds the preview request, creates a session holding both surfaces
 * and starts the repeating preview once configured. Focus, flash and zoom all change the one
 * shared mCaptureRequest builder and resubmit it through startPreview. mCameraEnabled gates most
 * public calls and is cleared by setup or capture failures.
 */
package com.zero.magicshow.core.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Surface;
import android.widget.Toast;

import com.zero.magicshow.common.utils.MagicParams;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class CameraEngine2 {
    private CameraManager mCameraManager;
    private CameraDevice mCameraDevice;
    private ImageReader mImageReader;
    private SurfaceTexture mSurfaceTexture;
    private Surface mPreviewSurface;
    /**
     * Created only when the HandlerThread is first started; device, session and image-available
     * callbacks are delivered on it.
     */
    private Handler mCameraHandler;
    /**
     * Preview request builder shared by startPreview, clickFocus, switchFlash and both zoom
     * methods; a new one is made on every device open, so flash, focus regions or crop set earlier
     * do not carry over to the next open.
     */
    private CaptureRequest.Builder mCaptureRequest;
    private CameraCaptureSession mCameraCaptureSession;
    private ImageReader.OnImageAvailableListener mOnImageAvailableListener;
    private String mCameraId;
    /**
     * Cleared when no camera exists, when refreshData throws, when session configuration fails or
     * when a preview frame fails; only a completed preview frame sets it back to true.
     */
    private boolean mCameraEnabled = true;
    private boolean mCanTakePic = true;
    private CameraCharacteristics mCameraCharacteristics;
    private final MagicCameraInfo mCameraInfo = new MagicCameraInfo();
    /**
     * Attached to the repeating preview request, so each completed frame re-enables the engine
     * after an earlier failed frame.
     */
    private final CameraCaptureSession.CaptureCallback mCaptureCallBack = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            super.onCaptureCompleted(session, request, result);
            mCanTakePic = true;
            mCameraEnabled = true;
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            super.onCaptureFailed(session, request, failure);
            mCameraEnabled = false;
            System.out.println("开启预览失败-onCaptureFailed");
        }
    };
    /**
     * Toggled by switchCamera; refreshData takes the first camera whose LENS_FACING equals this
     * value.
     */
    private int mFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Read in refreshData; both zoom methods divide by it, so they depend on refreshData having
     * run.
     */
    private float mMaxZoom = 0;
    /**
     * Step and direction used by zoom(): the step climbs 0 to 9, then falls back to 0, flipping
     * mIsEnlarge at each end.
     */
    private int mCurrentZoom = 0;
    private boolean mIsEnlarge = true;
    /**
     * Started lazily in initCameraInfo; the isAlive check keeps repeated init calls from starting
     * it twice.
     */
    private final HandlerThread mHandlerThread = new HandlerThread("CameraThread");

    @SuppressLint("MissingPermission")
    public void initCameraInfo(SurfaceTexture surfaceTexture, int viewHeight, int viewWidth, float ratio, ImageReader.OnImageAvailableListener listener) {
        // Parameters arrive as height then width but are stored as width, height; the previous
        // session, device and reader are released first so a re-init replaces them instead of
        // leaving them open. The camera is not opened here; openCamera has to follow.
        releaseCamera();
        this.mSurfaceTexture = surfaceTexture;
        this.mOnImageAvailableListener = listener;
        mCameraInfo.setData(viewWidth, viewHeight, ratio);

        if (mCameraManager == null) {
            mCameraManager = (CameraManager) MagicParams.context.getSystemService(Context.CAMERA_SERVICE);
        }
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
            mCameraHandler = new Handler(mHandlerThread.getLooper());
        }

        refreshData();
    }

    /**
     * Selects the camera for mFacing and derives every size-dependent value; any exception,
     * including a missing characteristic, is caught and only disables the engine.
     */
    public void refreshData() {
        String[] cameraIdList;
        try {
            cameraIdList = mCameraManager.getCameraIdList();
            if (cameraIdList == null || cameraIdList.length == 0) {
                Toast.makeText(MagicParams.context, "没有可用相机", Toast.LENGTH_SHORT).show();
                mCameraEnabled = false;
                return;
            }
            for (String id : cameraIdList) {
                CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(id);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                // The Integer facing is unboxed for this comparison; the loop stops at the first
                // match.
                if (facing == mFacing) {
                    mCameraId = id;
                    mCameraCharacteristics = characteristics;
                    break;
                }
            }
            System.out.println("mCameraId: " + mCameraId);
            mCameraInfo.orientation = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            // Still frames use YUV_420_888 sizes, while preview sizes come from the SurfaceTexture
            // output list; both go through the same aspect-ratio filter.
            Size[] pictureSize = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.YUV_420_888);
            System.out.println("图片大小: ");
            Size bestPictureSize = getBestSize(pictureSize);
            mCameraInfo.pictureWidth = bestPictureSize.getWidth();
            mCameraInfo.pictureHeight = bestPictureSize.getHeight();

            Size[] previewSize = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
            System.out.println("预览大小: ");
            Size bestPreviewSize = getBestSize(previewSize);
            mCameraInfo.previewWidth = bestPreviewSize.getWidth();
            mCameraInfo.previewHeight = bestPreviewSize.getHeight();

            // In landscape the preview width and height are passed swapped to the buffer size.
            if (MagicParams.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mSurfaceTexture.setDefaultBufferSize(mCameraInfo.previewHeight, mCameraInfo.previewWidth);
            } else {
                mSurfaceTexture.setDefaultBufferSize(mCameraInfo.previewWidth, mCameraInfo.previewHeight);
            }

            mMaxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);

            // With maxImages 2 the listener has to close each image it acquires, otherwise later
            // captures cannot be acquired from the reader.
            mImageReader = ImageReader.newInstance(mCameraInfo.pictureWidth, mCameraInfo.pictureHeight, ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mCameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
            mCameraEnabled = false;
        }
    }

    /**
     * Keeps sizes whose width/height ratio is within 0.001 of mCameraInfo.ratio. The first match
     * seeds the result; a later match replaces it only if it is at least viewWidth wide and
     * narrower than the current pick. Example with ratio 4/3, viewWidth 1080 and matches
     * 4000x3000, 1440x1080, 640x480: 4000 seeds, 1440 replaces it, 640 is under 1080 and skipped,
     * giving 1440x1080.
     */
    private Size getBestSize(Size[] sizes) {
        final List<Size> ratioSizeList = new ArrayList<>();
        for (Size c : sizes) {
            float ratio = c.getWidth() * 1.0f / c.getHeight();
            System.out.println("Size: " + c.getWidth() + ", " + c.getHeight() + ", " + ratio);
            if (Math.abs(ratio - mCameraInfo.ratio) < 0.001) {
                ratioSizeList.add(c);
            }
        }

        Size bestSize = null;
        for (Size c : ratioSizeList) {
            if (bestSize == null) {
                bestSize = c;
            } else {
                if (c.getWidth() >= mCameraInfo.viewWidth) {
                    if (bestSize.getWidth() > c.getWidth())
                        bestSize = c;
                }
            }
        }
        // With no ratio match, the result is built from the view dimensions rather than taken from
        // the camera's size list.
        if (bestSize == null) {
            if (ratioSizeList.isEmpty()) {
                bestSize = new Size(mCameraInfo.viewWidth, mCameraInfo.viewHeight);
            } else {
                bestSize = ratioSizeList.get(0);
            }
        }
        return bestSize;
    }

    @SuppressLint("MissingPermission")
    public void openCamera() {
        if (!mCameraEnabled) {
            return;
        }
        try {
            mCameraManager.openCamera(mCameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    mCameraDevice = camera;
                    createCaptureSession(camera);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    Toast.makeText(MagicParams.context, "打开相机失败", Toast.LENGTH_SHORT).show();
                }
            }, mCameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview request from TEMPLATE_PREVIEW with auto-flash exposure and
     * continuous-picture focus; the previous preview Surface is released before the SurfaceTexture
     * is wrapped again, so each open owns one live Surface.
     */
    private void createCaptureSession(CameraDevice cameraDevice) {
        try {
            mCaptureRequest = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            if (mPreviewSurface != null) {
                mPreviewSurface.release();
            }
            Surface surface = mPreviewSurface = new Surface(mSurfaceTexture);
            mCaptureRequest.addTarget(surface);
            mCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

            createCaptureSession(cameraDevice, surface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The session holds both the preview surface and the reader surface because takePicture
     * targets the reader, and a request may only target surfaces configured in its session. On API
     * 28 and later the executor runs the state callbacks directly on the thread that delivers
     * them; older versions post them to mCameraHandler.
     */
    private void createCaptureSession(CameraDevice cameraDevice, Surface surface) throws Exception {
        CameraCaptureSession.StateCallback stateCallback = new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                // Preview starts only after configuration succeeds, since the session is not
                // usable before this callback.
                mCameraCaptureSession = session;
                startPreview();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                mCameraEnabled = false;
                System.out.println("开启预览失败-onConfigureFailed");
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            System.out.println("Build.VERSION.SDK_INT >= Build.VERSION_CODES.P");
            List<OutputConfiguration> configurations = new ArrayList<>();
            configurations.add(new OutputConfiguration(surface));
            configurations.add(new OutputConfiguration(mImageReader.getSurface()));
            SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, configurations, new Executor() {
                @Override
                public void execute(Runnable runnable) {
                    runnable.run();
                }
            }, stateCallback);
            cameraDevice.createCaptureSession(sessionConfiguration);
        } else {
            System.out.println("Build.VERSION.SDK_INT < Build.VERSION_CODES.P");
            List<Surface> list = new ArrayList<>();
            list.add(surface);
            list.add(mImageReader.getSurface());
            cameraDevice.createCaptureSession(list, stateCallback, mCameraHandler);
        }
    }

    /**
     * Builds the current state of mCaptureRequest and replaces the repeating request, so changes
     * to the builder take effect only when this runs.
     */
    private void startPreview() {
        try {
            mCameraCaptureSession.setRepeatingRequest(mCaptureRequest.build(), mCaptureCallBack, mCameraHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MagicCameraInfo getCameraInfo() {
        return mCameraInfo;
    }

    /**
     * Each early exit, both capture outcomes and the exception path call the listener, so a caller
     * waiting for focus to end is released on any path.
     */
    public void clickFocus(float x, float y, final OnFocusCompleteListener listener) {
        if (!mCameraEnabled) {
            if (listener != null) {
                listener.OnFocusComplete();
            }
            return;
        }
        Rect rect = getFocusRect(x, y);
        if (rect == null) {
            if (listener != null) {
                listener.OnFocusComplete();
            }
            return;
        }
        try {
            // Switches to single-shot AUTO focus with the touched area as the focus and exposure
            // region at maximum weight, then restarts preview so the repeating request carries the
            // region before the trigger is sent. Focus stays in AUTO mode until the builder is
            // rebuilt on the next open.
            mCaptureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            mCaptureRequest.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)});
            mCaptureRequest.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{new MeteringRectangle(rect, MeteringRectangle.METERING_WEIGHT_MAX)});
            startPreview();
            // The triggers are set after startPreview so the repeating request excludes them; they
            // go out in this one capture only and are reset to IDLE right after, so later
            // repeating requests do not start focus or precapture again.
            mCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);

            mCaptureRequest.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            mCameraCaptureSession.capture(mCaptureRequest.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    if (listener != null) {
                        listener.OnFocusComplete();
                    }
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    if (listener != null) {
                        listener.OnFocusComplete();
                    }
                }
            }, mCameraHandler);
            mCaptureRequest.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mCaptureRequest.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER, CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.OnFocusComplete();
            }
        }
    }

    /**
     * Maps a screen touch to a sensor-space rectangle. Example: orientation 90, preview 1440x1080
     * gives imageW 1080 and imageH 1440; on a 1080x1920 screen the touch (540, 960) becomes imageX
     * 540 and imageY 720. With a crop height of 3000, cropY is (3000 - 1440) / 2 = 780, and at
     * density 3 the side is 30 px, giving Rect(720, 1320, 750, 1350). If anything throws,
     * including reading the crop region, null is returned and clickFocus treats it as nothing to
     * focus.
     */
    private Rect getFocusRect(float x, float y) {
        try {
            final DisplayMetrics metrics = MagicParams.context.getResources().getDisplayMetrics();
            final int mScreenWidth = metrics.widthPixels;
            final int mScreenHeight = metrics.heightPixels;

            int imageW;
            int imageH;
            if (mCameraInfo.orientation == 90 || mCameraInfo.orientation == 270) {
                imageW = mCameraInfo.previewHeight;
                imageH = mCameraInfo.previewWidth;
            } else {
                imageW = mCameraInfo.previewWidth;
                imageH = mCameraInfo.previewHeight;
            }

            float xRatio = imageW * 1.0f / mScreenWidth;
            float yRatio = imageH * 1.0f / mScreenHeight;
            float imageX = x * xRatio;
            float imageY = y * yRatio;

            float cropHeight = mCaptureRequest.get(CaptureRequest.SCALER_CROP_REGION).height();
            float cropY = (cropHeight - imageH) / 2.0f;

            int focusSize = 10;
            // Both values are the square's side in pixels: 10 dp rounded, e.g. density 3 gives
            // (int)(0.5 + 30) = 30.
            int left = (int) (0.5f + focusSize * metrics.density);
            int top = (int) (0.5f + focusSize * metrics.density);

            return new Rect((int) imageY, (int) (imageX + cropY), (int) (imageY + top), (int) (imageX + cropY + left));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The still request comes from a fresh template targeting only the reader, so it copies none
     * of the preview's crop or focus regions; with a null callback the result is seen only through
     * the reader's listener. JPEG_ORIENTATION is set to the sensor orientation.
     */
    public void takePicture() {
        if (!mCameraEnabled) {
            return;
        }
        if (mCameraDevice != null && mCanTakePic) {
            try {
                mCurrentZoom = 0;

                CaptureRequest.Builder captureRequest = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                captureRequest.addTarget(mImageReader.getSurface());
                captureRequest.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                captureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);

                captureRequest.set(CaptureRequest.JPEG_ORIENTATION, mCameraInfo.orientation);
                mCameraCaptureSession.capture(captureRequest.build(), null, mCameraHandler);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Flips the lens, releases the camera and rebuilds ids, sizes and reader through refreshData,
     * but does not open the new device; openCamera has to be called afterwards.
     */
    public void switchCamera() {
        if (!mCameraEnabled) {
            return;
        }
        if (mFacing == CameraCharacteristics.LENS_FACING_BACK) {
            mFacing = CameraCharacteristics.LENS_FACING_FRONT;
            mCameraInfo.isFront = true;
        } else {
            mFacing = CameraCharacteristics.LENS_FACING_BACK;
            mCameraInfo.isFront = false;
        }

        releaseCamera();
        refreshData();
    }

    /**
     * Has no effect on the front lens and returns false. On: exposure ON with torch mode keeps the
     * flash lit during preview. Off: returns to auto-flash exposure with the flash off. The
     * requested state is returned.
     */
    public boolean switchFlash(boolean open) {
        if (!mCameraEnabled) {
            return false;
        }
        if (mFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            return false;
        }
        if (open) {
            mCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
            mCaptureRequest.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        } else {
            mCaptureRequest.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
            mCaptureRequest.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
        }
        startPreview();
        return open;
    }

    /**
     * Each step insets every side by one twentieth of (size - size / maxZoom), so step 10 would
     * reach full digital zoom. Example: a 4000x3000 array with mMaxZoom 4 gives baseW 150 and
     * baseH 112; at step 9 the crop is 1300 wide, about 3.08x. The returned value runs from 1 to
     * 10.
     */
    public int zoom() {
        // Steps up to 9 and back down to 0
        if (mIsEnlarge) {
            mCurrentZoom++;
            if (mCurrentZoom == 9) {
                mIsEnlarge = false;
            }
        } else {
            mCurrentZoom--;
            if (mCurrentZoom == 0) {
                mIsEnlarge = true;
            }
        }
        Rect rect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int baseW = (int) ((rect.width() - rect.width() / mMaxZoom) / 20);
        int baseH = (int) ((rect.height() - rect.height() / mMaxZoom) / 20);

        int left = baseW * mCurrentZoom;
        int top = baseH * mCurrentZoom;

        Rect zoomRect = new Rect(rect.left + left, rect.top + top, rect.right - left, rect.bottom - top);
        mCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        startPreview();
        return mCurrentZoom + 1;
    }

    /**
     * Same inset formula with diff replacing 10: zoom equal to diff crops down to size / maxZoom,
     * and zoom 0 uses the full array. Example: width 4000, mMaxZoom 4, diff 5, zoom 5 gives baseW
     * 300 and a 1000-wide crop.
     */
    public void zoom(float diff, int zoom) {
        Rect rect = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        int baseW = (int) ((rect.width() - rect.width() / mMaxZoom) / (diff * 2));
        int baseH = (int) ((rect.height() - rect.height() / mMaxZoom) / (diff * 2));

        int left = baseW * zoom;
        int top = baseH * zoom;

        Rect zoomRect = new Rect(rect.left + left, rect.top + top, rect.right - left, rect.bottom - top);
        mCaptureRequest.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
        startPreview();
    }

    /**
     * Closes the session before the device, then the reader, nulling each so a repeated call skips
     * them; the preview Surface and handler thread are left alone.
     */
    public void releaseCamera() {
        try {
            if (mCameraCaptureSession != null) {
                mCameraCaptureSession.close();
                mCameraCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * quit() stops the looper and drops pending messages, so camera callbacks posted to
     * mCameraHandler no longer run.
     */
    public void releaseThread() {
        try {
            mHandlerThread.interrupt();
            mHandlerThread.quit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on the camera handler thread after a focus capture, or directly on the caller's
     * thread when clickFocus returns early.
     */
    public interface OnFocusCompleteListener {
        void OnFocusComplete();
    }
}
