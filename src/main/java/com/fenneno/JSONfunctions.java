/*
 * Sends a POST with no body to a URL, reads the reply as ISO-8859-1 text line by line and parses
 * it as one JSON object. Each stage catches and only logs its own errors. A failed connection
 * leaves the stream null, so the read fails, result stays empty, parsing fails and the method
 * returns null; callers must check for null.
 */
package com.fenneno;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class JSONfunctions{

public static JSONObject getJSONfromURL(String url){

	//initialize
	InputStream is = null;
	String result = "";
	JSONObject json = null;

	//http post
	try{
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(url);
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity entity = response.getEntity();
	        is = entity.getContent();

	}catch(Exception e){
	        Log.e("log_tag", "Error in http connection "+e.toString());
	}

	//convert response to string
	try{
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	                // readLine drops line ends, so "\n" is added back after each line.
	                sb.append(line + "\n");
	        }
	        is.close();
	        result=sb.toString();
	}catch(Exception e){
	        Log.e("log_tag", "Error converting result "+e.toString());
	        try{ if(is != null) is.close(); }catch(Exception e2){}
	}

	//try parse the string to a JSON object
	try{
	        	json = new JSONObject(result);
	}catch(JSONException e){
	        Log.e("log_tag", "Error parsing data "+e.toString());
	}

return json;
}
}
