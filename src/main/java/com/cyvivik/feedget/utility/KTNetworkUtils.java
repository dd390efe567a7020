/*
 * Static Android helpers that report the current connection type, read carrier codes and operator
 * name, and send HTTP GET or POST requests built from a string map. Each request result is a
 * ResponseHttp holding the status and the whole body as one string. sendURL picks the shared
 * Apache DefaultHttpClient below SDK 9 and HttpURLConnection otherwise. Both paths build query
 * strings with buildParams and getGetURL and read bodies with getJson. All state is static and
 * process-wide: the cached carrier values, the lazily created shared client and the debug flag.
 * Failures are logged only in debug mode and leave the ResponseHttp with default field values.
 */
package com.cyvivik.feedget.utility;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @file KTNetworkUtils.java
 * @brief Class that checks common network options
 * 
 *        This class will allow you to check your network (WiFi or carrier)
 *        and to send HTTP requests.
 * 
 */

public class KTNetworkUtils
{

	// ****************************************************************************************
	//
	// / DECLARATIONS
	//
	// ----------------------------------------------------------------------------------------

	/**
	 * TAG : the Class name (for debug purposes)
	 */
	private static final String	TAG					= KTNetworkUtils.class
														   .getSimpleName();
	
	/**
	 * KTNETWORK_TYPE_* : static needed param for network check
	 */
	public static final int		KTNETWORK_TYPE_WIFI		= 1;
	/**
	 * KTNETWORK_TYPE_* : static needed param for network check
	 */
	public static final int		KTNETWORK_TYPE_CARRIER	= 2;
	/**
	 * KTNETWORK_TYPE_* : static needed param for network check
	 */
	public static final int		KTNETWORK_TYPE_UNKNOWN	= 3;
	/**
	 * KTNETWORK_TYPE_* : static needed param for network check
	 */
	public static final int		KTNETWORK_TYPE_NONE		= 4;

	/**
	 * mMNC_MCC : the Mobile Network Code + Mobile Country Code of the current
	 * used carrier
	 */
	private static String		mMNC_MCC			= null;
	/**
	 * mOpName : the Mobile network operator name
	 */
	private static String		mOpName				= null;
	/** Buffer Size */
	private static final int	BUFFER_SIZE			= 8192; // 8Ko

	/** DEBUG MODE */
	private static boolean		DEBUG_MODE			= false;
	

	/**
	 * Separators used by buildParams and getGetURL to form "key=value&key=value" query strings.
	 */
	private static final char				EQUAL					= '=';
	private static final char				INTERROGATION_POINT		= '?';
	private static final char				AND						= '&';
	/**
	 * Both timeouts are in milliseconds, so each is 20 seconds; they apply to both request paths.
	 */
	private static final int SOCKET_TIMEOUT=20000;
	private static final int CONNECTION_TIMEOUT=20000;

	/**
	 * myHttpClient : Generic Http Client instance
	 */
	static DefaultHttpClient		myHttpClient;

	// ****************************************************************************************
	//
	// / STATIC FUNCTION
	//
	// ----------------------------------------------------------------------------------------

	/**
	 * checkPermission : Check a permission string supplied against the APK
	 * Manifest declarations
	 * 
	 * This function returns true if the Application Manifest file has
	 * Permissions granted access to the supplied string.
	 * 
	 * @param[in] : inPermissionString : The String describing the need for the
	 *            Permission such as : android.permission.INTERNET
	 * @return true if permission granted, false if not
	 */
	public static boolean checkPermissionString(Context context,
			String inPermissionString) {

		// -1 is PackageManager.PERMISSION_DENIED, so any other result, including
		// PERMISSION_GRANTED (0), returns true.
		String package_name = context.getPackageName();
		PackageManager pm = context.getPackageManager();

		return (pm.checkPermission(inPermissionString, package_name) != -1) ? true
				: false;
	}

