/*
 * Executes a request over HttpURLConnection and returns the body as text, or null on any failure.
 * The steps run in a fixed order: open the connection, add the request headers, set the method and
 * write any body, then read the status and the body. The connection is disconnected on every exit.
 */
package com.zalsabex.android.client.volley;

import android.text.TextUtils;

import com.zalsabex.android.client.utils.LogInfo;
import com.zalsabex.android.client.volley.listener.HttpStack;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HurlStack extends HttpStack {

	@SuppressWarnings("resource")
	@Override
	public String performRequest(VolleyRequest<?> request) {
		
		// Returning null for an empty URL makes BasicNetwork raise its failure.
		String urlString = request.getUrl();
		if(TextUtils.isEmpty(urlString)){
			return null;
		}
		String ret = null;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlString);
		    connection = openConnection(url, request);
		    
			// Headers must be added before the body is written, because getOutputStream connects
			// and locks the request properties.
			Map<String,String> headerMap = request.mHeadMap;
			if(headerMap != null && headerMap.size() >0){
				for(String key:headerMap.keySet()){
					connection.addRequestProperty(key, headerMap.get(key));
				}
			}
			
		    setConnectionParametersForRequest(connection, request);
		    
		    // getResponseCode sends the request if it has not been sent yet.
		    int resStatusCode = connection.getResponseCode();
			// Any status outside 200–299 gives null. For example, 304 or 500 is logged and treated
			// as a failure.
			if(resStatusCode < 200 || resStatusCode > 299){
				LogInfo.log("volley", "statusCode:"+resStatusCode);
				return null;
		    }
	    
			InputStream response = connection.getInputStream();
			
			if(response == null){
				return null;
			}
	    
			ret = entityToString(response);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			
			if(connection != null){
				try{
		    		connection.disconnect();
		    	} catch(Exception e){
		    		
		    	}
			}
		}
		return ret;
	}
	
	private HttpURLConnection openConnection(URL url, VolleyRequest<?> request)
			throws Exception {
		// The timeouts come from the request, in milliseconds; caching is turned off so every call
		// reaches the server.
		HttpURLConnection mHttpURLConnection = (HttpURLConnection) url.openConnection();
		
		mHttpURLConnection.setConnectTimeout(request.mConnectTimeOut);
		mHttpURLConnection.setReadTimeout(request.mReadTimeOut);
		mHttpURLConnection.setUseCaches(false);
		mHttpURLConnection.setDoInput(true);
		
		return mHttpURLConnection;
	}
	
	private void setConnectionParametersForRequest(HttpURLConnection connection,
			VolleyRequest<?> request) throws Exception {
		
		// GET and POST are explicit. Any other method is inferred from whether getPostBody returns
		// a body.
		if( request.mHttpRequestMethod == VolleyRequest.HttpRequestMethod.GET){
			connection.setRequestMethod("GET");
		} else if(request.mHttpRequestMethod == VolleyRequest.HttpRequestMethod.POST){
			connection.setRequestMethod("POST");
			byte[] body = request.getPostBody();
			
			addBodyIfExists(connection, request, body);
		} else {
			// other methods: POST when there is a body, GET otherwise
			byte[] body = request.getPostBody();
			
			if(request.isShowTag()){
				LogInfo.log("request_time", request.getTag()+ " 获取body!");
			}
			
			if(body == null){
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
				
				addBodyIfExists(connection, request, body);
			}
		}
	}
	
	/**
	 * The content type is added before getOutputStream, since that call connects. Closing the
	 * stream completes the body before the response code is read.
	 */
	private void addBodyIfExists(HttpURLConnection connection,VolleyRequest<?> request,byte[] postBody) throws Exception {

		if(postBody != null){
			connection.setDoOutput(true);

			connection.addRequestProperty("Content-Type",
					request.getBodyContentType());
			
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			
			if(request.isShowTag()){
				LogInfo.log("request_time", request.getTag()+ " 获取outstream!");
			}
			
			out.write(postBody);
			out.close();
		}
	}
}
