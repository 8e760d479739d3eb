package com.nordaren.core.sysInterface;

/**
 * Called while talking with the loudness of the last microphone block (0..32767).
 */
public interface OnXmTalkVolumListener {
    void onVolumeChange(int amplitude);
}
