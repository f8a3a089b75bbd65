/* Stand-in for the Hyphenate SDK's HyphenateException: a refused request (in-process, no network). */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String description) {
        super(description);
    }
}
