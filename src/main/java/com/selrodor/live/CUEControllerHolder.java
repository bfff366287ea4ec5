package com.selrodor.live;

/**
 * Gives child screens access to the {@link CUEController} of their host.
 */
public interface CUEControllerHolder {
    void startToneListening();

    void stopToneListening();

    void setMode(@CUEController.Mode int mode);
}
