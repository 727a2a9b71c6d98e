/*
 * Decides whether a given key code is accepted.
 */
package app.launcher;

public interface KeyPredicate {
    boolean accept(int keyCode);
}
