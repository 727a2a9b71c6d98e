/*
 * Records foreground intervals and returns or clears samples. FACTORY builds an
 * AppForegroundDataAccess and does not use the context it is given.
 */
package app.launcher;

import android.content.Context;

public interface UsageSampler {
    public int clearSamples();
    public AppForegroundData getSample(long lp);
    public void recordInterval(long startedAt, long endedAt);
    public static final SingletonFactory<UsageSampler> FACTORY = new SingletonFactory<UsageSampler>() {
        @Override
        protected UsageSampler createInstance(Context context) {
            return create(context);
        }

        protected UsageSampler create(Context context) {
            return new AppForegroundDataAccess();
        }
    };
}
