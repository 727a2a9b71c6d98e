/*
 * Adds no methods to java.util.Observer; when registered with PolicyChangeNotifier, its update
 * receives a ContextHolder.
 */
package app.launcher;

import java.util.Observer;

public interface PolicyObserver extends Observer {
    
}
