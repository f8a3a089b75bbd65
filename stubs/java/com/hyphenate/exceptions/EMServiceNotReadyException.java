/* Stand-in for the Hyphenate SDK's EMServiceNotReadyException: a call placed while no user is logged in (in-process, no network). */
package com.hyphenate.exceptions;

public class EMServiceNotReadyException extends HyphenateException {
    public EMServiceNotReadyException(String description) {
        super(description);
    }
}
