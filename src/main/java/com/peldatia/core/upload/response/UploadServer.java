/*
 * Holds the server block of an upload reply: the id and url of the stored file, plus the IP
 * address, country code, udServer and expiry time. UploadResult reads the id and url to build the
 * uploaded-file result, while toServerInfo copies the remaining fields into a ServerSettings.
 */
package com.peldatia.core.upload.response;

import com.peldatia.core.transfer.library.model.ServerSettings;

public class UploadServer {
	private String id;
	private String url;
	
	private String ipAddr;
	private String countryCode;
	private String udServer;
	
	private long expiryTimeInMillis;
	
	/**
	 * Every string starts as null and the expiry as -1, so fields the reply never set stay
	 * recognisably unset.
	 */
	public UploadServer() {
		this.id = null;
		this.url = null;
		
		this.ipAddr = null;
		this.countryCode = null;
		this.udServer = null;
		this.expiryTimeInMillis = -1;
	}
	
	/**
	 * Copies only ipAddr, countryCode, udServer and expiry; id and url do not go into the ServerSettings.
	 */
	public ServerSettings toServerInfo() {
		// A new ServerSettings is built on every call, so later changes to it do not flow back
		// into this object.
		ServerSettings serverInfo = new ServerSettings();
		serverInfo.setIpAddr(this.ipAddr);
		serverInfo.setCountryCode(this.countryCode);
		serverInfo.setUdServer(this.udServer);
		serverInfo.setExpiryTimeInMillis(this.expiryTimeInMillis);
		return serverInfo;
	}

	public void setExpiryTimeInMillis(long expiryTimeInMillis) {
		this.expiryTimeInMillis = expiryTimeInMillis;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public void setUdServer(String udServer) {
		this.udServer = udServer;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	@Override
	public String toString() {
		return UploadServer.class.getSimpleName() + 
					"{id=" + id + 
					", url=" + url + 
					", ipAddr=" + ipAddr + 
					", countryCode=" + countryCode + 
					", udServer=" + udServer + 
					", expiryTimeInMillis=" + expiryTimeInMillis + 
				"}";
	}
}
