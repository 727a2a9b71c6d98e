package app.launcher;

import com.zenvolio.mobilemd.location.domain.LocationEntry;

import java.util.List;
import java.util.Map;

/**
 * Determine if saved location entries exist. They are used to determine
 * if a previous location exists or not.
 */
public class  LocationEntryCondition implements EventCondition {

    @Override
    public boolean evaluate(EventContext context, Map<String, String> params) {
        // A new data access object is created on every evaluation; nothing is cached between
        // calls.
        LocationProfileDataAccess.LocationEntryDataAccess dataAccess = new LocationProfileDataAccess.LocationEntryDataAccess();
        List<LocationEntry> list = dataAccess.getAllAddressEntries();
        // Holds only when the entry list is non-null and has at least one element; a null list
        // counts as no previous location.
        return (list !=null && list.size() > 0);
    }
}
