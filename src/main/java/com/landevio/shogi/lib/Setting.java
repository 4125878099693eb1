/*
 * Holds the server host names and static helpers that make one HTTP GET with basic credentials and
 * return the body as text. getServerIp and getServerIpForGPS return the body with newlines
 * removed, or "" on failure. getServerIpForGPS returns "err" instead when no response arrived at
 * all. getServerIp2 checks only the status code and returns "" in every case.
 */
package com.landevio.shogi.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class Setting {
	/**
	 * Host used for the server lookups, both in the URLs the callers build and as the credential
	 * scope.
	 */
	public static String http_ip = "main-server.example";
	public static String http_ip_backup = "backup-server.example";
	public static String gps_backup = "gps-server.example";

	public static String webaddr = "web.example";

	/**
	 * server_ip only sets the host that receives the credentials, on port 443; addr is the full
	 * URL fetched. A new client is built on each call, with https registered on 443.
	 */
	public static String getServerIp(String server_ip, String addr) {
		String response_str = "";

		try {
			// ---------------------------------
			//  HTTP リクエスト準備
			// ---------------------------------
			HttpClient httpClient = new DefaultHttpClient();

			HttpContext httpContext = new BasicHttpContext();

			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			Scheme https = new Scheme("https", sf, 443);
			httpClient.getConnectionManager().getSchemeRegistry().register(https);

			// プロトコルバージョン
			httpContext.setAttribute(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Expect を送信しない
			httpContext.setAttribute(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			// 文字コード
			httpContext.setAttribute(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

			UsernamePasswordCredentials cre = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
			// Credentials are sent only to server_ip on port 443, so a URL on another host or port
			// gets no authentication.
			AuthScope authScope = new AuthScope(server_ip, 443);
			((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, cre);

			HttpGet httpGet = new HttpGet(addr);

			// ---------------------------------
			//  HTTP リクエスト実行
			// ---------------------------------

			try {
				HttpResponse response = httpClient.execute(httpGet);
				int status = response.getStatusLine().getStatusCode();
				// A non-200 status is thrown and caught just below, so the caller receives "".
				if (status != HttpStatus.SC_OK) {
					throw new Exception("Error!");
				}

				HttpEntity entity = response.getEntity();
				InputStream vInputStream = entity.getContent();
				response_str = inputStreamToString(vInputStream);
				// inputStreamToString ends every line with a newline, so removing them joins the
				// lines. For example, "a" and "b" become "ab".
				response_str = response_str.replace("\n", "");

			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response_str;
	}

	public static String getServerIp2(String server_ip, String addr) {
		String response_str = "";

		try {
			DefaultHttpClient client = new DefaultHttpClient();

			// make GET request to the given URL
			HttpGet get =  new HttpGet(addr);
			//認証・認可しているURLの場合、以下のAuthScopeも必要
			UsernamePasswordCredentials cre = new UsernamePasswordCredentials("YOUR_USERNAME","YOUR_PASSWORD");

			// Scope comes from the URL itself. A URL without an explicit port gives port -1, which
			// AuthScope treats as any port.
			AuthScope authScope = new AuthScope(get.getURI().getHost(),
					get.getURI().getPort());

			client
					.getCredentialsProvider()
					.setCredentials(authScope, cre);

			// execute the request
			try {
				// The body is never read, so success and failure both return the initial "".
				HttpResponse response = client.execute(get);
				int status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					throw new Exception("Error!");
				}
			} catch (Exception e) {
				// 認証NGの場合も通信エラーとする
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response_str;
	}

	public static String getServerIpForGPS(String server_ip, String addr) {
		String response_str = "";

		try {
			// ---------------------------------
			//  HTTP リクエスト準備
			// ---------------------------------
			HttpClient httpClient = new DefaultHttpClient();

			HttpContext httpContext = new BasicHttpContext();

			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			Scheme https = new Scheme("https", sf, 443);
			httpClient.getConnectionManager().getSchemeRegistry().register(https);

			// プロトコルバージョン
			httpContext.setAttribute(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
			// Expect を送信しない
			httpContext.setAttribute(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			// 文字コード
			httpContext.setAttribute(CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

			UsernamePasswordCredentials cre = new UsernamePasswordCredentials("YOUR_USERNAME", "YOUR_PASSWORD");
			AuthScope authScope = new AuthScope(server_ip, 443);
			((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authScope, cre);

			HttpGet httpGet = new HttpGet(addr);

			// ---------------------------------
			//  HTTP リクエスト実行
			// ---------------------------------

			int status = -1;
			// status stays -1 until a response arrives, which separates a connection failure from
			// a bad status or a read error.
			try {
				HttpResponse response = httpClient.execute(httpGet);
				status = response.getStatusLine().getStatusCode();
				if (status != HttpStatus.SC_OK) {
					throw new Exception("Error!");
				}

				HttpEntity entity = response.getEntity();
				InputStream vInputStream = entity.getContent();
				response_str = inputStreamToString(vInputStream);
				response_str = response_str.replace("\n", "");

			} catch (Exception e) {
				e.printStackTrace();
				// A non-200 status or a read failure gives "", while a failure before any response
				// gives "err".
				response_str = "";
				// 応答を受け取る前に失敗した場合は"err"を返す
				if (status == -1) {
					response_str = "err";
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return response_str;
	}

	// InputStream（バイトストリーム）を文字列表現としてStringBufferに
	private static String inputStreamToString(InputStream in) throws IOException {
		// Decodes the stream as UTF-8 and appends a newline after each line, including the last.
		// For example, "x" with no trailing newline becomes "x\n".
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));

		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = bufferedReader.readLine()) != null) {
			buffer.append(line);
			buffer.append("\n");
		}
		return buffer.toString();
	}
}
