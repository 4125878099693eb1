/*
 * Sends an authenticated HTTPS GET with 7-second connect and read timeouts and reports the outcome
 * as a string: empty on success, otherwise an error text. A successful reply has any leading
 * byte-order mark and surrounding whitespace removed, then is split on underscores into result.
 * Failure counting and the empty hook methods work as in Access_BaseModule, without any log file.
 */
package com.landevio.shogi.lib;

import com.landevio.shogi.Globals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class Access_BaseModule2 {
	
	/**
	 * Never cleared between calls; it holds the last status code, and an exception text is stored
	 * only while it is still empty.
	 */
	String err="";
	HttpClient client = new DefaultHttpClient();
	String[] result = new String[10];

	//for error count
	int network_err_count = 0;
	int max_network_err_count =50;

	public void access_fail() {}
	public void access_recovery() {}
	public void timeout() {}

    public String webAccess(String http_str,String HTTP_ADDR){
    	System.out.println("start");
		
		String resp_string = "";
	   	
   		HttpParams httpParams = new BasicHttpParams();
   		// Applied both to connecting and to waiting for data, in milliseconds.
   		int timeout = 7000; // ミリ秒
   		HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
   		HttpConnectionParams.setSoTimeout(httpParams, timeout);
   		HttpClient httpClient = new  DefaultHttpClient(httpParams);
		
		HttpContext localContext = new BasicHttpContext();
		
		try {

        	// 端末の信頼ストアで証明書とホスト名を検証する
        	SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        	
        	//HTTPS設定を登録する
        	Scheme scheme = new Scheme("https", factory, 443);
        	httpClient.getConnectionManager().getSchemeRegistry().register(scheme);

        	localContext.setAttribute("http.protocol.version",HttpVersion.HTTP_1_1);
        	
        	localContext.setAttribute("http.protocol.expect-continue",Boolean.FALSE);

        	localContext.setAttribute("http.protocol.content-charset","UTF-8");

	        //Set UsernamePasswordCredentials
	        UsernamePasswordCredentials credentials = 
	        		new UsernamePasswordCredentials("YOUR_HTTP_USER","YOUR_HTTP_PASSWORD");
	        
	        // Credentials are scoped to HTTP_ADDR on port 443 only.
	        AuthScope authScope = new AuthScope(HTTP_ADDR, 443);
	        ((AbstractHttpClient)httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
	        
			// HttpGet を生成
			HttpGet httpGet = new HttpGet(http_str);
        	
			// リクエストを実行
			HttpResponse response = httpClient.execute(httpGet);
			
			//HTTPエラーコードチェック
			int status_code = response.getStatusLine().getStatusCode();
			// Recorded before the 200 check, so a non-200 reply makes webAccess return that code,
			// for example 404.
			err = String.valueOf(status_code);
			if (status_code != HttpStatus.SC_OK) {
				throw new Exception("Error!");
			}
			
			HttpEntity resEntity = response.getEntity();
			
			//UTF-8で取得
			InputStream in = resEntity.getContent();
			
			resp_string =inputStreemToString(in);
			
			//UTF-8-BOMチェック 
			//(BOMがあるとtrim()が効かなかったり、配列の最初が元の文字列の大きさが大きくなってしまったりする。
			resp_string = removeBom(resp_string);
			// The BOM has to go first because trim() only strips characters up to U+0020 and would
			// stop at a leading U+FEFF.
			resp_string = resp_string.trim();
		
		} catch (Exception ex) {
			 ex.printStackTrace();
			 network_err_count++;
			 
			 access_fail();
			 
			 if (network_err_count>max_network_err_count){
				 timeout();
			 }
			// When no status code was recorded, the exception text passed through
			// Globals.tranUrlStr becomes the result, cut to 80 characters.
			if (err.equals("")){
				err = Globals.tranUrlStr(ex.toString());
				if (err.length()>80){
					err = err.substring(0, 80);
				}
			}
			return err;
		}
		
		System.out.println("resultString=" + resp_string);
		String[] temp = resp_string.split("_");
		// Accepted prefixes are ok, er, no and en; any other reply counts as a failure and returns
		// the fixed text retrunValue without calling hooks.
		if(resp_string.startsWith("ok") 
				||resp_string.startsWith("er")
				||resp_string.startsWith("no")
				||resp_string.startsWith("en")){
		} else {
			network_err_count++;
			return "retrunValue";
		}
		int i=0;
		for(i=0;i<temp.length;i++){
			result[i] = temp[i];
		}
		// Pads through index 4 only: en gives result[0]=en and result[1..4] empty, while slots 5
		// to 9 keep earlier values.
		for (;i<5;i++){
			result[i] = "";
		}
		//復活時処理
		if(network_err_count>0){
			// The first success after counted failures calls access_recovery and resets the
			// counter.
			access_recovery();
			network_err_count = 0;
		}
		
		return "";
    }
    
	//InputStream→ String に変換
    public static String inputStreemToString(InputStream in) throws IOException
    {
    	    
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
    	
    	StringBuffer resourceContents = new StringBuffer();
    	String line = null;

    	while ((line = reader.readLine()) != null) {
    		resourceContents.append(line);
    	}

    	return resourceContents.toString();
    }
    
    //ＢＯＭを削除
    private static String removeBom(String sourceString) {
        // Strips at most one leading U+FEFF; a string without it comes back unchanged.
        String bom = "\uFEFF";
 
        if (sourceString.startsWith(bom)) {
            sourceString = sourceString.substring(1);
        }
 
        return sourceString;
    }
    
    
    
}
