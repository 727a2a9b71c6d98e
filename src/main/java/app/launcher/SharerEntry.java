package app.launcher;

/**
 * Pairs a package-name fragment with the sharer that handles apps whose package contains it.
 */
public class SharerEntry {
  /**
   * Matched with contains. An empty fragment would match every package name.
   */
  final String name;
  final Sharer sharer;

  public SharerEntry(String name, Sharer sharer) {
    this.name = name;
    this.sharer = sharer;
  }
}
