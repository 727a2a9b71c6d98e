package app.launcher;

import android.os.Build;

/**
 * Picks one Strategy once, in the static initializer, from the running SDK level. Callers go
 * through applyMask and never see which one was chosen.
 */
public class CompatFlags
{
    static Strategy impl;

    static
    {
        if (Build.VERSION.SDK_INT >= 17)
        {
            impl = new Api17Impl();
        } else
        {
            impl = new LegacyImpl();
        }
    }

    public static int applyMask(int value, int mask)
    {
        return impl.applyMask(value, mask);
    }

    static interface Strategy
    {
        int applyMask(int value, int mask);
    }

    static class Api17Impl implements Strategy
    {
        @Override
        public int applyMask(int value, int mask)
        {
            // From API 17 on, the value and mask go to GravityHelper.getAbsoluteGravity.
            return GravityHelper.getAbsoluteGravity(value, mask);
        }
    }

    static class LegacyImpl implements Strategy
    {
        // Before API 17 only the 0x800000 bit is cleared; the mask is ignored.
        @Override
        public int applyMask(int value, int mask)
        {
            return value & ~0x800000;
        }
    }
}
