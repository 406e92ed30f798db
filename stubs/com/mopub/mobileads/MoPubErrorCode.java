// Stand-in for MoPub's MoPubErrorCode (not served here): the codes the adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    NO_CONNECTION,
    NO_FILL,
    UNSPECIFIED
}