	/**
	 * getConnection : Get the highest connection type availability.
	 * 
	 * This function returns the connection type with the maximum bandwidth
	 * 
	 * @return KTNETWORK_TYPE_*
	 */
	public static int getConnection(Context context) {
		// The order of checks decides the result: no active, available and connected network gives
		// NONE. Otherwise connected Wi-Fi gives WIFI even when mobile data is also up, and
		// connected mobile gives CARRIER. Any other active network gives UNKNOWN.
		int rv = KTNETWORK_TYPE_UNKNOWN;
		NetworkInfo myNetworkInfo = null;

		// Check if the needed permission has been set
		if (!checkPermissionString(context,
				"android.permission.ACCESS_NETWORK_STATE")) {
			// A missing permission is only logged in debug mode; the method still goes on to query
			// the ConnectivityManager.
			if (DEBUG_MODE) {
				Log.w(TAG,
						"Missing permission android.permission.ACCESS_NETWORK_STATE");
			}
		}

		ConnectivityManager conMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The short-circuit order matters: each later call is reached only after the previous ones
		// showed a non-null, available network.
		if (null == conMgr || null == conMgr.getActiveNetworkInfo()
				|| !conMgr.getActiveNetworkInfo().isAvailable()
				|| !conMgr.getActiveNetworkInfo().isConnected()) {
			// No active network at this time
			rv = KTNETWORK_TYPE_NONE;
		} else {
			// Check wifi
			myNetworkInfo = conMgr
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != myNetworkInfo
					&& myNetworkInfo.getState().equals(
							NetworkInfo.State.CONNECTED)) {
				// Wifi Detected : return it
				rv = KTNETWORK_TYPE_WIFI;
			} else {
				myNetworkInfo = conMgr
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (null == myNetworkInfo
						|| !myNetworkInfo.getState().equals(
								NetworkInfo.State.CONNECTED)) {
					// No network besides Wifi
					rv = KTNETWORK_TYPE_UNKNOWN;
				} else {
					rv = KTNETWORK_TYPE_CARRIER;
				}
			}

		}

