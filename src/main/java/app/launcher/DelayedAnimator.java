/*
 * Drives a repeating frame loop on the Looper of the thread that calls create, because the Handler
 * field binds to that thread at construction and throws on a thread with no Looper. animateTo sets
 * the step and calls onStart, then runs the first frame at once. Each frame passes the step to
 * onStep and, while shouldContinue returns true, posts itself back through AnimateHandler to run
 * again after FRAME_DELAY_MS (16 ms). When shouldContinue returns false, the loop stops and
 * onFinish is called.
 */
package app.launcher;

import android.os.Handler;
import android.os.Message;

/**
 * A simple no-dependencies animator class that allows to compact animation logic into single class.
 */
public final class DelayedAnimator {
    private static int DEFAULT_MESSAGE_WHAT = 0x100;
    private static int DEFAULT_STEP = 7;
    private static int FRAME_DELAY_MS = 0x10;

    private int step;
    private boolean running = false;
    private int current, target;
    private OnAnimateListener listener;
    private int speed = DEFAULT_STEP;
    private AnimateHandler handler = new AnimateHandler();

    private DelayedAnimator() {
    }

    public static DelayedAnimator create() {
        return new DelayedAnimator();
    }

    public DelayedAnimator setListener(OnAnimateListener onAnimateListener) {
        if (onAnimateListener == null) throw new IllegalArgumentException("onAnimateListener can not be null");
        this.listener = onAnimateListener;
        return this;
    }

    /**
     * Equal start and target end at once with onFinish alone, skipping onStart. setListener must
     * be called first, or the listener calls throw NullPointerException.
     */
    public void animateTo(int target, int start) {
        this.running = true;

        this.target = target;
        this.current = start;
        this.step = speed;

        if (current > this.target) {
            this.step = Math.abs(speed);
        }  else if (current < this.target) {
            this.step = -Math.abs(speed);
        } else {
            this.running = false;
            listener.onFinish();
            return;
        }
        listener.onStart();
        new AnimateRunnable().run();
    }

    class AnimateRunnable implements Runnable {
        @Override
        public void run() {
            if (running) {
                advance();
                listener.onStep(step);
                if (listener.shouldContinue()) {
                    postNextFrame();
                } else {
                    stop();
                    listener.onFinish();
                }
            }
        }

        private void advance() {

        }

        /**
         * The runnable travels as the message object, and AnimateHandler runs only objects carried
         * on messages tagged with DEFAULT_MESSAGE_WHAT.
         */
        private void postNextFrame() {
            Message message = handler.obtainMessage();
            message.what = DEFAULT_MESSAGE_WHAT;
            message.obj = this;
            handler.sendMessageDelayed(message, FRAME_DELAY_MS);
        }
    }

    /**
     * Clearing running makes any frame already queued return without work and without calling
     * onFinish.
     */
    void stop() {
        running = false;
    }

    /**
     * A zero or negative speed falls back to the default step of 7.
     */
    public void setSpeed(int speed) {
        if (speed <= 0) {
            this.speed = DEFAULT_STEP;
        } else {
            this.speed = speed;
        }
    }

    public static interface OnAnimateListener {
        void onStart();
        boolean shouldContinue();
        void onStep(int step);
        void onFinish();
    }

    static class AnimateHandler extends Handler {
        private AnimateHandler() {}

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DEFAULT_MESSAGE_WHAT) {
                if (msg.obj != null) ((Runnable) msg.obj).run();
            }
        }
    }
}
