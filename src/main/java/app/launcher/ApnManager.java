/*
 * Writes APN profiles into the telephony carriers content provider through a shared instance.
 * addApn first deletes current rows that match the SIM's MCC and MNC plus the new profile's apn
 * and name. It then inserts the profile, filling in a missing MCC or MNC from the SIM and adding
 * the combined numeric value. Finally it marks the new row as the preferred APN. The SIM operator
 * string is split into the three-character MCC and the remaining MNC. Provider SQLException and
 * SecurityException are logged and turned into return values instead of being thrown.
 */
package app.launcher;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.util.HashMap;

public class ApnManager {
    public static boolean enabled = true;
    private static ApnManager instance = null;

    private static final HashMap<String, String> columnMap = new HashMap<String, String>() {
        {
            put("DestId", "_id");
            put("ProfileName", "name");
            put("ApnValue", "apn");
            put("Mcc", "mcc");
            put("Mnc", "mnc");
            put("Proxy", "proxy");
            put("Port", "port");
            put("UserName", "user");
            put("Password", "password");
            put("IpAddr", "server");
            put("Mmsc", "mmsc");
            put("MmsProxy", "mmsproxy");
            put("MmsPort", "mmsport");
            put("AuthType", "authtype");
            put("Type","type");
        }
    };

    /**
     * These keys are the carrier column names, so callers can read apn, name and type straight
     * from the ContentValues that addApn receives.
     */
    public static String getTypeKey(){return "type";}
    public static String getApnKey(){return "apn";}
    public static String getNameKey(){return "name";}

    /**
     * Projection for the query in deleteMatchingApns; its getColumnIndex lookups depend on mcc,
     * mnc, apn, name and _id being in this list.
     */
    private static final String[] columns = new String[]{
            "_id", "name", "apn", "mcc", "mnc",
            "proxy", "port", "user", "password", "server",
            "mmsc", "mmsproxy", "mmsport", "authtype", "type"};

    private static ContentValues pendingValues = new ContentValues();

    private static final Uri CARRIERS_URI
            = Uri.parse("content://telephony/carriers");
    private static final Uri PREFER_APN_URI
            = Uri.parse("content://telephony/carriers/preferapn");

    private String dynamicNode = null;
    private String currentApn = null;

    private String[] authTypes = {"None", "PAP", "CHAP", "PAP or CHAP"};

    /**
     * The instance is created on the first call and the same one is returned afterwards.
     */
    public static ApnManager getInstance() {
        if (instance == null) {
            instance = new ApnManager();
        }
        return instance;
    }

    private int deleteApn(int dbId) {
        Uri uri = ContentUris.withAppendedId(CARRIERS_URI, dbId);
        int rowAffected = -1;

        try {
            rowAffected = ApplicationMobileMD.getAppContext().getContentResolver().delete(uri, null, null);
            // A single id can match at most one row, so any count other than 1 is logged as a
            // failure.
            if (1 == rowAffected) {
                Logger.d("ApnPlugin", "deleteAPN: success for dynamic node: " + dynamicNode
                        + " with DB id: " + dbId);
            } else {
                Logger.d("ApnPlugin", "deleteAPN: failed for dynamic node: " + dynamicNode
                        + " with DB id: " + dbId);
            }
        } catch (SQLException ex) {
            Logger.d("ApnPlugin", ex.getMessage());

        } catch (SecurityException ex) {
            Logger.d("ApnPlugin", ex.getMessage());
        }
        return rowAffected;
    }

    /**
     * Stores the row id under apn_id at the preferapn URI. Returns true only when the provider
     * reports at least one updated row; a thrown exception leaves the count at 0 and gives false.
     */
    private boolean setPreferredApn(int dbId) {
        ContentResolver resolver = ApplicationMobileMD.getAppContext().getContentResolver();

        ContentValues value = new ContentValues();
        value.put("apn_id", dbId);
        int nbrRows = 0;

        try {
            nbrRows = resolver.update(PREFER_APN_URI, value, null, null);
        } catch (SQLException ex) {
            Logger.d("ApnPlugin", ex.getMessage());
        } catch (SecurityException ex) {
            Logger.d("ApnPlugin", ex.getMessage());
        }

        return nbrRows > 0;
    }

    /**
     * The operator string is MCC followed by MNC, e.g. "310260" gives "310". A null or empty
     * string gives "".
     */
    public String getSimMcc() {
        String mcc = "";
        TelephonyManager manager = (TelephonyManager)
                ApplicationMobileMD.getAppContext().
                        getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();
        Logger.v("ApnPlugin", "SIM operator is -" + simOperator);
        if (simOperator != null && simOperator.length() > 0) {
            mcc = simOperator.substring(0, 3);
        }

        return mcc;
    }

    /**
     * Takes everything after the third character, e.g. "310260" gives "260". A string of three
     * characters or fewer gives "".
     */
    public String getSimMnc() {
        String mnc = "";

        TelephonyManager manager = (TelephonyManager)
                ApplicationMobileMD.getAppContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = manager.getSimOperator();

        try{
            if(simOperator != null && simOperator.length() > 3) {
                mnc = simOperator.substring(3);
            }
        }
        catch (IndexOutOfBoundsException ex) {
            Logger.d("ApnPlugin", ex.getMessage());
        }

        return mnc;
    }

