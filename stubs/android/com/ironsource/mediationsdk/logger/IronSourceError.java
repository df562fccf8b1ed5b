// Stand-in for the IronSource SDK's error type; the app reads none of its members.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    /**
     * Both arguments are dropped, unlike the real error, whose getErrorCode and getErrorMessage
     * return them.
     */
    public IronSourceError(int code, String message) {
    }
}
