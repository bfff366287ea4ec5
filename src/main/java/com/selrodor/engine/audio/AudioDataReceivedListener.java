package com.selrodor.engine.audio;

/**
 * Receives each recorded block. Only the first samplesRead values of buffer are valid, and the
 * array is reused for the next block.
 */
public interface AudioDataReceivedListener {
    void onAudioDataReceived(float[] buffer, int samplesRead, int sampleRateHz);
}
