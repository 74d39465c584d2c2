/*
 * Configures a CameraView for picture or video capture and forwards lifecycle and capture calls to
 * it. One of the init methods must run first, because it stores the view that every other method
 * dereferences. In video mode it fixes the codec and bit rate. It also picks the recording size:
 * the first supported size, in sorted order, that is at least the expected size and has a 16:9 or
 * 9:16 shape.
 */
package com.galravo.common.util;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.controls.VideoCodec;
import com.otaliastudios.cameraview.size.Size;
import com.galravo.base.log.CLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StCameraViewManager {
    private CameraView mCameraView;
    // 预览分辨率宽度
    private int expectPreviewWidth = 720;
    // 预览分辨率高度
    private int expectPreviewHeight = 1280;
    /**
     * This value is only stored and returned by the accessors; nothing here applies it to the
     * camera.
     */
    private int cameraOrientation = 270;

    public int getCameraOrientation() {
        return cameraOrientation;
    }

    private List<Size> getMatchPreviewSize(List<Size> supportPreviewSizes) {
        List<Size> selectSizeList = new ArrayList<>(1);
        // Sorts the caller's list in place. The list must hold at least one size, because the
        // fallback reads element 0.
        Collections.sort(supportPreviewSizes);
        Size selectSize = null;
        for (int index = 0; index < supportPreviewSizes.size(); index++) {
            CLog.e("supportPreviewSizes:width:height = " + supportPreviewSizes.get(index).getWidth() + ":" + supportPreviewSizes.get(index).getHeight());
        }
        for (Size previewSize : supportPreviewSizes) {
            // keep the expected size in the same orientation as the candidate size
            if (previewSize.getWidth() > previewSize.getHeight() && expectPreviewWidth < expectPreviewHeight) {
                swapExpectedPreviewWidthAndHeight();
            } else if (previewSize.getWidth() < previewSize.getHeight() && expectPreviewWidth > expectPreviewHeight) {
                swapExpectedPreviewWidthAndHeight();
            }

            // Example: for a 1920x1080 candidate, the expected 720x1280 is first swapped to
            // 1280x720. Then 1920>=1280, 1080>=720, and 1920*9 = 1080*16 = 17280, so 1920x1080 is
            // chosen. The swap stays in the fields, so the next call starts from the last
            // orientation.
            if (previewSize.getHeight() >= expectPreviewHeight && previewSize.getWidth() >= expectPreviewWidth) {
                if (previewSize.getWidth() * 9 == previewSize.getHeight() * 16 || previewSize.getWidth() * 16 == previewSize.getHeight() * 9) {
                    selectSize = previewSize;
                    break;
                }
            }
        }
        // If nothing matches, the next-to-last size in sorted order is used, or the only size when
        // the list has just one.
        if (selectSize == null) {

            if (supportPreviewSizes.size() >= 2) {
                selectSize = supportPreviewSizes.get(supportPreviewSizes.size() - 2);
            } else {
                selectSize = supportPreviewSizes.get(0);
            }
        }
        selectSizeList.add(selectSize);
        return selectSizeList;
    }

    private void swapExpectedPreviewWidthAndHeight() {
        // Swaps the two values without a temporary variable: 720 and 1280 give w=2000, then
        // h=2000-1280=720, then w=2000-720=1280.
        expectPreviewWidth = expectPreviewWidth + expectPreviewHeight;
        expectPreviewHeight = expectPreviewWidth - expectPreviewHeight;
        expectPreviewWidth = expectPreviewWidth - expectPreviewHeight;
    }

    public void initPictureMode(CameraView cameraView, CameraListener listener) {
        this.mCameraView = cameraView;
        cameraView.setMode(Mode.PICTURE);
        cameraView.addCameraListener(listener);
    }

    public void initVideoMode(CameraView cameraView, CameraListener listener) {
        this.mCameraView = cameraView;
        cameraView.setMode(Mode.VIDEO);
        cameraView.addCameraListener(listener);
        cameraView.setVideoCodec(VideoCodec.H_264);
        cameraView.setVideoBitRate(1677721);
        // The selector always returns a one-element list.
        cameraView.setVideoSize(supportPreviewSizes -> getMatchPreviewSize(supportPreviewSizes));
    }

    public void onDestroy() {
        if (mCameraView != null) {
            mCameraView.destroy();
        }
    }

    public void onPause() {
        // Any recording in progress is stopped before the camera is closed.
        if (mCameraView.isTakingVideo()) {
            stopRecording();
        }
        mCameraView.close();

    }

    public void onResume() {
        if (!mCameraView.isOpened()) {
            mCameraView.open();
        }
    }

    public StCameraViewManager setCameraOrientation(int cameraOrientation) {
        this.cameraOrientation = cameraOrientation;
        return this;
    }

    public void setFlash(Flash flash) {
        mCameraView.setFlash(flash);
    }

    public void startRecording(File outputFile) {
        // A start request during an ongoing recording is ignored, so the first output file stays
        // in use.
        if (!mCameraView.isTakingVideo()) {
            mCameraView.takeVideo(outputFile);
        }
    }

    public void startRecordingSnapShot(File outputFile) {
        if (!mCameraView.isTakingVideo()) {
            mCameraView.takeVideoSnapshot(outputFile);
        }
    }

    public void stopRecording() {
        mCameraView.stopVideo();
    }

    public void takePicture() {
        mCameraView.takePicture();
    }

    public void toggleFacing() {
        mCameraView.toggleFacing();
    }
}
