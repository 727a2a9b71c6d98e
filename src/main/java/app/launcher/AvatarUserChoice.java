/*
 * Stores don't-show choices per package, avatar type and subtype in the avatar_notif_user_choice
 * table and applies them to AvatarData lists. setUserChoice writes one row, applyUserChoices reads
 * a package's rows that have dont_show = 1 and sets the matching boolean on each avatar of that
 * type, and deleteUserChoices drops all rows of a package. Each method fetches the store from the
 * WidgetService component on every call instead of keeping it.
 */
package app.launcher;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

public final class AvatarUserChoice {

    private static final String TAG = "AvatarAlertUserChoice";

    /**
     * Sets a flag on each loaded avatar whose type has a "don't show" row for this package. The
     * numbers for type and subtype must match those used in AvatarDataAccess and by setUserChoice
     * callers. Always returns 1, even on error.
     */
    public static int applyUserChoices(String packageName , List<AvatarData> avatars) {
        final String query =
                "SELECT avatar_type, avatar_sub_type "
                    +	" FROM avatar_notif_user_choice WHERE package_name = ?"
                    + " AND " + "dont_show = 1";

        Cursor cursor = null;
        try {
            WidgetService service = ComponentFactory.getComponent(WidgetService.class);
            DatabaseWrapper database = service.getStore();
            cursor = database.rawQuery(query, new String[] { packageName });
            // A null cursor or an empty result skips the loop and leaves the avatars unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int type = cursor.getInt(0);
                    int subType = cursor.getInt(1);
                    // Each choice row is checked against every avatar with an equal getType, so
                    // two avatars of one type both get the flag, and a row whose type no avatar
                    // has changes nothing.
                    for (AvatarData data : avatars) {
                        if (data.getType() == type) {
                            // The casts depend on AvatarDataAccess having built the subclass that
                            // matches each type number. Types 4 and 5 set their flag whatever the
                            // subtype, while types 1 to 3 set a flag only for the subtypes listed.
                            switch (type) {
                                //scenario 1
                                case 1:
                                    // Other subtypes set nothing here; for example, the -1 row
                                    // that saveSubTypeChoices writes for an empty list leaves both
                                    // flags false.
                                    if (subType == 1) {
                                        ((RankedUserRule)data).setTopUserOnly(true);
                                    } else if (subType == 2) {
                                        ((RankedUserRule)data).setHighUserOnly(true);
                                    }
                                    break;
                                //scenario 2
                                case 2:
                                    // For this type, subtype 2 and 1 select different setters than
                                    // they do for type 1, so the numbers have meaning only
                                    // together with their type.
                                    if (subType == 2) {
                                        ((ExtremeRankRule)data).setExtremeUserFlag(true);
                                    } else if (subType == 1) {
                                        ((ExtremeRankRule)data).setTopUserFlag(true);
                                    }
                                    break;
                                //scenario 3
                                case 3:
                                    // Subtypes 0 to 5 each select their own setter; any other
                                    // value sets nothing.
                                    if (subType == 0) {
                                        ((PermissionActionRule)data).setInstalled(true);
                                    } else if (subType == 1) {
                                        ((PermissionActionRule)data).setUpgradedTo(true);
                                    }
                                    else if (subType == 2) {
                                        ((PermissionActionRule)data).setUpgradedNew(true);
                                    }
                                    else if (subType == 3) {
                                        ((PermissionActionRule)data).setLessUsed(true);
                                    }
                                    else if (subType == 4) {
                                    	Logger.v(TAG,"this is upgrade to lv3 less used");
                                        ((PermissionActionRule)data).setUpgradedToLessUsed(true);
                                    }
                                    else if (subType == 5) {
                                    	Logger.v(TAG,"this is upgrade to lv3 new upgrade used");
                                        ((PermissionActionRule)data).setUpgradedNewLessUsed(true);
                                    }
                                    break;
                                //scenario 4
                                case 4:
                                    //no subtype to set for this scenario
                                    ((GroupRule)data).setUsed(true);
                                    break;
                                //scenario 5
                                case 5:
                                    ((ThresholdRule)data).setEnabled(true);
                                    break;
                                default:
                                    Logger.v(TAG,"Invalid Avatar type in DB!!");
                                    break;
                            }
                        }
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e){
            Logger.e(TAG, "exception in isAlertDisabled() ", e);
            // Flags set before the exception stay on the avatars.
            return 1;
        }finally {
            CursorUtils.closeQuietly(cursor);
        }

        return 1;

    }

    public static void setUserChoice(String packageName , int type , int subtype , boolean dontShow) {
        Logger.d(TAG, "setUserChoice for  :" + packageName + " type " + type + " subtype " + subtype + " = " + dontShow);
        ContentValues values = new ContentValues();
        try {
            WidgetService service = ComponentFactory.getComponent(WidgetService.class);
            DatabaseWrapper database = service.getStore();

            values.put("package_name", packageName);
            values.put("avatar_type", type);
            values.put("avatar_sub_type", subtype);
            // Only rows with 1 are read back by applyUserChoices, so a row written with false
            // never sets a flag.
            values.put("dont_show", dontShow ? 1 : 0);
            values.put("update_time", System.currentTimeMillis());

            database.replaceAsync("avatar_notif_user_choice", null, values);

        } catch (Exception e) {
            // Failures are only logged, so the caller gets no sign that the choice was not stored.
            Logger.e(TAG, "exception in setUserChoice() ", e);
        }
    }
    
    

    public static int deleteUserChoices(String packageName) {
        String clause = " package_name = ?";
        try {
            // Returns the store's delete result directly; -1 is returned only when the call
            // throws.
            return ComponentFactory.getComponent(WidgetService.class).getStore().delete("avatar_notif_user_choice", clause, new String[] { packageName });
        } catch (Exception e) {
            Logger.e(TAG, "Exception while deleting a avatar", e);
        } finally {
            CursorUtils.closeQuietly(null);
        }
        return -1;
    }
}
