package com.tmall.wireless.vaf.virtualview.bytes;

/**
 * The template &lt;VHLayout/&gt; compiled by ViewCompilerApi under the name "VHLayout".
 */
public class VHLAYOUT {
    /**
     * Regenerate these bytes from the template with the compiler rather than editing single
     * entries by hand.
     */
    public static final byte[] BIN = {
            65, 76, 73, 86, 86, 0, 1, 0, 0, 0, 0, 0, 0, 0, 47, 0, 0, 0, 27, 0, 0, 0, 74, 0, 0, 0, 4, 0, 0,
            0, 78, 0, 0, 0, 4, 0, 0, 0, 82, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 8, 86, 72, 76, 97, 121,
            111, 117, 116, 0, 11, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0
    };
}
