/*
 * Callback for a chosen location and for one entry being swapped for another.
 */
package app.launcher;

import com.zenvolio.mobilemd.location.domain.Location;
import com.zenvolio.mobilemd.location.domain.LocationEntry;

public interface LocationSelectionListener {

	void onLocationSelected(final Location l);

	void onEntryReplaced(final LocationEntry olde, final LocationEntry newe);
}
