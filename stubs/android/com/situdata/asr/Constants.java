/*
 * Stand-in for the speech recogniser com.situdata.asr, which no registry serves: only the members
 * the app calls. It hears nothing by itself; see AsrHelper.
 */
package com.situdata.asr;

/**
 * Values IAsrListener.handleMessage receives.
 */
public class Constants {
    /** The positive answer was heard. */
    public static final int SERVICE_ALLOW = 1;
    /** The negative answer was heard. */
    public static final int SERVICE_FORBID = 2;
    /** Passed although no positive answer was heard. */
    public static final int SERVICE_FORCE_ALLOW = 3;
}
