/*
 * Stand-in for the speech recogniser com.situdata.asr, which no registry serves: only the members
 * the app calls. Loading really reads the model file and reports its progress. Recognising speech
 * is the work of the real engine on a device: this stand-in has none, so startAsrService listens
 * for nothing and never calls its listeners; the step is then passed by hand.
 */
package com.situdata.asr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AsrHelper {
    private final File modelFile;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean asring;

    private AsrHelper(Context context, File modelFile) {
        this.modelFile = modelFile;
    }

    public static AsrHelper config(Context context, File modelFile) {
        return new AsrHelper(context, modelFile);
    }

    /**
     * Starts loading the model file on a worker thread; the listener hears start, progress, then
     * success, or failure when the file is missing or cannot be read.
     */
    public AsrHelper addAsrLoadListener(IAsrLoadListener listener) {
        mainHandler.post(listener::isAsrLoadStart);
        new Thread(() -> {
            boolean loaded = false;
            if (modelFile != null && modelFile.isFile()) {
                try (FileInputStream in = new FileInputStream(modelFile)) {
                    long total = Math.max(modelFile.length(), 1);
                    long read = 0;
                    int lastPercentage = 0;
                    byte[] buffer = new byte[64 * 1024];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        read += count;
                        int percentage = (int) (read * 100 / total);
                        if (percentage != lastPercentage) {
                            lastPercentage = percentage;
                            mainHandler.post(() -> listener.asrLoadingProgress(percentage));
                        }
                    }
                    loaded = true;
                } catch (IOException e) {
                    loaded = false;
                }
            }
            mainHandler.post(loaded ? listener::isAsrLoadSuccess : listener::isAsrLoadFailed);
        }, "asrLoad").start();
        return this;
    }

    /**
     * Would be told the positive or negative answer heard; with no engine it is never called.
     */
    public AsrHelper addAsrResultListener(IAsrResultListener listener) {
        return this;
    }

    /**
     * Would listen for the positive or the negative answer and report it to the listener; the
     * stand-in only marks itself as listening.
     */
    public void startAsrService(String positiveAnswer, String negativeAnswer, IAsrListener listener) {
        asring = true;
    }

    public boolean isAsring() {
        return asring;
    }

    public void stopAsrService() {
        asring = false;
    }
}
