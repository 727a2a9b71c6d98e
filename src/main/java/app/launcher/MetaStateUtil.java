/*
 * Thin static wrappers over KeyEvent's meta-state helpers: one normalizes a meta state, and the
 * others test whether it holds exactly the given modifiers or none.
 */
package app.launcher;

import android.view.KeyEvent;

class MetaStateUtil {
    public static int normalizeMetaState(int metaState) {
        return KeyEvent.normalizeMetaState(metaState);
    }

    public static boolean hasMetaModifiers(int metaState, int modifiers) {
        return KeyEvent.metaStateHasModifiers(metaState, modifiers);
    }

    public static boolean hasNoMetaModifiers(int metaState) {
        return KeyEvent.metaStateHasNoModifiers(metaState);
    }
}
