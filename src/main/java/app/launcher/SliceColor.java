package app.launcher;

/**
 * Colour of one pie slice.
 */
public class SliceColor {
    /**
     * ARGB colour int. It stays 0, transparent, until set.
     */
    private int color;

    public void setColor(int color) {
        this.color = color;
    }

    int getColor() {
        return color;
    }
}
