package com.galravo.sdk.business.screen.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.galravo.base.log.CLog;

/**
 * Runs the video encoder and the optional audio encoder, each on its own thread, into one MP4 at
 * outputPath. The muxer starts when every encoder has given its format, and onEncoderStart is
 * called then; onEncoderEnd comes from an encoder thread once both have ended: code 0 when the
 * file was finalised, 1 otherwise.
 */
public class MediaEncoderEngine {
    private final String outputPath;
    private final VideoEncoder videoEncoder;
    private final AudioEncoder audioEncoder;
    private final IEncoderListener encoderListener;

    private MediaMuxer mediaMuxer;
    private int trackCount;
    private int addedTrackCount;
    private int runningEncoderCount;
    private boolean muxerStarted;
    private boolean failed;
    private volatile boolean stopping;

    public MediaEncoderEngine(String outputPath, VideoEncoder videoEncoder, AudioEncoder audioEncoder, IEncoderListener encoderListener) {
        this.outputPath = outputPath;
        this.videoEncoder = videoEncoder;
        this.audioEncoder = audioEncoder;
        this.encoderListener = encoderListener;
    }

    public void start() {
        // There is one track per encoder. The muxer starts only once this many formats have been
        // added.
        trackCount = audioEncoder == null ? 1 : 2;
        try {
            mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoEncoder.prepare();
            if (audioEncoder != null) {
                audioEncoder.prepare();
            }
        } catch (Exception e) {
            // Preparation failure is reported at once on the caller's thread with code 1, and
            // onEncoderStart never comes.
            CLog.e("录屏启动失败: " + e);
            release();
            encoderListener.onEncoderEnd(1, String.valueOf(e));
            return;
        }
        // Set before the threads start, so stop and encoderEnded see the full count.
        runningEncoderCount = trackCount;
        new Thread(() -> encode(videoEncoder.mediaCodec, null), videoEncoder.name).start();
        if (audioEncoder != null) {
            new Thread(() -> encode(audioEncoder.mediaCodec, audioEncoder), audioEncoder.name).start();
        }
    }

    /**
     * Ends both streams; the file is finalised when the encoders have drained. Does nothing when
     * nothing is running.
     */
    public void stop() {
        synchronized (this) {
            // Returns when nothing runs or when stop already ran, so the end is signalled only
            // once.
            if (runningEncoderCount == 0 || stopping) {
                return;
            }
            stopping = true;
        }
        try {
            // Video input comes from a Surface, so its end is signalled on the codec. The audio
            // loop sees stopping and queues its own end.
            videoEncoder.signalEndOfStream();
        } catch (IllegalStateException e) {
            // The video encoder has already failed and ended; only the audio one is left to end.
            CLog.e("录屏结束信号失败: " + e);
        }
    }

    public void screenShot(String filePath) {
        videoEncoder.screenShot(filePath);
    }

    /**
     * Drains the codec into the muxer until its end of stream. With an audio encoder, each round
     * first feeds it from the microphone, and the end of its input is queued once stop was called.
     */
    private void encode(MediaCodec mediaCodec, AudioEncoder feeder) {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int track = -1;
        // The video codec has no feeder, so this loop never queues input for it.
        boolean inputEnded = feeder == null;
        boolean succeeded = true;
        try {
            while (true) {
                if (!inputEnded) {
                    inputEnded = feeder.feed(stopping);
                }
                // Waits at most 10 ms, so the audio loop keeps feeding microphone data between
                // outputs.
                int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The format arrives before the codec's first output buffer. The track index
                    // is kept for writeSample.
                    track = addTrack(mediaCodec.getOutputFormat());
                } else if (index >= 0) {
                    // Config buffers carry data already given to addTrack in the format, so they
                    // are not written. Empty buffers, such as a bare end of stream, are skipped
                    // too.
                    if (bufferInfo.size > 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                        writeSample(track, mediaCodec, index, bufferInfo);
                    }
                    // Released even when skipped, or the codec runs out of output buffers.
                    mediaCodec.releaseOutputBuffer(index, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A failure still falls through to encoderEnded, so the count drops and a waiting
            // thread is woken.
            CLog.e("录屏编码失败: " + e);
            succeeded = false;
        }
        encoderEnded(succeeded);
    }

    private synchronized int addTrack(MediaFormat format) {
        int track = mediaMuxer.addTrack(format);
        // With audio, trackCount is 2, so the muxer starts on the second format, from whichever
        // thread gives it.
        if (++addedTrackCount == trackCount) {
            mediaMuxer.start();
            muxerStarted = true;
            // Wakes an encoder waiting in writeSample for the muxer to start.
            notifyAll();
            // Called while holding the lock, on an encoder thread.
            encoderListener.onEncoderStart();
        }
        return track;
    }

    /**
     * Waits for the other encoder's format before the first sample, since the muxer can only start
     * with every track added.
     */
    private synchronized void writeSample(int track, MediaCodec mediaCodec, int index, MediaCodec.BufferInfo bufferInfo) throws InterruptedException {
        while (!muxerStarted) {
            // Keeps a thread from waiting forever when the other encoder failed before giving its
            // format.
            if (failed) {
                throw new IllegalStateException("other encoder failed");
            }
            wait();
        }
        mediaMuxer.writeSampleData(track, mediaCodec.getOutputBuffer(index), bufferInfo);
    }

    private synchronized void encoderEnded(boolean succeeded) {
        if (!succeeded) {
            failed = true;
            notifyAll();
        }
        // Only the last encoder to end finalises the file. The first just returns.
        if (--runningEncoderCount > 0) {
            return;
        }
        // A failure in either encoder, or a muxer that never started, gives code 1.
        boolean finalised = !failed && muxerStarted;
        try {
            if (muxerStarted) {
                // MediaMuxer.stop throws on a muxer that was never started.
                mediaMuxer.stop();
            }
        } catch (Exception e) {
            CLog.e("录屏文件保存失败: " + e);
            finalised = false;
        }
        release();
        // The muxer and codecs are released before the listener hears the result.
        encoderListener.onEncoderEnd(finalised ? 0 : 1, finalised ? "" : "录屏失败");
    }

    private void release() {
        if (mediaMuxer != null) {
            mediaMuxer.release();
        }
        videoEncoder.release();
        if (audioEncoder != null) {
            audioEncoder.release();
        }
    }

    public interface IEncoderListener {
        void onEncoderStart();

        void onEncoderEnd(int code, String msg);
    }
}
