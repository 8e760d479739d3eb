/*
 * Keeps process-wide, one-way flags for milestones of the decode-and-draw pipeline: frame input,
 * coder build, decode, draw and a no-pattern state. Each setter flips its flag and logs only on
 * the first transition. Repeated calls from per-frame paths such as XmRender.onDrawFrame therefore
 * log once, until reset sets all five flags back to false.
 */
package com.nordaren.core.view.decoderView;

import com.nordaren.core.sys.XmSystem;

public class XmStaticStateCheck {
    public static boolean isCoderBuildSuc = false;
    public static boolean isDecodeSuc = false;
    public static boolean isDrawSuc = false;
    public static boolean isInputedFrame = false;
    public static boolean isNoPattern = false;

    /**
     * Lowers all five flags, so each setter will log again on its next call.
     */
    public static void reset() {
        isInputedFrame = false;
        isCoderBuildSuc = false;
        isDecodeSuc = false;
        isDrawSuc = false;
        isNoPattern = false;
        XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### reset ############");
    }

    public static void setDrawFrameSuc() {
        if (!isDrawSuc) {
            isDrawSuc = true;
            XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### isDrawSuc ############");
        }
    }

    public static void setInputedFrame() {
        if (!isInputedFrame) {
            isInputedFrame = true;
            XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### isInputedFrame ############");
        }
    }

    public static void setDecodeSuc() {
        if (!isDecodeSuc) {
            isDecodeSuc = true;
            XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### isDecodeSuc ############");
        }
    }

    public static void setCoderBuildSuc() {
        if (!isCoderBuildSuc) {
            isCoderBuildSuc = true;
            XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### isCoderBuildSuc ############");
        }
    }

    public static void setIsNoPattern() {
        if (!isNoPattern) {
            isNoPattern = true;
            XmSystem.getLoggerHolder().getLogger().log("XmStaticStateCheck######### isNoPattern ############");
        }
    }
}
