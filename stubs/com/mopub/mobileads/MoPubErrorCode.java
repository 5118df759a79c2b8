package com.mopub.mobileads;

/**
 * Stand-in for MoPub's ad error codes.
 */
public enum MoPubErrorCode {
    /**
     * Only NO_FILL exists in this stub; MoPub defines many more error codes.
     */
    NO_FILL
}
