package com.mobvista.msdk.out;

/**
 * Stand-in for a frame of Mobvista ads, which is not rebuilt: none is ever loaded.
 */
public class Frame {
}
