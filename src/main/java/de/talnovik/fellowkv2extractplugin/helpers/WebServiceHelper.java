/*
 * Static helpers that send bearer-authenticated HTTP requests and return the response body as
 * text. sendFile and sendJSONRequest build a multipart or JSON entity and hand it to doPost, while
 * getJSONObject and getJSONArray parse whatever doGet returns. Each call opens its own client and
 * closes it along with the response, so calls share no connections. The only shared state is the
 * JVM-wide proxy property that doPost sets. The status code is not inspected, so an error body is
 * returned just like a successful one.
 */
package de.talnovik.fellowkv2extractplugin.helpers;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebServiceHelper {
	
	public static String doPost( String serverurl, String servicekey, HttpEntity payloadEntity )
			throws Exception {
		
		// Sets a process-wide system property on every post, which affects any other code in the
		// same JVM that reads it.
		System.setProperty( "java.net.useSystemProxies", "true" );
		HttpPost request = new HttpPost( serverurl );
		
		// The service key is placed verbatim after the Bearer prefix; a null key yields the header
		// text "Bearer null".
		final String bearerAuth = "Bearer " + servicekey;
		request.addHeader( HttpHeaders.AUTHORIZATION, bearerAuth );
		request.setEntity( payloadEntity );
		
		try ( CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute( request );
		) {
			HttpEntity responseEntity = response.getEntity();
			// UTF-8 is used only when the response declares no charset of its own, and the body is
			// also echoed to standard output.
			String responseString = EntityUtils.toString( responseEntity, "UTF-8" );
			System.out.println( responseString );
			return responseString;
		}
	}
	
	public static String doGet( String serverurl, String servicekey ) throws Exception {
		
		final HttpGet request = new HttpGet( serverurl );
		
		final String bearerAuth = "Bearer " + servicekey;
		request.addHeader( HttpHeaders.AUTHORIZATION, bearerAuth );
		
		// As in doPost, the client and the response are both closed when this block exits.
		try ( CloseableHttpClient httpClient = HttpClients.createDefault();
				CloseableHttpResponse response = httpClient.execute( request ); ) {
			HttpEntity entity = response.getEntity();
			// A response without a body gives null rather than an empty string, and callers must
			// handle that.
			if ( entity == null ) {
				return null;
			}
			// Unlike doPost, no fallback charset is passed here, so a response with no declared
			// charset is decoded with the library default.
			String result = EntityUtils.toString( entity );
			System.out.println( result );
			return result;
		}
	}
	
	public static JSONObject getJSONObject( String serverurl, String servicekey ) throws Exception {
		
		String response = doGet( serverurl, servicekey );
		// A body that is not a single JSON object, for example an array, makes this constructor
		// throw.
		return new JSONObject( response );
	}
	
	public static JSONArray getJSONArray( String serverurl, String servicekey ) throws Exception {
		
		String response = doGet( serverurl, servicekey );
		return new JSONArray( response );
	}
	
	public static String sendFile( String serverurl, String servicekey, File fileToSend, HashMap<String, String> values ) throws Exception {
		
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		FileBody fileBody = new FileBody( fileToSend );
		builder.addPart( "file", fileBody );
		
		if ( values != null ) {
			// HashMap iteration order is unspecified, so the text parts may follow the file part
			// in any order.
			for ( String key : values.keySet() ) {
				builder.addPart( key, new StringBody( values.get( key ),
						ContentType.TEXT_PLAIN ) );
			}
		}
		
		HttpEntity payloadEntity = builder.build();
		return doPost( serverurl, servicekey, payloadEntity );
	}
	
	public static String sendJSONRequest( String serverurl, String servicekey, JSONObject rootObject ) throws Exception {
		
		// The whole object is serialized in memory and sent with the application/json content
		// type.
		StringEntity params = new StringEntity( rootObject.toString(), ContentType.APPLICATION_JSON );
		return doPost( serverurl, servicekey, params );
	}
	
	/*
	* Wraps the given credentials (if both are present) into a new HttpClientContext.
	*/
	private static HttpClientContext getCredentialsLocalContext( String username, String password ) {
		
		// AuthScope.ANY makes the credentials apply to every host, port and realm. Otherwise the
		// context still receives a provider, but an empty one.
		CredentialsProvider provider = new BasicCredentialsProvider();
		if ( username != null && password != null ) {
			UsernamePasswordCredentials credentials = new UsernamePasswordCredentials( username, password );
			provider.setCredentials( AuthScope.ANY, credentials );
		}
		HttpClientContext localContext = HttpClientContext.create();
		localContext.setCredentialsProvider( provider );
		return localContext;
	}
	
}
