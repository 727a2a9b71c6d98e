/*
 * Persists a CommunityGroupInfo snapshot and rebuilds it. Version and last update time go to the
 * "Community" shared preferences, each community's size becomes a row of community_info, and each
 * community's statistics become rows of community_statistics_info. Saving deletes all table rows
 * before inserting, so the tables mirror the last successful save. Map keys are enum names on the
 * object but enum int values in the tables, translated by CommunityType and StatisticsType in both
 * directions. Loading runs the three parts one after another and yields defaults or partial data
 * where a part is empty.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.common.base.Joiner;
import com.zenvolio.mobilemd.community.domain.CommunityGroupInfo;
import com.zenvolio.mobilemd.community.domain.CommunityInfo;
import com.zenvolio.mobilemd.community.domain.CommunityStatistics;

import java.util.Map.Entry;

public class CommunityGroupInfoDataAccess {
    /**
     * Store obtained once at construction from the WidgetService component and shared by every
     * table read and write below.
     */
    private DatabaseWrapper database;

    public CommunityGroupInfoDataAccess() {
        this.database = ComponentFactory.getComponent(WidgetService.class).getStore();
    }

    public void save(CommunityGroupInfo info) {
        // The three steps run in order inside one try, so an exception in one, such as a map key
        // that is not a CommunityType name, skips the later steps and is only logged; rows already
        // written before the failure remain.
        try {
            saveMetadata(info);
            saveCommunities(info);
            saveStatistics(info);
            Logger.i("CommunityGroupInfoDataAccess", "Updated community info");
        } catch (Exception e) {
            Logger.e("CommunityGroupInfoDataAccess", "Exception while saving community info", e);
        }
    }

    /**
     * The community and statistics loaders catch and log their own exceptions, so a bad table
     * yields missing entries rather than a failed load.
     */
    public CommunityGroupInfo load() {
        CommunityGroupInfo info = new CommunityGroupInfo();
        loadMetadata(info);
        loadCommunities(info);
        loadStatistics(info);
        return info;
    }

    private void saveMetadata(CommunityGroupInfo info) {
        PreferencesManager preferenceStore = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences preferences = preferenceStore.getPreferences("Community");
        // Two separate edits, each committed with apply(), so version and time are not written as
        // one atomic change.
        preferences.edit().putString(CommunityGroupInfo.MetadataKeys.version.name(), info.getVersion()).apply();
        preferences.edit().putLong(CommunityGroupInfo.MetadataKeys.lastUpdateTime.name(), info.getLastUpdateTime()).apply();
        Logger.v("CommunityGroupInfoDataAccess", "inserted metadata: " + info.getVersion());
    }

    private void saveCommunities(CommunityGroupInfo info) {
        // Clearing first makes the table hold exactly the communities of this save; an empty map
        // leaves it empty.
        this.database.execSql("DELETE from community_info");
        for (Entry<String, CommunityInfo> e : info.getCommunities().entrySet()) {
            ContentValues contentValues = new ContentValues();
            // valueOf throws IllegalArgumentException for a key that is not an exact CommunityType
            // name, which ends the whole save in save().
            CommunityGroupInfo.CommunityType type = CommunityGroupInfo.CommunityType.valueOf(e.getKey());
            // Stored as the type's int value, which loadCommunities maps back to a name with
            // getCommunityType.
            contentValues.put(CommunityColumns.community.name(), Integer.valueOf(type.getValue()));
            contentValues.put(CommunityColumns.community_size.name(), Long.valueOf(e.getValue().getCommunitySize()));
            this.database.insert("community_info", null, contentValues);
            Logger.v("CommunityGroupInfoDataAccess", "inserted community info: " + type);
        }
    }

    private void saveStatistics(CommunityGroupInfo info) {
        // Cleared independently of community_info and refilled from the same communities map, one
        // row per community and statistics type pair; for example, 2 communities with 3 statistics
        // each give 6 rows.
        this.database.execSql("DELETE from community_statistics_info");
        for (Entry<String, CommunityInfo> e : info.getCommunities().entrySet()) {
            CommunityGroupInfo.CommunityType communityType = CommunityGroupInfo.CommunityType.valueOf(e.getKey());
            for (Entry<String, CommunityStatistics> ee : e.getValue().getStatistics().entrySet()) {
                CommunityGroupInfo.StatisticsType statisticsType = CommunityGroupInfo.StatisticsType.valueOf(ee.getKey());
                CommunityStatistics statistics = ee.getValue();
                ContentValues contentValues = new ContentValues();
                contentValues.put(StatisticsColumns.community.name(), Integer.valueOf(communityType.getValue()));
                contentValues.put(StatisticsColumns.statistics_type.name(), Integer.valueOf(statisticsType.getValue()));
                contentValues.put(StatisticsColumns.value.name(), Float.valueOf(statistics.getValue()));
                // The distribution is stored as one comma-joined string, for example [0.2, 0.8]
                // becomes "0.2,0.8", which parseDistribution splits back on load.
                contentValues.put(StatisticsColumns.distribution.name(), Joiner.on(',').join(statistics.getDistribution()));
                this.database.insert("community_statistics_info", null, contentValues);
                Logger.v("CommunityGroupInfoDataAccess", "inserted statistic info row: " + communityType + " : " + statisticsType);
            }
        }
    }

    private void loadMetadata(CommunityGroupInfo info) {
        PreferencesManager preferenceStore = ComponentFactory.getComponent(PreferencesManager.class);
        SharedPreferences preferences = preferenceStore.getPreferences("Community");
        // Missing preferences give version "0" and time 0, so a never-saved store still loads.
        String version = preferences.getString(CommunityGroupInfo.MetadataKeys.version.name(), "0");
        long lastUpdateTime = preferences.getLong(CommunityGroupInfo.MetadataKeys.lastUpdateTime.name(), 0L);
        info.setVersion(version);
        info.setLastUpdateTime(lastUpdateTime);
    }

    private void loadCommunities(CommunityGroupInfo info) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM community_info", null);
            // hasRows guards against a null or empty cursor before moving to the first row; the
            // do-while then visits every row once.
            if (CursorUtils.hasRows(cursor) && cursor.moveToFirst()) {
                do {
                    CommunityInfo communityInfo = new CommunityInfo();
                    int i = cursor.getColumnIndex(CommunityColumns.community_size.name());
                    communityInfo.setCommunitySize(cursor.getInt(i));
                    // Translates the stored int back to the CommunityType name, so keys match
                    // those used when saving.
                    info.addCommunity(CommunityGroupInfo.CommunityType.getCommunityType(cursor.getInt(cursor.getColumnIndex(CommunityColumns.community.name()))).name(), communityInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("CommunityGroupInfoDataAccess", "Exception while loading community info", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    private void loadStatistics(CommunityGroupInfo info) {
        Cursor cursor = null;
        try {
            cursor = this.database.rawQuery("SELECT * FROM community_statistics_info", null);
            // Same row walk as loadCommunities; each row passes its community and statistics
            // names, value and parsed distribution to addStatistic.
            if (CursorUtils.hasRows(cursor) && cursor.moveToFirst()) {
                do {
                    int communityOrdinal = cursor.getInt(cursor.getColumnIndex(StatisticsColumns.community.name()));
                    int statisticsTypeOrdinal = cursor.getInt(cursor.getColumnIndex(StatisticsColumns.statistics_type.name()));
                    float value = cursor.getFloat(cursor.getColumnIndex(StatisticsColumns.value.name()));
                    Float[] distributionArray = parseDistribution(cursor.getString(cursor.getColumnIndex(StatisticsColumns.distribution.name())));
                    info.addStatistic(CommunityGroupInfo.CommunityType.getCommunityType(communityOrdinal).name(), CommunityGroupInfo.StatisticsType.getStatisticsType(statisticsTypeOrdinal).name(), value, distributionArray);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.e("CommunityGroupInfoDataAccess", "Exception while loading community info", e);
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Reverses the comma join from saveStatistics: null or empty text gives an empty array,
     * otherwise one slot per comma-separated part, for example "0.2,0.8" gives {0.2f, 0.8f}.
     */
    private Float[] parseDistribution(String distribution) {
        if (StringUtils.isEmpty(distribution)) {
            return new Float[0];
        }
        String[] distributionArray = distribution.split(",");
        Float[] ret = new Float[distributionArray.length];
        for (int i = 0; i < distributionArray.length; i++) {
            try {
                ret[i] = Float.parseFloat(distributionArray[i]);
            } catch (NumberFormatException e) {
                Logger.e("CommunityGroupInfoDataAccess", "NumberFormatException while converting distribution");
            }
        }
        return ret;
    }

    /**
     * Constant names serve as the column names of community_statistics_info through name(), so
     * renaming a constant changes the column it reads and writes.
     */
    enum StatisticsColumns {
        community,
        statistics_type,
        value,
        distribution
    }

    /**
     * Same name()-as-column rule, for community_info.
     */
    enum CommunityColumns {
        community,
        community_size
    }
}
