package app.launcher;

import android.content.Context;
import android.content.Intent;

/**
 * What one collector needs for one attribute of a DCEvent2 row: the attribute, a context, the
 * triggering intent, and the row being built.
 */
public class CollectionContext {

    private final Attribute attribute;
    private final Context context;
    private final Intent intent;
    private final ValuesBuilder values;

    /**
     * The ValuesBuilder is the row shared by all attributes of the same event.
     */
    public CollectionContext(Attribute attribute, Context context, Intent intent, ValuesBuilder values) {
        this.attribute = attribute;
        this.context = context;
        this.intent = intent;
        this.values = values;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public Context getContext() {
        return context;
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * Stores the value under the attribute's column and returns it unchanged.
     */
    public <T> T record(T value) {
        // Returning the value lets a collector end with return ctx.record(value).
        values.put(attribute.getName(), value);
        return value;
    }
}
