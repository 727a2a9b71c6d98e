package com.zenvolio.mobilemd.community.domain;

/**
 * One statistic of a community: its value (e.g. a 0..1 fraction) and its distribution.
 */
public class CommunityStatistics {

    private float value;
    private Float[] distribution;

    public CommunityStatistics() {
    }

    public CommunityStatistics(float value, Float[] distribution) {
        this.value = value;
        this.distribution = distribution;
    }

    public float getValue() {
        return value;
    }

    public Float[] getDistribution() {
        return distribution;
    }
}
