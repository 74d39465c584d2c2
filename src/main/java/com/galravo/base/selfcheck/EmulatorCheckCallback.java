/*
 * Callback receiving the file name that marked a suspected emulator.
 */
package com.galravo.base.selfcheck;

public interface EmulatorCheckCallback {

    /**
     * 发现可疑模拟器
     */
    void findEmulator(String emulatorFileName);
}
