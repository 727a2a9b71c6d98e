/*
 * Adds Serializable to DiagnosticsRecord; it carries only the inherited time.
 */
package app.launcher;

import java.io.Serializable;

public class UserPresentEvent extends DiagnosticsRecord implements Serializable {
	
}
