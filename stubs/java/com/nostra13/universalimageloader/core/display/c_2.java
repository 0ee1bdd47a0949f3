package com.nostra13.universalimageloader.core.display;

/**
 * Stand-in for a displayer under a shrunk name that the app uses: fades the bitmap in.
 */
public class c_2 extends FadeInBitmapDisplayer {

    public c_2() {
        super(300);
    }
}
