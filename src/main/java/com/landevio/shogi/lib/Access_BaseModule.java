/*
 * Sends authenticated HTTPS GET requests and splits an underscore-separated text reply into
 * result, with network_err_count shared across calls on one instance. Failures and recoveries call
 * hook methods that are empty here. Failed send_log requests are appended to the private file
 * logs.txt, from which put_buffer later takes the first entry back out.
 */
package com.landevio.shogi.lib;

import android.content.Context;

import com.landevio.shogi.Globals;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

class Access_BaseModule {
	
	/**
	 * Status of the latest response; unchanged when a request fails before any response arrives.
	 */
	int status_code;
	HttpClient client = new DefaultHttpClient();
	String[] result = new String[20];

	//for error count
	int network_err_count = 0;
	/**
	 * Once network_err_count exceeds this, every exception in webAccess also calls timeout(), that
	 * is from the 51st counted failure on.
	 */
	int max_network_err_count = 50;
	
	/**
	 * Built once at construction, so later changes to Setting.http_ip do not reach it.
	 */
	String base_url ="https://"+Setting.http_ip+"/top3.php";

	public void access_fail() {}
	/**
	 * Appends the URL plus a set_time stamp in yyyyMMdd_HHmmss form as a new line, by reading all
	 * of logs.txt and writing it all back.
	 */
	public void access_fail2(String http_str) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Date d1 = new Date();
		String date1 = sdf.format(d1);

		String logs = readLogs(); 
		logs = logs + "\n" + http_str+"&set_time="+date1;
		writeLogs(logs);
		System.out.println(readLogs());
	}
	public void access_recovery() {}
	public void timeout() {}

    public boolean webAccess(String http_str){
		
		String resp_string = "";
	
		//http
		HttpClient httpClient = new DefaultHttpClient();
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
	        
	        // Credentials are sent only to Setting.http_ip on port 443, whatever host http_str
	        // names.
	        AuthScope authScope = new AuthScope(Setting.http_ip, 443);
	        ((AbstractHttpClient)httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
	        
			// HttpGet を生成
			HttpGet httpGet = new HttpGet(http_str);
        	
			// リクエストを実行
			HttpResponse response = httpClient.execute(httpGet);
			status_code = response.getStatusLine().getStatusCode();
			if (status_code != HttpStatus.SC_OK) {
				throw new Exception("Error!");
			}
			
			HttpEntity resEntity = response.getEntity();

			InputStream in = resEntity.getContent();
			resp_string = inputStreemToString(in);
		
		} catch (Exception ex) {
			 ex.printStackTrace();
			 network_err_count++;
			 
			 access_fail();
			 if(http_str.indexOf("send_log") != -1){
				 access_fail2(http_str);
			 }
			 
			 if (network_err_count>max_network_err_count){
				 timeout();
			 }
			return false;
		}
		
		String[] temp = resp_string.split("_");
		// Accepted replies start with ok, er or no, and any send_log URL is accepted whatever its
		// body. Otherwise the counter rises and false is returned without calling hooks and
		// without touching result.
		if(resp_string.startsWith("ok") ||resp_string.startsWith("er")||resp_string.startsWith("no")||(http_str.indexOf("send_log") != -1)){
		} else {
			network_err_count++;
			return false;
		}
		int i=0;
		for(i=0;i<temp.length;i++){
			result[i] = temp[i];
		}
		// Pads only through index 4: ok_12 gives result[0]=ok, result[1]=12, result[2..4] empty,
		// while slots 5 onward keep older values.
		for (;i<5;i++){
			result[i] = "";
		}
		//復活時処理
		if(network_err_count>0){
			access_recovery();
			network_err_count = 0;
		}
		
		return true;
    }
    
	//InputStream→ String に変換
    public static String inputStreemToString(InputStream in) throws IOException
    {
    	    
    	// readLine drops line ends, so a two-line body a, b comes back as ab.
    	BufferedReader reader = new BufferedReader(new InputStreamReader(in,"UTF-8"));
    	
    	StringBuffer resourceContents = new StringBuffer();
    	String line = null;

    	while ((line = reader.readLine()) != null) {
    		resourceContents.append(line);
    	}

    	return resourceContents.toString();
    }
    
    //////////////// ログ処理　//ここから
    
    public String readLogs(){
    	// Reads the whole file in one call sized by available(); a missing or unreadable file
    	// gives an empty string.
    	try {
    		FileInputStream fis = Globals.getAppContext().openFileInput("logs.txt");
    		byte[] buff = new byte[fis.available()];
    		fis.read(buff);
    		fis.close();

    		return new String(buff);

    	} catch (Exception e){
    		return "";
    	}
    }
    public void writeLogs(String input_str){
    	try {
    		// MODE_PRIVATE replaces the old contents; write errors are ignored.
    		FileOutputStream fos = Globals.getAppContext().openFileOutput("logs.txt",Context.MODE_PRIVATE);
    		fos.write(input_str.getBytes());
    		fos.close();
    	}
    	catch(IOException e){

    	}
    }
    
    /**
     * Returns the first non-empty line of logs.txt and rewrites the file with the remaining lines,
     * each ending in a newline.
     */
    public String put_buffer(){
    	String temp = "";
    	String logstr = "";
    	String line = "";

       	try {
    		FileInputStream fis = Globals.getAppContext().openFileInput("logs.txt");

    		BufferedReader bReader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

    		while(true){
    			line = bReader.readLine(); //1行読み込み

    			if (line == null){
    				break;
    			}

    			// Blank leading lines are skipped: access_fail2 starts an empty log with a
    			// newline, so for lines blank, A, B this returns A and leaves B in the file.
    			if(temp.equals("")){
    				temp = line;
    			} else {
    				logstr = logstr + line + "\n";
    			}
    		}
    		bReader.close();
    		writeLogs(logstr);
    		
    	} catch(Exception ex){
    		
    	}
		return temp;
    }
    
    //////////////// ログ処理　//////////
	
}
