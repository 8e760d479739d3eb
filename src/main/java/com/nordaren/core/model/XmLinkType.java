package com.nordaren.core.model;

/**
 * How the Wi-Fi settings reach the camera: cycle broadcast and sound (MixLink), the cycle
 * broadcast only (SmartLink) or sound only (VoiceLink).
 */
public enum XmLinkType {
    MixLink,
    SmartLink,
    VoiceLink
}
