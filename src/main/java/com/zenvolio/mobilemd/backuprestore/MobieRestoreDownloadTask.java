/*
 * Scheduled task that downloads a backup archive for the signed-in account, extracts it next to
 * the downloaded file, passes its metadata to the backup manager and then deletes the archive. run
 * first checks that the manager reports an account username. It then downloads through a
 * downloader built from a restore file source. unpackBackup and readMetaData both find the archive
 * by that source's file name in the community file directory. The context field is set at the
 * start of run and read by every private helper, so the helpers must only run from within run.
 */
package com.zenvolio.mobilemd.backuprestore;

import android.content.Context;

import app.launcher.BackupMetaData;
import app.launcher.BackupAndRestoreManager;
import app.launcher.CommunityFileDownloader;
import app.launcher.CommunityFileSource;
import app.launcher.CommunityUtil;
import app.launcher.FeedbackJsonWriter;
import app.launcher.Logger;
import app.launcher.RestoreDownloadFileAttribute;
import app.launcher.ScheduledTask;
import app.launcher.ComponentFactory;
import com.google.common.io.Closer;
import app.launcher.StreamUtil;
import app.launcher.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class MobieRestoreDownloadTask implements ScheduledTask {
    private static final String BACKUP_META_DATA_FILE_NAME = "backup_meta_data.json";

    /**
     * Set on each run call; the helpers use it to resolve the archive path and to build the
     * downloader.
     */
    private Context context;

    @Override
    public boolean run(Context context) {
        this.context = context;
        try {
            // An empty username means there is no account to restore for, so the task reports
            // failure before any download.
            if (StringUtils.isEmpty(ComponentFactory.getComponent(BackupAndRestoreManager.class).getAccountUsername())) {
                Logger.w("MobieRestoreDownloadTask", "no GoogleAccount!");
                return false;
            }
            CommunityFileSource backupInfoAttribute = new RestoreDownloadFileAttribute(context);
            // The returned bytes are only tested for null. Extraction and metadata reading work on
            // the file resolved from the source's name, not on this array.
            byte[] backupDataBytes = downloadBackup(backupInfoAttribute);
            if( backupDataBytes==null ) {
                Logger.w("MobieRestoreDownloadTask", "failed to download backup!");
                // Clears the manager's backup metadata so that it reflects that no backup was
                // obtained.
                ComponentFactory.getComponent(BackupAndRestoreManager.class).setBackupData(null);

                return false;
            }
            unpackBackup(backupInfoAttribute);
            // Deleted after extraction so only the unpacked files remain; a missing file is
            // skipped without error.
            File backupFile = CommunityUtil.getCommunityFile(context, backupInfoAttribute.getFileName());
            if( backupFile!=null && backupFile.exists() ) {
                backupFile.delete();
            }

            return true;
        } catch (Exception e) {
            Logger.w("MobieRestoreDownloadTask", "Exception while downloading and processing " +
                    "backup info file: " + e.getMessage());
        }
        return false;
    }

    /**
     * Extracts into the archive's own parent folder, then reopens the archive to read metadata.
     * I/O errors in either step are logged inside those methods and do not reach run, so run still
     * returns true.
     */
    private void unpackBackup(CommunityFileSource attr) {
        File backupFile = CommunityUtil.getCommunityFile(context, attr.getFileName());
        String zipFile = backupFile.getAbsolutePath();
        String destFolder = backupFile.getParent();
        unzipFile(zipFile, destFolder);
        readMetaData( backupFile );
    }

    /**
     * Parses the metadata JSON entry and hands the result to the manager. If the entry is absent,
     * the manager's existing metadata is left unchanged.
     */
    private void readMetaData(File backupFile) {
        ZipFile zipFile = null;
        // The Closer owns the entry stream; the ZipFile itself is closed separately in the finally
        // block.
        Closer sc = Closer.create();
        try {
            zipFile = new ZipFile(backupFile);
            ZipEntry metaEntry = zipFile.getEntry(BACKUP_META_DATA_FILE_NAME);
            if( metaEntry!=null ) {
                InputStream inputStream = sc.register(zipFile.getInputStream(metaEntry));
                String data = StreamUtil.readString(inputStream);
                FeedbackJsonWriter writer = new FeedbackJsonWriter();
                BackupMetaData backupData = writer.fromJson(data, BackupMetaData.class);
                ComponentFactory.getComponent(BackupAndRestoreManager.class).setBackupData(backupData);
            }
        } catch (IOException e) {
            Logger.e("MobieRestoreDownloadTask", "Unable to open zip file.");
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
                sc.close();
            } catch (IOException e) {
                Logger.w("MobieRestoreDownloadTask", "Unable to close stream");
            }
        }
    }

    /**
     * run treats a null result as a failed download.
     */
    private byte[] downloadBackup(CommunityFileSource attr) {
        CommunityFileDownloader downloader = new CommunityFileDownloader(context,attr);
        byte[] dataBytes = downloader.readBytes();
        return dataBytes;
    }

    /**
     * Streams each archive entry into destFolder and recreates its directory structure. A failure
     * on one entry is logged with the entry name, and the loop moves on. A failure opening the
     * archive or reading the next entry header ends extraction.
     */
    private void unzipFile(String zipFile, String destFolder) {
        ZipInputStream zis = null;
        try {
            FileInputStream fin = new FileInputStream(zipFile);
            zis = new ZipInputStream(new BufferedInputStream(fin));
            ZipEntry ze = null;
            while ((ze = zis.getNextEntry()) != null) {
                try {
                    byte[] buffer = new byte[4096];
                    String currentFile = ze.getName();
                    File outputFile = new File(destFolder, currentFile);
                    // Reject entries that would be written outside the destination folder.
                    if (!outputFile.getCanonicalPath().startsWith(
                            new File(destFolder).getCanonicalPath() + File.separator)) {
                        // The separator appended to the folder path keeps a sibling such as
                        // restore2 from matching restore. A rejected entry lands in the per-entry
                        // catch and is skipped.
                        throw new IOException("Entry outside of destination folder");
                    }
                    if (ze.isDirectory()) {
                        outputFile.mkdirs();
                        continue;
                    }
                    // Parents are created here too, because a file entry can come before its
                    // directory entry or have none.
                    File parentPath = new File(outputFile.getParent());
                    if (!parentPath.exists())
                        parentPath.mkdirs();
                    FileOutputStream out = new FileOutputStream(outputFile);
                    BufferedOutputStream bufOut = new BufferedOutputStream(out, 4096);
                    int count = 0;
                    // read returns -1 at the end of the current entry, not of the whole archive,
                    // so this loop copies exactly one entry.
                    while ((count = zis.read(buffer, 0, 4096)) != -1) {
                        bufOut.write(buffer, 0, count);
                    }
                    bufOut.flush();
                    // Closing the buffered stream also closes the file stream it wraps; the
                    // archive stream stays open for the next entry.
                    bufOut.close();
                } catch (Exception e) {
                    Logger.e("MobieRestoreDownloadTask", "got exception:" + e.getMessage()
                    +" for " + ze.getName());
                }
            }
        } catch (Exception e) {
            Logger.e("MobieRestoreDownloadTask", "got exception:" + e);
        }finally {
            try {
                if (zis != null) {
                    zis.close();
                }
            } catch (IOException e) {
                Logger.w("MobieRestoreDownloadTask", "Unable to close stream");
            }
        }
    }
}
