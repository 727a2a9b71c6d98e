package com.zenvolio.mobilemd.community.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One community: its size and its statistics keyed by statistics type name.
 */
public class CommunityInfo {

    private long communitySize;
    private Map<String, CommunityStatistics> statistics = new LinkedHashMap<String, CommunityStatistics>();

    public long getCommunitySize() {
        return communitySize;
    }

    public void setCommunitySize(long communitySize) {
        this.communitySize = communitySize;
    }

    public Map<String, CommunityStatistics> getStatistics() {
        return statistics;
    }
}
