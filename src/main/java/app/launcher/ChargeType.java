/*
 * Charging sources that ChargeInfo.getChargeType maps raw codes onto.
 */
package app.launcher;

public enum  ChargeType {
    USB, AC, WIRELESS
}
