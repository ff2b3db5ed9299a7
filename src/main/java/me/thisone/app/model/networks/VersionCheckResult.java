package me.thisone.app.model.networks;

/**
 * The newest release offered and where its APK is.
 */
public class VersionCheckResult {
	/**
	 * An integer build number, comparable with Constants.appVersionCode.
	 */
	private int versionCode;
	private String downloadUrl;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
