package com.fenneno.util;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Form posts to the server.
 */
public class HttpUtil {

	/**
	 * Posts the pairs as a UTF-8 form to url and returns the response; the caller reads the body.
	 */
	public static HttpResponse postDataAndGetResponse(String url, List<NameValuePair> namepairs) throws Exception {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(namepairs, "utf-8"));
		return httpClient.execute(post);
	}
}
