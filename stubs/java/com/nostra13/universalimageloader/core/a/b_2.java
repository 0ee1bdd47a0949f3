package com.nostra13.universalimageloader.core.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Stand-in for the loading failure reason under its shrunk name: wraps the real FailReason.
 */
public class b_2 {
    public final FailReason reason;

    public b_2(FailReason reason) {
        this.reason = reason;
    }
}
