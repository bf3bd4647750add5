package com.tmall.wireless.vaf.virtualview.bytes;

/**
 * The template &lt;NVHLayout/&gt; compiled by ViewCompilerApi under the name "NVHLayout".
 */
public class NVHLAYOUT {
    /**
     * Regenerate these bytes from the template with the compiler rather than editing single
     * entries by hand.
     */
    public static final byte[] BIN = {
            65, 76, 73, 86, 86, 0, 1, 0, 0, 0, 0, 0, 0, 0, 47, 0, 0, 0, 28, 0, 0, 0, 75, 0, 0, 0, 4, 0, 0,
            0, 79, 0, 0, 0, 4, 0, 0, 0, 83, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 9, 78, 86, 72, 76, 97,
            121, 111, 117, 116, 0, 11, 0, 0, 29, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
