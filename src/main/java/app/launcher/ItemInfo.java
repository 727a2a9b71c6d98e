package app.launcher;

/** Represents an item stored in the favorites table. */
public class ItemInfo
{
    public ItemInfo()
    {
    }

    /** The id in the favorites store. */
    public long id = -1L;

    /** The type of this item. */
    public int itemType;

    /** The index of the screen that contains this item. */
    public int screen = -1;

    /** The horizontal position of the cell that contains this item. */
    public int cellX = -1;

    /** The vertical position of the cell that contains this item. */
    public int cellY = -1;

    /** The horizontal span of this item. */
    public int spanX = 1;

    /** The vertical span of this item. */
    public int spanY = 1;

    /** The minimum span of this item. */
    public int minSpan = 1;

    /** The maximum span of this item. */
    public int maxSpan = 1;

    /** Whether this item is being animated. */
    public boolean animating = false;

    /** The package name that the item represents. */
    public String packageName;

    /** The drop position of this item. */
    public int[] dropPos = null;

    @Override
    public String toString()
    {
        // dropPos is an array, so this prints its reference rather than its contents.
        return "Item(id=" + this.id
            + " type=" + this.itemType
            + " container= screen=" + this.screen
            + " cellX=" + this.cellX
            + " cellY=" + this.cellY
            + " spanX=" + this.spanX
            + " spanY=" + this.spanY
            + " dropPos=" + this.dropPos + ")";
    }
}
