/*
 * Checks when HardDecodeErrChecker gives up on a size, recorded through its callback as a "WxH"
 * string. After a successful init at 1280x720 and one decode, 99 input errors at the running size
 * report nothing, and the 100th reports 1280x720.
 */
package com.nordaren.core.view.decoderView;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** When the hardware decoder is given up for a stream size (onDecodeFailure). */
@RunWith(RobolectricTestRunner.class)
public class HardDecodeErrCheckerTest {
    private final List<String> failed = new ArrayList<>();
    private final HardDecodeErrChecker checker = new HardDecodeErrChecker((w, h) -> failed.add(w + "x" + h));

    @Test
    public void hundredInputErrorsOfTheRunningSizeGiveUp() {
        checker.InitCodeSuc(1280, 720);
        checker.DecodeSuc();
        // Errors at 640x360 are interleaved, and the test expects them neither to count toward the
        // running size's total nor to clear it.
        for (int i = 0; i < 99; i++) {
            checker.inputCoderErr(1280, 720);
            checker.inputCoderErr(640, 360);
        }
        assertEquals(Collections.emptyList(), failed);

        checker.inputCoderErr(1280, 720);

        assertEquals(Collections.singletonList("1280x720"), failed);
    }
}
