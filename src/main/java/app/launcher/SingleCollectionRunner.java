/*
 * Callable that runs one attribute's Collector against its CollectionContext on a pool thread and
 * returns the collected value as a String. The result is null when the context has no attribute,
 * the attribute has no collector, the collector returns null or anything throws; exceptions are
 * logged, not propagated.
 */
package app.launcher;

import android.os.Looper;

import java.util.concurrent.Callable;

public class SingleCollectionRunner implements Callable {

	private CollectionContext collection;

	@Override
	public Object call() {
		return collectValue();
	}

	/**
	 * @param collection
	 *            context of the attribute to be collected
	 */
	public SingleCollectionRunner(CollectionContext collection) {
		this.collection = collection;
	}

	/**
	 * For one single execution get call
	 */
	public String collectValue() {
		try {

			String value = null;

			// Gives the pool thread a Looper once; Looper.prepare throws if the thread already has
			// one, so the check lets reused threads run later tasks.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}

			Attribute attr = collection.getAttribute();
			if (attr == null) {
				Logger.d(".SingleCollectionRunner",
						" Attribute not supported !!");
				return value;
			}

			Collector aCollector = attr.getCollector();

			if (aCollector != null) {
				Object vl = aCollector.collect(collection);
				if (vl != null) {
					value = vl.toString();
				}
			} else {
				Logger.i(".SingleCollectionRunner", attr + " :   "
						+ "No collectors are available");
			}

			return value;

		} catch (Exception e) {
			Logger.e(".SingleCollectionRunner", "StackTrace: ", e);

		}

		return null;
	}

}