    /**
     * Deletes the current APN profiles that match the given mcc, mnc, apn and name.
     */
    private boolean deleteMatchingApns(String mcc_, String mnc_, String apn, String name) {
        String currMCC;
        String currMNC;
        String currAPN;
        String currName;

        ContentResolver resolver = ApplicationMobileMD.getAppContext().getContentResolver();
        // Only rows flagged current=1 are read, so deletion is limited to the profiles of the
        // current carrier.
        Cursor cursor = resolver.query(CARRIERS_URI,
                columns,
                "current=1",
                null, null);

        Logger.i("ApnPlugin", "delete device internet apn -- Enter");

        try {
            if (cursor != null ) {
                int colCount = cursor.getColumnCount();
                Logger.d("ApnPlugin", "Total # of columns: " + colCount);

                if (cursor.moveToFirst()) {
                    do {
                        currMCC = cursor.getString(cursor.getColumnIndex("mcc"));
                        currMNC = cursor.getString(cursor.getColumnIndex("mnc"));
                        currAPN = cursor.getString(cursor.getColumnIndex("apn"));
                        currName = cursor.getString(cursor.getColumnIndex("name"));

                        // A null apn or name argument matches no row.
                        if (mcc_.equalsIgnoreCase(currMCC)
                                && mnc_.equalsIgnoreCase(currMNC)
                                && (apn != null && apn.equalsIgnoreCase(currAPN))
                                && (name != null && name.equalsIgnoreCase(currName))) {
                            // _id is read as text and parsed. Each match is deleted on its own
                            // through deleteApn, whose failures are only logged and don't stop the
                            // loop.
                            String id = cursor.getString(cursor.getColumnIndex("_id"));
                            Logger.i("ApnPlugin", " id : " + id);
                            deleteApn(Integer.parseInt(id));
                        }

                    } while (cursor.moveToNext());
                }
            }

        } catch (SQLException ex) {
            Logger.d("ApnPlugin", ex.getMessage());

            return false;
        }

        if (cursor != null) {
            cursor.close();
        }
        // Returns true whether or not any row matched.
        return true;
    }

    /**
     * Returns the _id of the inserted row, or -1 if the profile has no name, the insert returned
     * no URI, the row couldn't be read back, or the provider threw.
     */
    private int insertApn(ContentValues values) {
        Cursor cursor = null;
        Uri uri = null;
        int insertedId = -1;
        ContentResolver resolver = ApplicationMobileMD.getAppContext().getContentResolver();
        boolean setAsPreferredAPN = false;

        // A name is required; without one nothing is inserted.
        if (values.getAsString("name") == null) {
            return insertedId;
        }

        String mnc = values.getAsString("mnc");
        String mcc = values.getAsString("mcc");
        //Auto set MCC , MNC
        if (mnc == null || mnc.length() == 0) {
            // Missing or empty codes are filled from the SIM before numeric is built from them, so
            // numeric becomes e.g. "310260".
            values.put("mnc", getSimMnc());
        }
        if (mcc == null || mcc.length() == 0) {
            values.put("mcc", getSimMcc());
        }

        //Android API demand: combination of MCC +MNC
        values.put(
                "numeric", values.getAsString("mcc") + values.getAsString("mnc"));

        // The flag is read and removed before the insert, so it never reaches the provider as a
        // column value.
        if (values.containsKey("preferredapn")) {
            setAsPreferredAPN = values.getAsBoolean("preferredapn");
            values.remove("preferredapn");
        }

        try {
            //Add APN Profile
            uri = resolver.insert(CARRIERS_URI, values);
            if(uri != null) {
                // The returned row URI is queried again to learn the new _id.
                cursor = resolver.query(uri, null, null, null, null);

                Logger.d("ApnPlugin", "Newly added APN profile:");
                if (!cursor.moveToFirst()) {
                    // An empty result leaves insertedId at -1.
                    return insertedId;
                }

                insertedId = cursor.getInt(cursor.getColumnIndex("_id"));
                // Set newly added APN as preferred if flag is true
                if(setAsPreferredAPN) {
                    setPreferredApn(insertedId);
                }
            }
        } catch (SQLException ex) {
            Logger.d("ApnPlugin", ex.getMessage());

        } catch (SecurityException ex) {
            Logger.d("ApnPlugin", ex.getMessage());
        }

        if (cursor != null) {
            cursor.close();
        }
        return insertedId;
    }

    /**
     * Deleting matching rows first makes a repeated add of the same apn and name replace the old
     * profile rather than duplicate it. The new row becomes preferred whenever the insert
     * succeeds. With preferredapn set to true, this only repeats the update insertApn already
     * made.
     */
    public void addApn(ContentValues values) {
        // Matching uses the SIM's codes, not the mcc and mnc in values, so a profile for another
        // operator won't remove its own older copies.
        deleteMatchingApns(getSimMcc(), getSimMnc(), values.getAsString(getApnKey()), values.getAsString(getNameKey()));
        int id = insertApn(values);
        Logger.i("ApnPlugin", "AddApn returned : " + id);
        if(id>=0)
            setPreferredApn(id);
    }
}
