/*
 * Stand-in for the speech recogniser com.situdata.asr, which no registry serves: only the members
 * the app calls. It hears nothing by itself; see AsrHelper.
 */
package com.situdata.asr;

/**
 * Told what was heard while listening, as one of the Constants.SERVICE_* values.
 */
public interface IAsrListener {
    void handleMessage(int whatService);
}
