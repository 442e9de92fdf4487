// Stand-in for the MoPub SDK (not served): native-ad error codes.
package com.mopub.nativeads;

public enum NativeErrorCode {
    NETWORK_INVALID_REQUEST,
    NATIVE_ADAPTER_CONFIGURATION_ERROR,
    CONNECTION_ERROR,
    NETWORK_NO_FILL,
    UNSPECIFIED,
    SERVER_ERROR_RESPONSE_CODE,
    NETWORK_TIMEOUT,
    NETWORK_INVALID_STATE
}
