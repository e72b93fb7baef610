package com.cyvonor.joke.beans;

/** What the update server offers: the address of the new version. */
public class AppUpdateInfo {
	private String update_url;

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}
}
