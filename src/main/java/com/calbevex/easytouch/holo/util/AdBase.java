/*
 * Declares a final subclass that adds no members to com.b.a.a.h.
 */
package com.calbevex.easytouch.holo.util;

public final class AdBase extends com.b.a.a.h {
}
