/*
 * Declares the redirect kinds an ad can use.
 */
package com.elvovia.ad.internal.ad;

public enum RedirectType {
    REDIRECT_IN_BROWSER,
    REDIRECT_IN_WEBVIEW,
    REDIRECT_TO_APP,
    BEACON
}
