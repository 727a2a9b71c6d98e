package app.launcher;

/**
 * Reads one value of a data-capture attribute; the value is stored through ctx.record.
 */
public interface Collector {

    /**
     * Returns the value read; return ctx.record(value) stores and returns it in one step.
     */
    Object collect(CollectionContext ctx);
}
