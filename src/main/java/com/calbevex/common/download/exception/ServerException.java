package com.calbevex.common.download.exception;

import java.io.IOException;

/**
 * The server answered a download with an error status.
 */
public class ServerException extends IOException {
    public ServerException(int status) {
        super("HTTP " + status);
    }
}
