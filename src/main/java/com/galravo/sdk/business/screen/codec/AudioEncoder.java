package com.galravo.sdk.business.screen.codec;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder fed from the microphone (AudioRecord, needs RECORD_AUDIO). The name is used for the
 * encoding thread.
 */
public class AudioEncoder {
    private static final int SAMPLE_RATE = 44100;

    final String name;
    MediaCodec mediaCodec;
    private AudioRecord audioRecord;
    private int readSize;

    public AudioEncoder(String name) {
        this.name = name;
    }

    void prepare() throws IOException {
        // This is the minimum buffer for 44.1 kHz mono 16-bit PCM. Each read, and so each codec
        // input, holds at most this many bytes.
        readSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, readSize * 2);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, readSize);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        audioRecord.startRecording();
    }

    /**
     * Moves one read of microphone samples into the codec, marked as the end of the stream when
     * end is set. Returns whether the end was queued; false also when no input buffer was free.
     */
    boolean feed(boolean end) {
        // Waits up to 10 ms for a free input buffer.
        int index = mediaCodec.dequeueInputBuffer(10000);
        if (index < 0) {
            return false;
        }
        ByteBuffer buffer = mediaCodec.getInputBuffer(index);
        // Reads no more than the buffer holds. A negative result is queued as an empty buffer,
        // which still carries the end flag.
        int length = audioRecord.read(buffer, Math.min(readSize, buffer.capacity()));
        // Timestamps are in microseconds, the unit MediaCodec expects.
        mediaCodec.queueInputBuffer(index, 0, Math.max(length, 0), System.nanoTime() / 1000,
                end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        return end;
    }

    void release() {
        if (audioRecord != null) {
            audioRecord.release();
        }
        if (mediaCodec != null) {
            mediaCodec.release();
        }
    }
}
