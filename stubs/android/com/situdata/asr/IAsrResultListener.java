/*
 * Stand-in for the speech recogniser com.situdata.asr, which no registry serves: only the members
 * the app calls. It hears nothing by itself; see AsrHelper.
 */
package com.situdata.asr;

/**
 * Result of listening for an answer: positive or negative (with a code and the text heard), an
 * engine error, or no answer in time.
 */
public interface IAsrResultListener {
    void isAsrPositive(int code, String message);

    void isAsrNegative(int code, String message);

    void onError();

    void isOutOfTime();
}
