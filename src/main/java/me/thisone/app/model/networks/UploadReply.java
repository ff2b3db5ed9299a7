package me.thisone.app.model.networks;

/**
 * Where the server stored one uploaded image.
 */
public class UploadReply {
	/**
	 * Location the server gave for the stored image.
	 */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
