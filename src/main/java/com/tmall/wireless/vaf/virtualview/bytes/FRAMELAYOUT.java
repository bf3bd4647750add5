package com.tmall.wireless.vaf.virtualview.bytes;

/**
 * The template &lt;FrameLayout/&gt; compiled by ViewCompilerApi under the name "FrameLayout".
 */
public class FRAMELAYOUT {
    /**
     * Regenerate these bytes from the template with the compiler rather than editing single
     * entries by hand.
     */
    public static final byte[] BIN = {
            65, 76, 73, 86, 86, 0, 1, 0, 0, 0, 0, 0, 0, 0, 47, 0, 0, 0, 30, 0, 0, 0, 77, 0, 0, 0, 4, 0, 0,
            0, 81, 0, 0, 0, 4, 0, 0, 0, 85, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 11, 70, 114, 97, 109,
            101, 76, 97, 121, 111, 117, 116, 0, 11, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
