/*
 * Tells the download code where the restore archive comes from. getUrl builds the request URL from
 * the mobieRestoreRequestUrl policy setting plus accountid and mdversion query parameters.
 * getFileName names the local file restore/mobieBackup.zip, and getDownloadInterval returns 0.
 */
package app.launcher;

import android.content.Context;

import com.zenvolio.mobilemd.ApplicationMobileMD;

import java.io.File;

public class RestoreDownloadFileAttribute implements CommunityFileSource {

	private Context context;

	public RestoreDownloadFileAttribute(Context context) {
		this.context = context;
	}

	@Override
	public String getUrl() {

		String url = null;

		String restoreUrl = PolicyManager2.getInstance().getPolicyStore()
				.getString("mobileMD", Settings2.SettingKey.mobieRestoreRequestUrl,
						"");
		// A missing or empty setting only logs an error, so getUrl returns null and callers must
		// handle that.
		if(StringUtils.isEmpty(restoreUrl)) {
			Logger.e("MobieRestoreDownloadFileAttribute", "error with url configuration");
		}
		else {
			BackupAndRestoreManager manager = null;
			manager = ComponentFactory.getComponent(BackupAndRestoreManager.class);
			String accountId = manager.getAccountUsername();
			StringBuilder fullUrl = new StringBuilder(restoreUrl);
			// For a base R, account A and version V the result is "R?accountid=A&mdversion=V"; the
			// base is assumed to carry no query string of its own.
			fullUrl.append("?accountid=");
			fullUrl.append(accountId);
			fullUrl.append("&mdversion=");
			fullUrl.append(ApplicationMobileMD.getVersionName());
			Logger.d("MobieRestoreDownloadFileAttribute", "fullUrl:" + fullUrl.toString());
			url = fullUrl.toString();
		}
		return url;
	}

	@Override
	public String getFileName() {
		// File.separator is "/" on Android, giving "restore/mobieBackup.zip".
		return "restore" + File.separator + "mobieBackup.zip";
	}

	@Override
	public long getDownloadInterval() {
		return 0L;
	}

}
