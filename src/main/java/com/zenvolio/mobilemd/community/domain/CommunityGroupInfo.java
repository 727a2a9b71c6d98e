package com.zenvolio.mobilemd.community.domain;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Community statistics downloaded from the community server (devices/all.dat, JSON), keyed by
 * community type name, e.g. {"version":"3","lastUpdateTime":0,"communities":{"all":{...}}}.
 */
public class CommunityGroupInfo {

    /**
     * The constant names match the JSON keys shown above.
     */
    public enum MetadataKeys {
        version,
        lastUpdateTime
    }

    /**
     * Values are stored in the community tables, so they must stay stable.
     */
    public enum CommunityType {
        all(0);

        private final int value;

        private CommunityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for an unknown value. */
        public static CommunityType getCommunityType(int value) {
            for (CommunityType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum StatisticsType {
        wifiUsagePercentage(0);

        private final int value;

        private StatisticsType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for an unknown value. */
        public static StatisticsType getStatisticsType(int value) {
            for (StatisticsType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    private String version;
    private long lastUpdateTime;
    /**
     * Insertion order is kept, so communities iterate in the order they were added.
     */
    private Map<String, CommunityInfo> communities = new LinkedHashMap<String, CommunityInfo>();

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * This is the live map; changes made through it change this object.
     */
    public Map<String, CommunityInfo> getCommunities() {
        return communities;
    }

    public void addCommunity(String community, CommunityInfo info) {
        // Replaces any community already stored under this name.
        communities.put(community, info);
    }

    /**
     * Adds the statistic to the named community, creating the community when it is not there yet.
     */
    public void addStatistic(String community, String statisticsType, float value, Float[] distribution) {
        CommunityInfo info = communities.get(community);
        if (info == null) {
            info = new CommunityInfo();
            communities.put(community, info);
        }
        // A second statistic of the same type replaces the first.
        info.getStatistics().put(statisticsType, new CommunityStatistics(value, distribution));
    }

    /** Null when the community or the statistic is missing. */
    public CommunityStatistics getCommunityStatistics(CommunityType community, StatisticsType statisticsType) {
        // Lookup is by constant name, so map keys must be names like "all". A null community or
        // type throws NullPointerException.
        CommunityInfo info = communities.get(community.name());
        return info == null ? null : info.getStatistics().get(statisticsType.name());
    }
}
