/*
 * Adapts the platform View.AccessibilityDelegate for callers that hold it only as a plain Object.
 * createDelegate(bridge) builds a delegate that forwards each of its overrides to the matching
 * bridge method, so framework accessibility callbacks reach the bridge implementation. The static
 * helpers that take a delegate Object cast it back to View.AccessibilityDelegate and call the
 * matching method on it. Passing any other type to those helpers throws ClassCastException.
 */
package app.launcher;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

class AccessibilityDelegateCompat {
    
    /**
     * Callback contract that the bridged delegate forwards to, one method per delegate override.
     * Node info and the node provider travel as Object, so implementations need not name those
     * platform types in their signatures.
     */
    public static interface AccessibilityDelegateBridge {
        void sendEvent(View host, int eventType);
        void sendEventUnchecked(View host, AccessibilityEvent event);
        boolean dispatchPopulateEvent(View host, AccessibilityEvent event);
        void populateEvent(View host, AccessibilityEvent event);
        void initializeEvent(View host, AccessibilityEvent event);
        void initializeNodeInfo(View host, Object info);
        boolean requestSendEvent(ViewGroup host, View child, AccessibilityEvent event);
        Object getNodeProvider(View host);
        boolean performAction(View host, int action, Bundle args);
    }
    
    /**
     * The returned delegate captures the bridge and keeps it for its own lifetime. Each callback
     * returns exactly what the bridge returns and never falls back to default delegate behaviour.
     */
    public static Object createDelegate(final AccessibilityDelegateBridge bridge) {
        View.AccessibilityDelegate delegate = new View.AccessibilityDelegate() {

            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                bridge.sendEvent(host, eventType);
            }

            @Override
            public void sendAccessibilityEventUnchecked(View host, AccessibilityEvent event) {
                bridge.sendEventUnchecked(host, event);
            }

            @Override
            public boolean dispatchPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                return bridge.dispatchPopulateEvent(host, event);
            }

            @Override
            public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
                bridge.populateEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
                bridge.initializeEvent(host, event);
            }

            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                bridge.initializeNodeInfo(host, info);
            }

            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                return bridge.requestSendEvent(host, child, event);
            }

            @Override
            public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
                // The bridge's Object result is cast here, so it must be an
                // AccessibilityNodeProvider or null. Any other type throws ClassCastException
                // inside the framework callback.
                return (AccessibilityNodeProvider) bridge.getNodeProvider(host);
            }

            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                return bridge.performAction(host, action, args);
            }
            
        };
        
        return delegate;
    }
    
    /**
     * On a delegate from createDelegate(bridge) this reaches bridge.getNodeProvider; on one from
     * createDelegate() it gets the platform default.
     */
    public static Object getNodeProvider(Object delegate, View host) {
        View.AccessibilityDelegate d = (View.AccessibilityDelegate)delegate;
        return d.getAccessibilityNodeProvider(host);
    }

    public static boolean performAction(Object delegate, View host, int action, Bundle args) {
        View.AccessibilityDelegate d = (View.AccessibilityDelegate)delegate;
        return d.performAccessibilityAction(host, action, args);
    }

    /**
     * Plain platform delegate with default behaviour, for hosts that need no bridge.
     */
    public static Object createDelegate() {
        return new View.AccessibilityDelegate();
    }

    public static boolean dispatchPopulateAccessibilityEvent(Object delegate, View host,
            AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).dispatchPopulateAccessibilityEvent(host, event);
    }

    public static void onInitializeAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityEvent(host, event);
    }

    /**
     * info is cast to AccessibilityNodeInfo before being passed on, so a caller must pass that
     * type.
     */
    public static void onInitializeNodeInfo(Object delegate, View host, Object info) {
        ((View.AccessibilityDelegate) delegate).onInitializeAccessibilityNodeInfo(host,
                (AccessibilityNodeInfo) info);
    }

    public static void onPopulateAccessibilityEvent(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).onPopulateAccessibilityEvent(host, event);
    }

    public static boolean onRequestSendAccessibilityEvent(Object delegate, ViewGroup host, View child,
            AccessibilityEvent event) {
        return ((View.AccessibilityDelegate) delegate).onRequestSendAccessibilityEvent(host, child, event);
    }

    /**
     * Takes an event type constant rather than an AccessibilityEvent;
     * sendAccessibilityEventUnchecked below takes a ready event.
     */
    public static void sendAccessibilityEventType(Object delegate, View host, int eventType) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEvent(host, eventType);
    }

    public static void sendAccessibilityEventUnchecked(Object delegate, View host, AccessibilityEvent event) {
        ((View.AccessibilityDelegate) delegate).sendAccessibilityEventUnchecked(host, event);
    }

}
