/*
 * Formats the amount reported by JunkFileCleaner.freeStorage as a readable size with one decimal
 * place.
 */
package app.launcher;

import android.content.Context;

public class FreeStorageProvider implements ValueProvider {

    private final Context context;

    public FreeStorageProvider(Context context){
        this.context = context;
    }

    @Override
    public String getValue() {

        JunkFileCleaner junkFileCleaner = JunkFileCleaner.getInstance();
        long canFreeSpace = junkFileCleaner.freeStorage(Long.MAX_VALUE);

        // The amount is multiplied by 1024 before being read as bytes, so 2048 becomes 2,097,152
        // bytes.
        DataSize dataSize = DataSize.fromBytes(1024L * canFreeSpace);
        String freeSize = dataSize.format(context, "%.1f");
        return freeSize;
    }
}
