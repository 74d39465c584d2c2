/*
 * Stand-in for the speech recogniser com.situdata.asr, which no registry serves: only the members
 * the app calls. It hears nothing by itself; see AsrHelper.
 */
package com.situdata.asr;

/**
 * Loading of the model file, called on the main thread: start, progress in percent, then success
 * or failure.
 */
public interface IAsrLoadListener {
    void isAsrLoadStart();

    void asrLoadingProgress(int percentage);

    void isAsrLoadSuccess();

    void isAsrLoadFailed();
}
