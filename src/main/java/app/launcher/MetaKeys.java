/*
 * Answers modifier-key questions about a KeyEvent by passing its meta state to one implementation,
 * chosen once from the platform version when the class loads. Honeycomb and later use
 * MetaKeyHoneycomb, which hands the checks to MetaStateUtil and starts key tracking through
 * KeyEventHelper. Older platforms use MetaKeyBase, which normalizes the bits itself and ignores
 * dispatched events.
 */
package app.launcher;

import android.os.Build;
import android.view.KeyEvent;

/** Environment dependent implementations of low level meta keys actions */
public class MetaKeys {
	static MetaKeyImpl impl;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			impl = new MetaKeyHoneycomb();
		} else {
			impl = new MetaKeyBase();
		}
	}

	public static boolean hasMetaModifier(KeyEvent event, int metaModifier) {
		return impl.hasMetaModifier(event.getMetaState(), metaModifier);
	}

	/**
	 * Check if no modifiers are active
	 */
	public static boolean hasNoMetaModifiers(KeyEvent event) {
		return impl.hasNoMetaModifiers(event.getMetaState());
	}

	public static void dispatchMetaKeyEvent(KeyEvent event) {
		impl.handleMetaKeyEvent(event);
	}

	interface MetaKeyImpl {

		/** Check modifier state, ignoring combined bits e.g. META_META */
		public abstract boolean hasMetaModifier(int keyCode, int metaModifier);

		/**
		 * Check if no modifiers are active, ignoring modifiers we're not
		 * interested in
		 */
		public abstract boolean hasNoMetaModifiers(int keyCode);

		public abstract void handleMetaKeyEvent(KeyEvent keyEvent);

	}

	static class MetaKeyBase implements MetaKeyImpl {
		public int normalizeMetaState(int metaState) {
			if ((metaState & (KeyEvent.META_SHIFT_RIGHT_ON | KeyEvent.META_SHIFT_LEFT_ON)) != 0) {
				metaState |= KeyEvent.META_SHIFT_ON;
			}
			if ((metaState & (KeyEvent.META_ALT_RIGHT_ON | KeyEvent.META_ALT_LEFT_ON)) != 0) {
				metaState |= KeyEvent.META_ALT_ON;
			}

			// keep only the shift, alt and sym bits
			metaState = metaState & 0xf7;
			return metaState;
		}

		/**
		 * When the query names the side-neutral modifier, the side bits are cleared from the state
		 * so either side matches. When it names a side, the neutral bit is cleared so that side
		 * must match. Naming both throws IllegalArgumentException.
		 */
		private static int applyMetaMask(int metaState, int metaModifier,
				int modifierWildcard, int modifierLeft, int modifierRight) {

			final int leftRight = modifierRight | modifierLeft;
			boolean wildcardOn = (metaModifier & modifierWildcard) != 0, modFlagSet = (metaModifier & leftRight) != 0;
			if (wildcardOn) {
				if (modFlagSet) {
					throw new IllegalArgumentException("bad arguments");
				} else {
					metaState &= ~leftRight;
				}
			} else {
				if (modFlagSet) {
					metaState &= ~modifierWildcard;
				}
			}
			return metaState;
		}

		/**
		 * Requires an exact match after masking, so holding alt as well makes a shift-only query
		 * false. Example: with only left shift down and a query for META_SHIFT_ON, normalization
		 * adds META_SHIFT_ON, the shift pass clears the side bits, and the state equals the query,
		 * giving true.
		 */
		@Override
		public boolean hasMetaModifier(int keyCode, int metaModifier) {
			keyCode = normalizeMetaState(keyCode);

			keyCode = keyCode & 0xf7;

			keyCode = applyMetaMask(keyCode, metaModifier,
					KeyEvent.META_SHIFT_ON, KeyEvent.META_SHIFT_LEFT_ON,
					KeyEvent.META_SHIFT_RIGHT_ON);
			keyCode = applyMetaMask(keyCode, metaModifier, KeyEvent.META_ALT_ON,
					KeyEvent.META_ALT_LEFT_ON, KeyEvent.META_ALT_RIGHT_ON);

			return keyCode == metaModifier;
		}

		@Override
		public boolean hasNoMetaModifiers(int keyCode) {
			keyCode = normalizeMetaState(keyCode);

			return (keyCode & 0xf7) == 0;
		}

		@Override
		public void handleMetaKeyEvent(KeyEvent keyEvent) {
			// do nothing
		}
	}

	/**
	 * Used here only as the superclass of MetaKeyHoneycomb, which inherits this key tracking.
	 */
	static class MetaKeyIcs extends MetaKeyBase {
		@Override
		public void handleMetaKeyEvent(KeyEvent keyEvent) {
			KeyEventHelper.startKeyTracking(keyEvent);
		}
	}

	static class MetaKeyHoneycomb extends MetaKeyIcs {

		@Override
		public int normalizeMetaState(int metaState) {
			return MetaStateUtil.normalizeMetaState(metaState);
		}

		@Override
		public boolean hasMetaModifier(int keyCode, int metaModifier) {
			return MetaStateUtil.hasMetaModifiers(keyCode, metaModifier);
		}

		@Override
		public boolean hasNoMetaModifiers(int keyCode) {
			return MetaStateUtil.hasNoMetaModifiers(keyCode);
		}

	}
}
