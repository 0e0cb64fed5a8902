/* Stand-in for the analysis engine's business-system sign-in exception. */
package com.kingdee.bos.qing.data.exception.api;

public class OpenAPIAuthException extends Exception {
    public OpenAPIAuthException(String message) {
        super(message);
    }
}
