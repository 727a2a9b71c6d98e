/*
 * Masks location values behind a hash-filled placeholder while the policy store's clientManager
 * blocklocationdata flag is set. The flag is read once at construction and defaults to true.
 */
package app.launcher;

public class LocationMaskedValue extends MaskedValue {

    public LocationMaskedValue(Object value) {
        super(value);
        masked = PolicyManager2.getInstance().getPolicyStore().getBoolean("clientManager", "blocklocationdata", true);
    }

    @Override
    public String getDisplayValue() {
        if (masked) {
            return "##########";
        } else {
            return value;
        }
    }
}
