package com.calbevex.common.download.exception;

import java.io.IOException;

/**
 * No network to download over.
 */
public class NetworkException extends IOException {
}
