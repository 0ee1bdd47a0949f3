package com.calbevex.simpletools.common;

/**
 * Base of the screens that the floating service opens.
 */
public class BaseServiceActivity extends BaseActivity {
}
