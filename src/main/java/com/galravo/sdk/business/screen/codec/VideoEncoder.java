/*
 * Encodes the projected screen to H.264. prepare configures a codec with surface input and mirrors
 * a virtual display onto that surface. setVideoParams and setMediaProjection must be called before
 * prepare, which reads the size, the dpi and the projection. signalEndOfStream ends the input,
 * screenShot briefly points the same display elsewhere to grab one frame, and release frees the
 * display, the codec and the surface.
 */
package com.galravo.sdk.business.screen.codec;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.galravo.base.log.CLog;
import com.galravo.base.util.StThreadPoolUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * H.264 encoder fed by a VirtualDisplay of the projected screen through its input Surface. The
 * name is used for the display and the encoding thread.
 */
public class VideoEncoder {
    private static final int FRAME_RATE = 25;

    final String name;
    private int width;
    private int height;
    private int dpi;
    private MediaProjection mediaProjection;

    MediaCodec mediaCodec;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;

    public VideoEncoder(String name) {
        this.name = name;
    }

    public void setVideoParams(int width, int height, int dpi) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
    }

    public void setMediaProjection(MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
    }

    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // The bit rate is four times the pixel count; for example, 1280x720 gives 3,686,400 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // One key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The input surface has to be created between configure and start.
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        // From Android 14 a callback must be registered before the display is created.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
        }, new Handler(Looper.getMainLooper()));
        // The display mirrors into the codec's surface, with no display callback or handler.
        virtualDisplay = mediaProjection.createVirtualDisplay(name, width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, inputSurface, null, null);
    }

    void signalEndOfStream() {
        mediaCodec.signalEndOfInputStream();
    }

    /**
     * A projection gives one display only, so the display is pointed at an ImageReader for one
     * frame and then back at the encoder; the video holds its last frame meanwhile. The frame is
     * written as a JPEG.
     */
    void screenShot(String filePath) {
        ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        imageReader.setOnImageAvailableListener(reader -> {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // The display goes back to the encoder as soon as one frame arrives, which keeps the
            // gap in the recording short.
            virtualDisplay.setSurface(inputSurface);
            Image.Plane plane = image.getPlanes()[0];
            // Rows can be padded, so the bitmap is rowStride / pixelStride pixels wide. For
            // example, a 2944-byte stride gives 736 pixels for a 720-wide frame, which is cropped
            // to width later.
            Bitmap rowBitmap = Bitmap.createBitmap(plane.getRowStride() / plane.getPixelStride(), height, Bitmap.Config.ARGB_8888);
            rowBitmap.copyPixelsFromBuffer(plane.getBuffer());
            image.close();
            // The reader serves only one frame, so each screenshot makes a new one.
            reader.close();
            StThreadPoolUtil.getInstance().execute(() -> {
                // Cropping and JPEG compression run on the pool thread, off the main thread.
                Bitmap bitmap = Bitmap.createBitmap(rowBitmap, 0, 0, width, height);
                try (FileOutputStream out = new FileOutputStream(filePath)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    CLog.e("截屏保存失败: " + e);
                }
            });
        }, new Handler(Looper.getMainLooper()));
        // Until the listener runs, new frames go to the reader instead of the encoder.
        virtualDisplay.setSurface(imageReader.getSurface());
    }

    /**
     * The display is released first because it renders into the input surface. Anything left null
     * by a failed prepare is skipped.
     */
    void release() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
        if (mediaCodec != null) {
            mediaCodec.release();
        }
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}
