/*
 * Routes accessibility callbacks for a host view through one of three strategy objects chosen once
 * from the platform API level. Each public method forwards its arguments, together with one
 * class-wide delegate object, to that strategy. The strategy either hands the call to
 * AccessibilityDelegateCompat or, on the stub path, does nothing and returns a fixed default. Each
 * instance also builds its own bridge when it is constructed: an AccessibilityDelegateBridge whose
 * callbacks call back into this instance's public methods. The AccessibilityNodeInfoCompat and
 * AccessibilityNodeProviderCompat wrappers are unwrapped to raw objects on the way down and
 * rewrapped on the way up.
 */
package app.launcher;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityNodeProviderCompat;

public class Timing {


                    /**
                     * Built per instance at construction, after the static block has already
                     * chosen IMPL. Below API 14 the stub returns null here, so getBridge then
                     * yields null.
                     */
                    final Object mBridge = IMPL.createDelegateWithHost(this);
    /**
     * Contract that each API-level strategy fulfils. Every method except the two create methods
     * receives the shared delegate object first, and the stub ignores it.
     */
    static interface AccessibilityDelegateImpl {
        Object createDelegate();
        Object createDelegateWithHost(Timing host);
        boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        public void onInitializeNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info);
        public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event);
        boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup group, View host, AccessibilityEvent event);
        public void sendAccessibilityEventType(Object delegate, View host, int eventType);
        public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event);
        AccessibilityNodeProviderCompat getNodeProvider(Object delegate, View host);
        boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args);
    }
    /**
     * Selected on API 16 and up. It inherits createDelegate and the event methods from the API 14
     * strategy and adds node providers and actions, the two features that the API 14 bridge and
     * the stub leave out.
     */
    static class AccessibilityDelegateApi16Impl extends AccessibilityDelegateApi14Impl {
        AccessibilityDelegateApi16Impl() {
        }
        @Override
                    public Object createDelegateWithHost(final Timing compat) {
            return AccessibilityDelegateCompat.createDelegate(
                    new AccessibilityDelegateCompat.AccessibilityDelegateBridge() {
                        @Override
                        public boolean dispatchPopulateEvent(View host, AccessibilityEvent event) {
                            return compat.dispatchPopulateAccessibilityEvent(host, event);
                        }
                        @Override
                        public void initializeEvent(View host, AccessibilityEvent event) {
                            compat.onInitializeAccessibilityEvent(host, event);
                        }
                        @Override
                        public void initializeNodeInfo(View host, Object info) {
                            compat.onInitializeNodeInfo(host, new AccessibilityNodeInfoCompat(info));
                        }
                        @Override
                        public void populateEvent(View host, AccessibilityEvent event) {
                            compat.onPopulateAccessibilityEvent(host, event);
                        }
                        @Override
                        public boolean requestSendEvent(ViewGroup host, View child, AccessibilityEvent event) {
                            return compat.onRequestSendAccessibilityEvent(host, child, event);
                        }
                        @Override
                        public void sendEvent(View host, int eventType) {
                            compat.sendAccessibilityEventType(host, eventType);
                        }
                        @Override
                        public void sendEventUnchecked(View host, AccessibilityEvent event) {
                            compat.sendAccessibilityEventUnchecked(host, event);
                        }
                        @Override
                        public Object getNodeProvider(View host) {
                            AccessibilityNodeProviderCompat provider = compat.getNodeProvider(host);
                            // The bridge hands back the raw provider object, so the compat wrapper
                            // is unwrapped here. A null provider from the host stays null rather
                            // than failing on getProvider.
                            return (provider != null) ? provider.getProvider() : null;
                        }
                        @Override
                        public boolean performAction(View host, int action, Bundle args) {
                            return compat.performAccessibilityAction(host, action, args);
                        }
                    });
        }
        @Override
                    public AccessibilityNodeProviderCompat getNodeProvider(Object delegate, View host) {
            Object provider = AccessibilityDelegateCompat.getNodeProvider(delegate, host);
            // Inverse of the bridge's unwrapping: a raw provider object from
            // AccessibilityDelegateCompat is wrapped for callers, and null passes through as null.
            // This matches the "null if there is none" contract of the public getNodeProvider.
            return (provider != null) ? new AccessibilityNodeProviderCompat(provider) : null;
        }
        @Override
                    public boolean performAccessibilityAction(Object delegate, View host, int action, Bundle args) {
            return AccessibilityDelegateCompat.performAction(
                    delegate, host, action, args);
        }
    }
    /**
     * Selected on API 14 and 15. It passes the event and node-info calls to
     * AccessibilityDelegateCompat, but it does not override getNodeProvider or
     * performAccessibilityAction, so it keeps the stub's null and false results for those two.
     */
    static class AccessibilityDelegateApi14Impl extends AccessibilityDelegateStubImpl {
        AccessibilityDelegateApi14Impl() {
        }
        @Override
        public Object createDelegate() {
            return AccessibilityDelegateCompat.createDelegate();
        }
        @Override
                    public Object createDelegateWithHost(final Timing compat) {
            return AccessibilityDelegateCompat.createDelegate(
                    new AccessibilityDelegateCompat.AccessibilityDelegateBridge() {
                        @Override
                        public boolean dispatchPopulateEvent(View host, AccessibilityEvent event) {
                            return compat.dispatchPopulateAccessibilityEvent(host, event);
                        }
                        @Override
                        public void initializeEvent(View host, AccessibilityEvent event) {
                            compat.onInitializeAccessibilityEvent(host, event);
                        }
                        @Override
                        public void initializeNodeInfo(View host, Object info) {
                            // Node info arrives as a raw Object and is wrapped before it reaches
                            // the host method; onInitializeNodeInfo further down does the reverse
                            // with getInfo.
                            compat.onInitializeNodeInfo(host, new AccessibilityNodeInfoCompat(info));
                        }
                        @Override
                        public void populateEvent(View host, AccessibilityEvent event) {
                            compat.onPopulateAccessibilityEvent(host, event);
                        }
                        @Override
                        public boolean requestSendEvent(ViewGroup host, View child, AccessibilityEvent event) {
                            return compat.onRequestSendAccessibilityEvent(host, child, event);
                        }
                        @Override
                        public void sendEvent(View host, int eventType) {
                            compat.sendAccessibilityEventType(host, eventType);
                        }
                        @Override
                        public void sendEventUnchecked(View host, AccessibilityEvent event) {
                            compat.sendAccessibilityEventUnchecked(host, event);
                        }
                        // level 14 has no node provider or actions
                        @Override
                        public Object getNodeProvider(View host) {
                            return null;
                        }
                        @Override
                        public boolean performAction(View host, int action, Bundle args) {
                            return false;
                        }
                    });
        }
        @Override
                    public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return AccessibilityDelegateCompat.dispatchPopulateAccessibilityEvent(
                    delegate, host, event);
        }
        @Override
                    public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.onInitializeAccessibilityEvent(delegate, host, event);
        }
        @Override
                    public void onInitializeNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
            // The compat wrapper is unwrapped with getInfo, so AccessibilityDelegateCompat
            // receives the raw node info object.
            AccessibilityDelegateCompat.onInitializeNodeInfo(delegate, host, info.getInfo());
        }
        @Override
                    public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.onPopulateAccessibilityEvent(delegate, host, event);
        }
        @Override
                    public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child, AccessibilityEvent event) {
            return AccessibilityDelegateCompat.onRequestSendAccessibilityEvent(delegate, host,
                    child, event);
        }
        @Override
                    public void sendAccessibilityEventType(Object delegate, View host, int eventType) {
            AccessibilityDelegateCompat.sendAccessibilityEventType(delegate, host, eventType);
        }
        @Override
                    public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
            AccessibilityDelegateCompat.sendAccessibilityEventUnchecked(delegate, host, event);
        }
    }
    /**
     * Fallback below API 14 and the base class of the other two strategies. Every method ignores
     * the delegate and void methods do nothing. Boolean methods return fixed values: false, except
     * onRequestSendAccessibilityEvent, which returns true.
     */
    static class AccessibilityDelegateStubImpl implements AccessibilityDelegateImpl {
        AccessibilityDelegateStubImpl() {
        }
        @Override
        public Object createDelegate() {
            // This null becomes sCompatState on these platforms. The stub methods never read it,
            // so the null delegate never reaches AccessibilityDelegateCompat.
            return null;
        }
        @Override
                    public Object createDelegateWithHost(Timing host) {
            return null;
        }
        @Override
                    public boolean dispatchPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
            return false;
        }
        @Override
                    public void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }
        @Override
                    public void onInitializeNodeInfo(Object delegate, View host, AccessibilityNodeInfoCompat info) {
        }
        @Override
                    public void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        }
        @Override
                    public boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host,
                    View child, AccessibilityEvent event) {
            return true; // by default, send the event from the view
        }
        @Override
                    public void sendAccessibilityEventType(Object delegate, View host, int eventType) {
        }
        @Override
                    public void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
        }
        @Override
                    public AccessibilityNodeProviderCompat getNodeProvider(Object delegate, View host) {
            // Older platforms don't support this, ignore.
            return null;
        }
        @Override
                    public boolean performAccessibilityAction(Object delegate, View host, int action,
                    Bundle args) {
            // Older platforms don't support this, ignore.
            return false;
        }
    }
    /**
     * Assigned once when the class is initialized and shared by every instance.
     */
    private static final AccessibilityDelegateImpl IMPL;
    static {
        // The checks run from newest to oldest. For example, API 18 takes the first branch, API 15
        // the second, and API 10 falls through to the stub.
        if (Build.VERSION.SDK_INT >= 16) {
            IMPL = new AccessibilityDelegateApi16Impl();
        } else if (Build.VERSION.SDK_INT >= 14) {
            IMPL = new AccessibilityDelegateApi14Impl();
        } else {
            IMPL = new AccessibilityDelegateStubImpl();
        }
    }
    /**
     * Must stay after the static block. Static initializers run in textual order, and IMPL has to
     * be assigned before createDelegate is called on it. One delegate serves all instances and
     * every host view passed to the public methods.
     */
    private static final Object sCompatState = IMPL.createDelegate();
                /**
                 * Returns this instance's bridge delegate, not the shared sCompatState that the
                 * public methods below pass on.
                 */
                Object getBridge() {
        return mBridge;
    }
    /**
     * Sends an accessibility event of the given type for the host view.
     */
        
    public void sendAccessibilityEventType(View host, int eventType) {
        // Like every public method here, this forwards to IMPL with the shared sCompatState rather
        // than this instance's bridge. Nothing from the instance except the arguments reaches the
        // strategy.
        IMPL.sendAccessibilityEventType(sCompatState, host, eventType);
    }
    /**
     * Sends the given accessibility event for the host view.
     *
     * @param host The View hosting the delegate.
     * @param event The event to send.
     */
        
    public void sendAccessibilityEventUnchecked(View host,
            AccessibilityEvent event) {
        IMPL.sendAccessibilityEventUnchecked(sCompatState, host, event);
    }
    /**
     * Dispatches an {@link AccessibilityEvent} to the host {@link View} for adding
     * its text content to the event.
     */
        
    public boolean dispatchPopulateAccessibilityEvent(
            View host, AccessibilityEvent event) {
        return IMPL.dispatchPopulateAccessibilityEvent(sCompatState, host, event);
    }
    /**
     * Gives a chance to the host View to populate the accessibility event with its
     * text content.
     */
        
    public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
        IMPL.onPopulateAccessibilityEvent(sCompatState, host, event);
    }
    /**
     * Initializes an {@link AccessibilityEvent} with information about the
     * the host View which is the event source.
     */
        
    public void onInitializeAccessibilityEvent(View host,
            AccessibilityEvent event) {
        IMPL.onInitializeAccessibilityEvent(sCompatState, host, event);
    }
    /**
     * Initializes an {@link AccessibilityNodeInfoCompat} with information about the host
     * view which is the event source.
     *
     * @param host The View hosting the delegate.
     * @param info The instance to initialize.
     */
        
    public void onInitializeNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        IMPL.onInitializeNodeInfo(sCompatState, host, info);
    }
    /**
     * This method is responsible for determining whether an accessibility event
     * sending request should be honored.
     *
     * @param host The View hosting the delegate.
     * @param child The child which requests to send the event.
     * @param event The event to be sent.
     * @return True if the event should be sent
     */
        
    public boolean onRequestSendAccessibilityEvent(ViewGroup host,
            View child, AccessibilityEvent event) {
        // On the stub path this returns true, which lets the child's event be sent. On API 14 and
        // up the answer comes from AccessibilityDelegateCompat.
        return IMPL.onRequestSendAccessibilityEvent(sCompatState, host, child, event);
    }
    /**
     * Gets the provider for managing a virtual view hierarchy rooted at the host view.
     *
     * @return The provider, or null if there is none.
     *
     * @see AccessibilityNodeProviderCompat
     */
        
    public AccessibilityNodeProviderCompat getNodeProvider(View host) {
        // Null below API 16, because only the API 16 strategy overrides getNodeProvider.
        return IMPL.getNodeProvider(sCompatState, host);
    }
    /**
     * Performs the specified accessibility action on the view.
     *
     * @param action The action to perform.
     * @return Whether the action was performed.
     */
        
    public boolean performAccessibilityAction(View host, int action,
            Bundle args) {
        // False below API 16, because the API 14 strategy inherits the stub's answer for actions.
        return IMPL.performAccessibilityAction(sCompatState, host, action, args);
    }
}
