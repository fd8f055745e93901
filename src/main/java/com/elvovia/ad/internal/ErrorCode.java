/*
 * Numbers every error the SDK can report from 1 to 12, each wrapped in a Code made once per
 * constant. toInt and value give the same number, which UrlBuilder sends as an error beacon's e
 * parameter.
 */
package com.elvovia.ad.internal;

/** Every error the SDK reports; code is the number sent to ad pages. */
public enum ErrorCode {
    INITIALIZATION_ERROR_GENERAL(1),
    INITIALIZATION_ERROR_UNSUPPORTED_PLAY_SERVICE_VERSION(2),
    PLAY_SERVICES_NOT_FOUND(3),
    STORAGE_ERROR(4),
    NETWORK_ERROR(5),
    INVALID_AD_JSON(6),
    NO_AD(7),
    WEBVIEW_INVALID_REQUEST(8),
    WEBVIEW_INVALID_RESPONSE(9),
    ENUM_UNKNOWN_WEB_VIEW_SDK_MESSAGE_TYPE(10),
    ENUM_UNKNOWN_WEB_VIEW_SDK_SPECIFIED_MESSAGE_TYPE(11),
    ENUM_UNKNOWN_BEACON_TYPE(12);

    public final Code code;

    ErrorCode(int code) {
        this.code = new Code(code);
    }

    public static final class Code {
        public final int value;

        Code(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }
}
