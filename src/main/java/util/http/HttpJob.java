/*
 * Sends one GET or POST carrying a data string on its own thread and reports the result to a
 * Handler. run sends data and its character count, reads the whole reply, expects the form
 * "ret=..,size=..,data=..", and checks ret and size. Once the request starts, each outcome,
 * exceptions included, ends with one Message: HTTP_SUCCESS with "result", or HTTP_ERROR with
 * "error" and "msg". Its bundle also carries the "url" and "code" of the job.
 */
package util.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpJob extends Thread {
	private String address;
	/**
	 * Echoed back in the reply's bundle so the caller can tell jobs apart; the five-argument
	 * constructor sets it to 0.
	 */
	private int code;
	private String url;
	private String data;
	private Handler handler;
	private String requestType;

	public static int HTTP_SUCCESS = 1;
	public static int HTTP_ERROR = 2;
	
	/**
	 * Nothing runs until the caller calls start(); calling run() directly would do the network
	 * work on the current thread.
	 */
	public HttpJob(int _code, String _address, String _url, String _data, String _requestType, Handler _handler) {
		address = _address;
		url = _url;
		data = _data;
		handler = _handler;
		requestType = _requestType;
		code = _code;
	}
	
	public HttpJob(String _address, String _url, String _data, String _requestType, Handler _handler) {
		address = _address;
		url = _url;
		data = _data;
		handler = _handler;
		requestType = _requestType;
		code = 0;
	}
	
	public void run() {
		String pullPath = address + url;
		// Character count of data, sent as size and later used as a fallback size.
		int size = data.length();
		
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setParameter( "http.protocol.expect-continue", false );
		client.getParams().setParameter( "http.connection.timeout", 10000 );
		client.getParams().setParameter( "http.socket.timeout", 20000 );
		
		InputStream is = null;
		HttpResponse response = null;
		Message msg = handler.obtainMessage();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("code", code);
		
		try {
			// Any requestType other than exactly "post" is sent as GET.
			if (requestType.equals("post")) {
				ArrayList<NameValuePair> valuses = new ArrayList<NameValuePair>();
				valuses.add( new BasicNameValuePair("tag",Integer.toString(1)) );
				valuses.add( new BasicNameValuePair("size",Integer.toString(size)) );
				valuses.add( new BasicNameValuePair("data",data) );
				UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity( valuses, "UTF-8" );
				HttpPost	request = new HttpPost(pullPath);
				request.setEntity(entityRequest);
				response = client.execute(request);
			} else {
				HttpGet request = new HttpGet();
				// Only data is URL-encoded; address and url go in as given, and URI.create throws
				// on illegal characters, which is reported as a network error.
				URI uri = URI.create(pullPath+"?size="+size+"&data="+URLEncoder.encode(data, "UTF-8"));
				request.setURI(uri);
				response = client.execute(request);
			}
			
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
			BufferedReader reader = new BufferedReader( new InputStreamReader( is, "UTF-8" ), 8 );
			StringBuilder sb = new StringBuilder();
			
			char[] buffer = new char[1024];
			int count;
			// Read whole, line breaks included, so the data keeps the length the server reports.
			while( (count = reader.read(buffer)) != -1 ) {
				sb.append(buffer, 0, count);
			}
			String r_rv = sb.toString();
			
			HashMap<String,String> r = new HashMap<String,String>();
			
			// Example: "ret=1,size=3,data=abc" splits into "ret=1", "size=3" and "data=abc";
			// commas inside the data stay in dataStr. With no comma, indexOf gives -1 and
			// substring throws.
			int ret_index = r_rv.indexOf(',');
			String retStr = r_rv.substring(0, ret_index);
			
			int size_index = r_rv.indexOf(',', ret_index+1);
			String sizeStr = r_rv.substring(ret_index+1, size_index);
			
			String dataStr = r_rv.substring(size_index+1); 
			
			// A part of five characters or fewer, such as "size=" with no value, is replaced from
			// the request: with data "abc", "size=" becomes "size=3".
			if( sizeStr.length() <= 5 ) sizeStr = "size=" + Integer.toString(size);
			if( dataStr.length() <= 5 ) dataStr = "data=" + data;
			
			String[] results = { retStr, sizeStr, dataStr };
			for (int i = 0; i < results.length; i++)
			{
				// Splits at the first '=', so "data=a=b" maps data to "a=b"; a part without '='
				// throws.
				int index = results[i].indexOf('=');  //등호 + 1(특수문자 제외)
				r.put( results[i].substring(0, index), results[i].substring(index+1));
			}
			
			if (!r.containsKey("ret")) {
				msg.what = HTTP_ERROR;
				bundle.putString("error", "no_ret");
				bundle.putString("msg", r_rv);
				// Returning here still runs finally, which sends the message.
				return;
			}
			
			// A non-numeric ret or size throws NumberFormatException, which is caught below as a
			// network error.
			int ret = Integer.parseInt(r.get("ret"));
			
			if(ret == 1) {
				int retSize = Integer.parseInt(r.get("size"));
				// The declared size must equal the data's character count, for example size 3 with
				// "abc".
				if( retSize == r.get("data").length() ) {
					msg.what = HTTP_SUCCESS;
					bundle.putString("result", r.get("data"));
				} else {
					msg.what = HTTP_ERROR;
					bundle.putString("error","size error");
					bundle.putString("msg", r_rv);
				}
			} else {
				msg.what = HTTP_ERROR;
				bundle.putString("error", "ret");
				bundle.putString("msg", r.get("data"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = HTTP_ERROR;
			bundle.putString("error", "Network Error");
			bundle.putString("msg", e.toString());
		} finally {
			if( is != null ) try{ is.close(); } catch( Exception e) { e.printStackTrace(); }
			client.getConnectionManager().shutdown();
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
}
