/*
 * Gives touch-event pointer queries one interface across platform levels. A static initializer
 * picks one implementation when the class loads: the multi-pointer one from Eclair (API 5) up, and
 * a single-pointer fallback below that. The pointer lookups forward to that choice. The two action
 * helpers read the raw action bits directly, so they behave the same on every level.
 */
package app.launcher;

import android.os.Build;
import android.view.MotionEvent;

public class MotionEventCompat {
	static MotionEventImpl impl;
	static {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			impl = new Api5MotionEventImpl();
		} else {
			impl = new BaseMotionEventImpl();
		}
	}

	public static int getActionMasked(MotionEvent event) {
		// The low byte holds the action code and the next byte holds the pointer index, so masking
		// drops the index. For example, 0x0105 becomes 5 (ACTION_POINTER_DOWN).
		return event.getAction() & MotionEvent.ACTION_MASK;
	}

	public static int getActionIndex(MotionEvent event) {
		// For 0x0105, the mask gives 0x0100, and shifting right by 8 gives pointer index 1.
		return (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
				MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	}

	public static int findPointerIndex(MotionEvent event, int pointerId) {
		return impl.findPointerIndex(event, pointerId);
	}

	public static int getPointerId(MotionEvent event, int pointerIndex) {
		return impl.getPointerId(event, pointerIndex);
	}

	public static float getX(MotionEvent event, int pointerIndex) {
		return impl.getX(event, pointerIndex);
	}

	public static float getY(MotionEvent event, int pointerIndex) {
		return impl.getY(event, pointerIndex);
	}

	public static int getPointerCount(MotionEvent event) {
		return impl.getPointerCount(event);
	}

	/**
	 * Chosen from Eclair up, and it passes every multi-pointer call on to PointerUtils.
	 */
	static class Api5MotionEventImpl implements MotionEventImpl {
		@Override
		public int findPointerIndex(MotionEvent event, int pointerId) {
			return PointerUtils.findPointerIndex(event, pointerId);
		}

		@Override
		public int getPointerId(MotionEvent event, int pointerIndex) {
			return PointerUtils.getPointerId(event, pointerIndex);
		}

		@Override
		public float getX(MotionEvent event, int pointerIndex) {
			return PointerUtils.getPointerX(event, pointerIndex);
		}

		@Override
		public float getY(MotionEvent event, int pointerIndex) {
			return PointerUtils.getPointerY(event, pointerIndex);
		}

		@Override
		public int getPointerCount(MotionEvent event) {
			return PointerUtils.getPointerCount(event);
		}
	}

	// Single-pointer fallback for platforms without multi-touch support
	static class BaseMotionEventImpl implements MotionEventImpl {
		@Override
		public int findPointerIndex(MotionEvent event, int pointerId) {
			// Only id 0 exists here, and -1 reports any other id as absent from the event.
			return pointerId == 0 ? 0 : -1;
		}

		@Override
		public int getPointerId(MotionEvent event, int pointerIndex) {
			// Any index but 0 throws, because only one pointer is ever reported.
			if (pointerIndex != 0) {
				throw new IndexOutOfBoundsException("Pre-Eclair does not support"
						+ " multiple pointers");
			}
			return 0;
		}

		@Override
		public float getX(MotionEvent event, int pointerIndex) {
			if (pointerIndex != 0) {
				throw new IndexOutOfBoundsException("Pre-Eclair does not support"
						+ " multiple pointers");
			}
			return event.getX();
		}

		@Override
		public float getY(MotionEvent event, int pointerIndex) {
			if (pointerIndex != 0) {
				throw new IndexOutOfBoundsException("Pre-Eclair does not support"
						+ " multiple pointers");
			}
			return event.getY();
		}

		@Override
		public int getPointerCount(MotionEvent event) {
			// Always one, whatever the event contains.
			return  1;
		}
	}

	/**
	 * The calls that differ by platform level; each public pointer method forwards to the
	 * implementation stored in impl.
	 */
	interface MotionEventImpl {
		public int findPointerIndex(MotionEvent event, int pointerId);
		public int getPointerId(MotionEvent event, int pointerIndex);
		public float getX(MotionEvent event, int pointerIndex);
		public float getY(MotionEvent event, int pointerIndex);
		public int getPointerCount(MotionEvent event);
	}
}
