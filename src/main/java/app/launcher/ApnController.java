/*
 * Supplies APN records for the SIM's operator and reports an APN status. loadApns reads MCC and
 * MNC from ApnManager and caches ApnDatabase's preferred entries in apns. getAll filters out
 * MMS-type entries. insertApn hands writes to ApnManager. getHelper picks its status from the
 * platform version alone.
 */
package app.launcher;

import android.content.ContentValues;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ApnController implements ApnProvider {

    public enum ApnStatus {
        APN_GOOD,
        APN_BROKEN_FIXABLE,
        APN_BROKEN_UN_FIXABLE,
        APN_STATUS_UNKNOWN
    }

    private Context context;

    ApnController(Context context) {
        this.context = context;
    }

    /**
     * Stays null or empty until the SIM reports both codes, and getApns retries the load on every
     * call until then.
     */
    ArrayList<ContentValues> apns = null;

    public void loadApns() {
        String mcc = ApnManager.getInstance().getSimMcc();
        String mnc = ApnManager.getInstance().getSimMnc();
        Logger.i("ApnControlManager", "mcc:" + mcc + " mnc:" + mnc);
        if (StringUtils.isEmpty(mcc) || StringUtils.isEmpty(mnc)) {
            Logger.w("ApnControlManager", "sim has not been ready!");
            // Leaves apns as it was, so getApns can still return null here.
            return;
        }

        ApnDatabase db = ApnDatabase.getInstance();
        apns = db.getPreferredApns("", mcc, mnc);
    }

    public List<ContentValues> getApns() {
        if (apns == null || apns.size() == 0) {
            loadApns();
        }

        return apns;
    }

    public boolean canFix() {
        return true;
    }

    @Override
    public ApnStatus getHelper() {
        // canFix always returns true, so the result is APN_BROKEN_FIXABLE below Ice Cream
        // Sandwich, APN_STATUS_UNKNOWN from Jelly Bean MR1 up, and APN_BROKEN_UN_FIXABLE for the
        // versions in between.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	if (canFix()) {
        	    return ApnStatus.APN_BROKEN_FIXABLE;
            } else {
                return ApnStatus.APN_GOOD;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ApnStatus.APN_STATUS_UNKNOWN;
        } else {
            if (canFix()) {
                return ApnStatus.APN_BROKEN_UN_FIXABLE;
            } else {
                return ApnStatus.APN_GOOD;
        	}
        }
    }

    @Override
    public void insertApn(ContentValues values) {
        ApnManager.getInstance().addApn(values);
    }

    @Override
    public List<ContentValues> getAll() {
        List<ContentValues> result = new ArrayList<ContentValues>();

        List<ContentValues> apns = getApns();
        if (apns == null || apns.size() <= 0) {
            return result;
        }

        for (ContentValues apn : apns) {
            String typeValue = apn.getAsString(ApnManager.getTypeKey());
            // The comparison ignores case but needs the whole value to be "mms", so a combined
            // type such as "default,mms" is kept.
            if (typeValue!=null && typeValue.equalsIgnoreCase("mms")) {
                continue;
            }

            result.add(apn);
        }

        return result;
    }
}
