/*
 * Holds a storage snapshot in bytes as total, used and free; only free has a getter.
 */
package app.launcher;

public final class StorageInfo {
  private long total;
  private long used;
  private long free;

  public StorageInfo(long t, long u, long f) {
    this.total = t;
    this.used = u;
    this.free = f;
  }

  public long getFree() {
    return free;
  }

}
