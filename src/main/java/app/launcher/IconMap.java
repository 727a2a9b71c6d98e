/*
 * Wraps a HashMap and synchronizes every access on that map. snapshot copies all entries into a
 * new HashMap, so callers can iterate while other threads put or remove.
 */
package app.launcher;

import android.content.ComponentName;

import java.util.HashMap;
import java.util.Map;

public class IconMap {

	private Map<ComponentName, IconCache> map = new HashMap<ComponentName, IconCache>(50);

	public IconCache get(ComponentName key){
		synchronized (map){
			return map.get(key); 
		}
	}
	public void put(ComponentName key,IconCache value){
		synchronized (map){
			map.put(key, value);
		}
	}
	public void remove(ComponentName key){
		synchronized (map){
			map.remove(key);
		}
	}
	public void clear(){
		synchronized (map){
			map.clear();
		}
	}
	/**
	 * Only the map structure is new; the copy shares the same IconCache values.
	 */
	public Map<ComponentName, IconCache> snapshot(){
		synchronized (map){
			HashMap<ComponentName,IconCache> snapshot = new HashMap<ComponentName, IconCache>();
            for (ComponentName key: map.keySet()) {
                snapshot.put(key, map.get(key));
            }
            return snapshot;
		}
    }
	
	
}
