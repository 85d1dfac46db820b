// Stand-in for the QQ open SDK (no registry serves it): the app's QQ session, one per app id.
package com.tencent.connect.auth;

public class QQToken {

	private String openId;
	private String accessToken;
	private long expiresAt;

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** When the access token runs out, in epoch ms. */
	public long getExpiresAt() {
		return expiresAt;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	/** A null token ends the session. */
	public void setAccessToken(String accessToken, long expiresAt) {
		// Takes an epoch-ms expiry here; the QQ SDK takes expires_in seconds as a string.
		this.accessToken = accessToken;
		this.expiresAt = expiresAt;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
