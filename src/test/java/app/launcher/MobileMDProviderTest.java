package app.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.zenvolio.capture.db.staticdata.StaticDataCollectTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MobileMDProviderTest {

    @Test
    public void staticSnapshotIsStoredThroughTheProviderOnlyWhenItChanged() {
        Application app = RuntimeEnvironment.getApplication();
        // The first run stores a snapshot. The second run finds nothing changed and returns false.
        assertTrue(new StaticDataCollectTask().run(app));
        assertFalse(new StaticDataCollectTask().run(app));

        // Newest first. Only osVersion is read, at column 0.
        Cursor c = app.getContentResolver().query(Uri.parse("content://com.zenvolio.mobilemd/staticdata"),
                new String[] {"osVersion"}, null, null, "timestamp desc");
        try {
            // Exactly one row proves the second run wrote nothing.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(android.os.Build.VERSION.RELEASE, c.getString(0));
        } finally {
            c.close();
        }
        // The same stored value must also come back through LogAgent.
        assertEquals(android.os.Build.VERSION.RELEASE, LogAgent.getInstance(app).queryOsVersion());
    }

    @Test
    public void tablesOutsideTheServedListAreRefused() {
        try {
            // A table outside the served list must throw. Reaching fail() means the query was
            // answered.
            RuntimeEnvironment.getApplication().getContentResolver().query(
                    Uri.parse("content://com.zenvolio.mobilemd/preference_store"), null, null, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
            // only the listed tables and views are served
        }
    }
}
