package app.launcher;

/**
 * A file to put into a report zip: its path on disk and the entry name it gets in the zip.
 */
public final class PayloadFile {
    private final String path;
    /**
     * Must be unique within one zip, since ZipOutputStream rejects a duplicate entry name and the
     * whole report then fails.
     */
    private final String name;

    public PayloadFile(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
