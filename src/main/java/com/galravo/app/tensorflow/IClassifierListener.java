package com.galravo.app.tensorflow;

/**
 * Called on the main thread. Each classifyBitmap call ends in exactly one onResult or onError;
 * onRecognizeTimeCost comes before onResult.
 */
public interface IClassifierListener {
    void onResult(ClassifierResult classifierResult);

    /**
     * Carries no detail, and the failed call's identifier is not passed back.
     */
    void onError();

    void onRecognizeTimeCost(long recognizeTimeCost);
}
