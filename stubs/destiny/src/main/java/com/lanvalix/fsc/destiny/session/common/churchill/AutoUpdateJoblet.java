// Stand-in for Destiny's auto-update joblet (not available here): posts the system's parameters to the update server.
package com.lanvalix.fsc.destiny.session.common.churchill;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

import com.lanvalix.fsc.destiny.util.DestinySystemProperties;

public class AutoUpdateJoblet {
	private final String updateServerUrl;

	/** @param updateServerUrl base URL of the update server; the parameters go to /autoupdate/destiny/update */
	public AutoUpdateJoblet(String updateServerUrl) {
		this.updateServerUrl = updateServerUrl;
	}

	/** Posts the Destiny version and the context data as a form; returns the HTTP status. */
	public int performUpdate() throws IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new NameValuePair("destinyVersion", DestinySystemProperties.getDestinyVersion()));
		addContextData(params);
		PostMethod post = new PostMethod(updateServerUrl + "/autoupdate/destiny/update");
		post.setRequestBody(params.toArray(new NameValuePair[0]));
		try {
			return new HttpClient().executeMethod(post);
		} finally {
			post.releaseConnection();
		}
	}

	private void addContextData(List<NameValuePair> params) {
		params.add(new NameValuePair("osName", System.getProperty("os.name")));
		params.add(new NameValuePair("javaVersion", System.getProperty("java.version")));
	}
}
