/*
 * Fetches the player's rating from read.php on the engine server and shows it in the
 * Activity_Shogiban footer. run() tries the HTTPS URL with BASIC credentials first and, if that
 * fails, the plain HTTP path, and both parse the reply into result the same way. Only a reply
 * whose first field is ok shows its numbers. Any other outcome, including a field that does not
 * parse, posts change_footer(0, 0, "err") to the UI thread.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Activity_Shogiban;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

// サーバーから評価を受け取り、フッターに表示する処理
class RunnableHyoukaGet extends Access_BaseModule implements Runnable {

	Activity_Shogiban as;
	/**
	 * Holds the fields of the last reply, and the slot at index 4 is set to empty when the reply
	 * is shorter. Example: "ok_5" leaves result[2] empty, so parseInt throws in run() and the
	 * footer shows err.
	 */
	String result[] = new String[10];
	HttpClient client = new DefaultHttpClient();

	public RunnableHyoukaGet() {
	}

	@Override
	public void run() {

		// This returns false on a network error, a non-200 status, or a reply not starting with
		// ok, er or no, and only then is the plain HTTP path tried.
		boolean accessed = webAccess(createUrl());

		// httpsでの読み込みに失敗したら
		if ( accessed == false){
			accessed = webAccess2(createUrl2());
		}

		if ( accessed ){
			System.out.println("hyouka:" + this.result[0] + this.result[1] + this.result[2]);
		}

		// 読み込み成功した場合は、実際の程度表示を
		if ( accessed && this.result[0].equals("ok") ){

			// Views may only be touched on the UI thread, so the footer update is posted to the
			// activity's handler and reads result there.
			as.handler.post(new Runnable() { public void run() {

				try{
					// Example: the reply "ok_7_65_X" gives change_footer(7, 65, "X").
					int seiseki10 = Integer.parseInt(result[1]);
					int seiseki100 = Integer.parseInt(result[2]);
					String kyu = result[3];

					as.change_footer(seiseki10, seiseki100, kyu);
				}
				catch(NumberFormatException e){
					as.change_footer(0, 0, "err");
				}
			}});
		}

		// 失敗の場合はエラー表示
		else {
			as.handler.post(new Runnable() { public void run() {
				as.change_footer(0,0,"err");
			}});
		}
	}

	public String createUrl() {

		// The two paths differ: /html/shogi_files22 here against /shogi_files22 in createUrl2.
		return "https://"+as.serverIp+"/html/shogi_files22/read.php?key="+as.key;
	}

	public String createUrl2() {

		return "http://"+as.serverIp+"/shogi_files22/read.php?key="+as.key;
	}

	@Override
	public boolean webAccess(String createUrl) {

		String alldata = "";

		HttpClient httpClient = new DefaultHttpClient();

		HttpContext localContext = new BasicHttpContext();

		try {
			//httpClientにSSL対応のSSLSocketFactoryを新しく追加させます
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			Scheme sch = new Scheme("https", sf, 443);

			httpClient.getConnectionManager().getSchemeRegistry().register(sch);

			//HttpClientを設定
			localContext.setAttribute("http.protocol.version", HttpVersion.HTTP_1_1);
			localContext.setAttribute("http.protocol.expect-continue", false);
			localContext.setAttribute("http.protocol.content-charset", "UTF-8");

			//BASIC認証の設定
			UsernamePasswordCredentials userpass = new UsernamePasswordCredentials("BASIC_AUTH_USER", "BASIC_AUTH_PASSWORD");
			// The credentials are scoped to serverIp on port 443, so they go only with HTTPS
			// requests to that host.
			AuthScope authscope = new AuthScope(as.serverIp,443);
			((AbstractHttpClient) httpClient).getCredentialsProvider().setCredentials(authscope,userpass );

			//BASIC認証を付加した状態で通信の処理を実行します
			HttpGet httpGet = new HttpGet(createUrl);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			status_code = httpResponse.getStatusLine().getStatusCode();

			String responseData;

			//通信結果が正常なら200を取得
			if(status_code != HttpStatus.SC_OK )
			{
				// A non-200 status is turned into an exception so that the catch below returns
				// false, as it does for a network failure.
				throw new Exception("Error!");
			}
			else
			{
				responseData = inputStreemToString(httpResponse.getEntity().getContent());
			}
			alldata = responseData;

		} catch (Exception e) {
			return false;
		}

		// Example: "ok_7_65_X\n" splits into four fields, each stripped of newlines and trimmed,
		// then index 4 is set to empty and slots 5 to 9 keep their old values.
		String[] result = alldata.split("_");
		// Any other reply counts as a failed access, which leads to the HTTP retry or to the err
		// footer.
		if(    alldata.startsWith("ok")
			|| alldata.startsWith("er")
			|| alldata.startsWith("no") ) {

			for(int i=0; i<result.length; i++)
			{
				this.result[i] = (result[i]).replace("\n", "").trim();
			}
			for(int i=result.length; i<5; i++)
			{
				this.result[i] = "";
			}

		} else {
			return false;
		}
		return true;
	}

	/**
	 * Same request and parsing as webAccess, but over plain HTTP through a fresh client with no
	 * scheme registration and no credentials.
	 */
	public boolean webAccess2(String createUrl) {

		String alldata = "";

		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpGet get = new HttpGet(createUrl);
			// 平文のhttpにはBASIC認証の情報を付けない

			HttpResponse httpResponse = httpClient.execute(get);
			status_code = httpResponse.getStatusLine().getStatusCode();

			String responseData;

			if ( status_code != HttpStatus.SC_OK ){
				throw new Exception("Error!");
			}
			else {
				responseData = inputStreemToString(httpResponse.getEntity().getContent());
				alldata = responseData;
			}
		}
		catch (Exception e) {
			return false;
		}

		String[] result = alldata.split("_");
		if(    alldata.startsWith("ok")
			|| alldata.startsWith("er")
			|| alldata.startsWith("no") ) {

			for(int i=0; i<result.length; i++)
			{
				this.result[i] = (result[i]).replace("\n", "").trim();
			}
			for(int i=result.length; i<5; i++)
			{
				this.result[i] = "";
			}
		}
		else {
			return false;
		}
		return true;
	}

	/**
	 * Reads the body line by line and joins the lines with a newline after each one, the last
	 * included.
	 */
	private static String inputStreamToString(InputStream is) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));

		String line;
		StringBuffer sb = new StringBuffer();
		while ((line = rd.readLine()) != null) {
			sb.append(line);
			sb.append("\n");
		}
		return sb.toString();
	}
}
