/*
 * Keeps a value's String form, so null becomes "null", and shows a fixed placeholder while masked,
 * which starts true. Subclasses reset masked from settings.
 */
package app.launcher;

public class MaskedValue {

    boolean masked = true;
    String value;

    public MaskedValue(Object value) {
        this.setValue(String.valueOf(value));
    }
    
    public void setValue(String value) {
        this.value = value;
    }

    public String getDisplayValue() {
        if (masked) {
            return "**********";
        } else {
            return value;
        }
    }

}