		return rv;
	}

	/**
	 * getTelephonyAvailability : This function is used to check if this device
	 * is using Telephony facilities
	 * 
	 * Function returns true if this device can use Telephony facilities
	 * 
	 * @return false if the phone type is PHONE_TYPE_NONE, true otherwise
	 */
	public static boolean getTelephonyAvailability(Context context) {
		int rv;

		// PHONE_TYPE_NONE means the device has no telephony radio, which makes this return false.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		rv = tm.getPhoneType();

		return (rv == TelephonyManager.PHONE_TYPE_NONE) ? false : true;
	}

	/**
	 * getMNC : This function is used to get the MNC (Mobile Network Code) of
	 * this device/device carrier
	 * 
	 * This function returns the MNC string (+MCC)
	 * 
	 * @return Returns the String describing the MNC If error or missing
	 *         permissions return null
	 */
	public static String getMNC(Context ctx) {

		// Check if already fetched the MNC/MCC previously
		// - if so, return it to the user right away
		if (null == mMNC_MCC && null != ctx && getTelephonyAvailability(ctx)) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// ready
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				mMNC_MCC = tm.getNetworkOperator();
			}
		}

		return mMNC_MCC;
	}

	/**
	 * getOpName : This function is used to get the Operator Name of this
	 * device/device carrier
	 * 
	 * This function returns the Operator Name
	 * 
	 * @return Returns the String describing the Operator Name
	 */
	public static String getOpeName(Context ctx) {

		// Check if already fetched the Operator Name previously
		// - if so, return it to the user right away
		if (null == mOpName && null != ctx && getTelephonyAvailability(ctx)) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);

			// ready
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
				mOpName = tm.getNetworkOperatorName();
			}
		}

		return mOpName;
	}

	

	public static ResponseHttp sendURL(String url, boolean isPost,
			HashMap<String,String> args) {
		ResponseHttp response;
		// SDK levels below 9 use the Apache client; everything else uses HttpURLConnection.
		if (Build.VERSION.SDK_INT < 9) {
			// Pre-Gingerbread
			response = getInputStreamFromDefaultHttpClient( url, isPost, args);
		}else{
			response = getInputStreamFromHttpUrlConnection( url, isPost, args);
		}
		return response;
	}
	
	
	/**
	 * getInputStreamFromDefaultHttpClient: Sends the request with the shared
	 * DefaultHttpClient
	 * 
	 * @return: the status code and the body text of the response
	 */
	static ResponseHttp getInputStreamFromDefaultHttpClient(String url, boolean isPost,
			HashMap<String,String> args) {
		
		// These parameters only matter on the first call, because getDefaultHttpClient builds the
		// shared client once and ignores parameters passed later.
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.

		HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);

		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT);

		HttpConnectionParams.setSocketBufferSize(httpParameters, BUFFER_SIZE);

		DefaultHttpClient httpClient = getDefaultHttpClient(httpParameters);
		
		ResponseHttp myResponse = new ResponseHttp();
		HttpResponse response;
		// Locking the shared client lets only one request at a time use it, including reading the
		// response body.
		synchronized (httpClient) {
			try {
				if (isPost) {
					HttpPost	httpPost;
					
					httpPost = new HttpPost(url);
					if(args!=null){
						if (DEBUG_MODE) {
							Log.d(TAG, "params post="+args);
						}
						// The pairs are passed unencoded; UrlEncodedFormEntity performs the form
						// encoding.
						List<NameValuePair> nameValuePairs =
								buildPostParams(args);
						httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					}
					response = httpClient.execute(httpPost);
				} else {
					String argsStr;
					String urlWithParams = url;
					HttpGet httpGet;
					if (!isPost) {
						// With null or empty args, buildParams returns null, TextUtils.isEmpty is
						// true, and the URL is sent unchanged.
						argsStr = buildParams(args);
						if (!TextUtils.isEmpty(argsStr)) {
							urlWithParams = getGetURL(url, argsStr);
						}
					}
					httpGet = new HttpGet(urlWithParams);
					response = httpClient.execute(httpGet);
				}
				// The status is stored before the body is read. If reading then fails, the caller
				// still sees the status, with jsonText left null.
				if (null != response) {
					myResponse.status= response.getStatusLine()
							.getStatusCode();
					if (DEBUG_MODE) {
						Log.d(TAG, "Status code : " + myResponse.status);
					}
					if (response.getEntity() != null) {
						myResponse.jsonText = getJson(response.getEntity().getContent());
					}
				}
			} catch (UnsupportedEncodingException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "UTF8 unsupported", e);
				}
			} catch (IllegalArgumentException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Invalid URL", e);
				}
			} catch (ClientProtocolException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Impossible to get data", e);
				}
			} catch (IllegalStateException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Impossible to read the data", e);
				}
			} catch (IOException e) {
				if (DEBUG_MODE) {
					Log.e(TAG, "Impossible to get or read the data", e);
				}
			}
			
			return myResponse;
		}
	}

	/**
	 * Not synchronized itself; whichever caller creates the client first fixes its timeouts and
	 * buffer size.
	 */
	private static DefaultHttpClient getDefaultHttpClient(HttpParams httpParameters) {
		if (myHttpClient == null) {
			myHttpClient = new DefaultHttpClient(httpParameters);
		}
		return myHttpClient;
	}

	/**
	 * GET arguments go into the query string. POST arguments are sent as the same URL-encoded
	 * string in a chunked request body. The connection is always disconnected in finally, whatever
	 * the outcome.
	 */
	static ResponseHttp getInputStreamFromHttpUrlConnection( String url, boolean isPost,
			HashMap<String,String> args) {
		URL myUrl = null;
		ResponseHttp myResponse = new ResponseHttp();
		HttpURLConnection urlConnection = null;

		try {
			String urlWithParams = url;
			if (!isPost) {
				String argsStr = buildParams(args);
				if (!TextUtils.isEmpty(argsStr)) {
					urlWithParams = getGetURL(url, argsStr);
				}
			}
			myUrl = new URL(urlWithParams);
			urlConnection = (HttpURLConnection) myUrl.openConnection();
			urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
			urlConnection.setReadTimeout(SOCKET_TIMEOUT);

			if (isPost) {
				// setDoOutput must be called before the connection is opened, which happens at the
				// latest in getOutputStream or getResponseCode.
				urlConnection.setDoOutput(true);
			}

			if (isPost && args != null) {
				String argsStr = buildParams(args);
				if (!TextUtils.isEmpty(argsStr)) {

					// A chunk length of 0 asks for the default chunk size. Streaming mode must be
					// set before getOutputStream is called.
					urlConnection.setChunkedStreamingMode(0);
					OutputStreamWriter out = new OutputStreamWriter(
							urlConnection.getOutputStream());
					if (DEBUG_MODE) {
						Log.d(TAG, "args=" + args);
					}
					out.write(argsStr);
					out.flush();
					out.close();
				}
			}

			// Read before getInputStream, which throws IOException for error statuses such as 404.
			// In that case status is set but jsonText stays null.
			myResponse.status = urlConnection.getResponseCode();
			if (DEBUG_MODE) {
				Log.d(TAG, "Status code : " + myResponse.status);
			}

			// getJson reads the response body
			myResponse.jsonText = getJson(urlConnection.getInputStream());

		} catch (MalformedURLException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "The URL is malformatted", e);
			}
		} catch (IllegalAccessError e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "setDoOutput after openning a connection or already done");
			}
		} catch (UnsupportedEncodingException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "UTF8 unsupported for args", e);
			}
		} catch (IllegalStateException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "I/O Error", e);
			}
		} catch (IllegalArgumentException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "I/O Error", e);
			}
		} catch (IOException e) {
			if (DEBUG_MODE) {
				Log.e(TAG, "I/O Error", e);
			}
		} finally {
			// CLEANUP: Disconnect from the server
			if (null != urlConnection) {
				urlConnection.disconnect();
				urlConnection = null;
			}

		}
		return myResponse;
	}

	/**
	 * Returns null for a null or empty map. Keys and values are URL-encoded and follow HashMap
	 * iteration order, not insertion order. Example: {"q":"a b"} gives "q=a+b", because URLEncoder
	 * encodes a space as '+'.
	 */
	static String buildParams(HashMap<String,String> args) {
		String rv =null;
		if (args != null && !args.isEmpty()) {
			StringBuilder params = new StringBuilder();
			Set<String> keys = args.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				String value = args.get(key);
				params.append(encodeParam(key)).append(EQUAL).append(encodeParam(value));

				// Only append '&' when more parameters follow the current one
				if (iterator.hasNext()) {
					params.append(AND);
				}
			}
			rv = params.toString();
		}
		return rv;
	}

	private static String encodeParam(String s) {
		// String.valueOf turns a null value into the four-character text null, so it is sent as
		// that word rather than skipped.
		String str = String.valueOf(s);
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * Needs a non-null map; the only caller checks args first. Values are left unencoded here.
	 */
	static List<NameValuePair>  buildPostParams(HashMap<String,String> hashMapParam){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		Iterator<String> it =  hashMapParam.keySet().iterator() ;
		while (it.hasNext()) {
			String key =   it.next();
			String value = hashMapParam.get(key);
			if (DEBUG_MODE) {
				Log.d(TAG, "[Key]/[Value]=[" + key + "]/[" + value + "]");
			}
			nameValuePairs.add(new BasicNameValuePair(key, value));
		}
		return nameValuePairs;
	}

	/**
	 * Always inserts '?' between url and params, so url is expected to carry no query part; for
	 * example "feed" with "a=1" gives "feed?a=1". A null params leaves url unchanged.
	 */
	static String getGetURL(String url, String params) {
		String rv = url;

		if (params != null) {
			StringBuilder urlWithParams = new StringBuilder(url);
			urlWithParams.append(INTERROGATION_POINT).append(params);
			rv = urlWithParams.toString();
		}
		return rv;
	}

	/**
	 * Returns the last non-null cookie in the client's store, or null if there are none, logging
	 * every cookie it passes.
	 */
	static Cookie getCookie(DefaultHttpClient httpClient) {
		Cookie c = null;
		CookieStore cookieStore = httpClient.getCookieStore();
		List<Cookie> cookies = cookieStore.getCookies();


		Cookie cookie;
		ListIterator<Cookie>  it =  cookies.listIterator();
		while (it.hasNext()) {
			cookie=it.next();
			if (cookie != null){
				c=cookie;
				Log.i("AppInfosFragment", "cookieInfos : comment:"+cookie.getComment()+" commentURL:"+cookie.getCommentURL()+" domain:"+cookie.getDomain()+" name:"+cookie.getName()+" path:"+cookie.getPath()+" version:"+cookie.getVersion()+" expiryDate:"+cookie.getExpiryDate());
			}
		}
		return c;
	}

	/**
	 * getJson : Gets the json String
	 * 
	 * return the json String, or null if the stream is null or cannot be read
	 */
	static String getJson(InputStream is) {
		String result = null;
		try{
		if (null != is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is),8096);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			result = sb.toString();
			if (DEBUG_MODE) {
				Log.d(TAG, "InputStream : " + result);
			}

		}else{
			Log.w(TAG, "Error while converting InputStream to String for JSON parsing : InputStream is null");
		}
		} catch (IOException e) {
		      Log.e(TAG, "Error while converting InputStream to String for JSON parsing", e);
		      result=null;
		}
		return result;
	}

	/**
	 * status stays 0 when no response was obtained; jsonText stays null when there is no body or
	 * reading it failed.
	 */
	public static class ResponseHttp {
		public int status;
		public String jsonText;
		
	}

	/**
	 * Although an instance method, it writes the static flag, so it switches debug logging for
	 * every caller of this class.
	 */
	public void setDebugMode(boolean value) {
		DEBUG_MODE = value ;
	}

}
