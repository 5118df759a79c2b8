package com.mopub.common;

/**
 * Stand-in for MoPub's reward of a completed rewarded video: a label and an amount.
 */
public class MoPubReward {

    private final String label;
    private final int amount;

    private MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }

    /**
     * Unlike MoPub's class, this stub offers no getters for label or amount.
     */
    public static MoPubReward success(String label, int amount) {
        return new MoPubReward(label, amount);
    }
}
