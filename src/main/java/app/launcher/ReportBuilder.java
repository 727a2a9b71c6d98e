package app.launcher;

import android.content.Context;

import app.launcher.ReportEnums.UploadType;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the payload files of a report into one zip; the report time and upload type go into the
 * zip comment.
 */
public final class ReportBuilder {
    private Context context;

    public ReportBuilder(Context context) {
        this.context = context;
    }

    /**
     * Returns false when any payload cannot be read or the zip cannot be written; a partly written
     * zip is deleted then.
     */
    public boolean writeZip(List<PayloadFile> payloads, long timestamp, UploadType uploadType, File zipFile) {
        ZipOutputStream out = null;
        boolean success = false;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipFile));
            out.setComment("timestamp=" + timestamp + ";uploadType=" + uploadType.name());
            for (PayloadFile payload : payloads) {
                ZipEntry entry = new ZipEntry(payload.getName());
                entry.setTime(timestamp);
                out.putNextEntry(entry);
                Files.copy(new File(payload.getPath()), out);
                out.closeEntry();
            }
            success = true;
        } catch (IOException e) {
            Logger.e("ReportBuilder", "fail to write report " + zipFile.getName(), e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.w("ReportBuilder", "Unable to close " + zipFile.getName(), e);
                    success = false;
                }
            }
        }
        if (!success) {
            zipFile.delete();
        }
        return success;
    }
}
