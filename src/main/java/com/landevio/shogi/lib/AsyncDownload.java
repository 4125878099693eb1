/*
 * Downloads an avatar PNG over authenticated HTTPS in the background and hands the decoded bitmap
 * to one of two image setters on the board activity. doInBackground takes its first argument as a
 * numeric avatar id, and onPostExecute, on the UI thread, picks the setter from userflg. Any
 * failure yields null, which the chosen setter still receives.
 */
package com.landevio.shogi.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.landevio.shogi.Activity_Shogiban;

import java.io.InputStream;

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

//ダウンロード用
public class AsyncDownload extends AsyncTask <String, Integer, Bitmap> {
    private Activity_Shogiban mainActivity;
    private HttpClient hClient;
	private  HttpGet hGetMethod;

    /**
     * Selects the receiver in onPostExecute: 1 for setResultImage1, 2 for setResultImage2, any
     * other value discards the bitmap; set it before execute.
     */
    public int userflg=0;

    //コンストラクタ
    public AsyncDownload(Activity_Shogiban activity) {
        super();
        mainActivity = activity;
 		hClient = new DefaultHttpClient();
 		hGetMethod = new HttpGet();
    }

    //非同期で行う処理
	@Override
	protected Bitmap doInBackground(String... url) {
		// Only the first argument is used; further arguments are ignored.
		return downloadImage(url[0]);
	}

	//非同期処理がexecute（呼び出し）された後に呼ばれる
	@Override
	protected void onPostExecute(Bitmap result) {
		if(userflg==1){
	    	mainActivity.setResultImage1(result);
		} else if(userflg==2){
	    	mainActivity.setResultImage2(result);
		}
	}

	//画像ダウンロード処理
	private Bitmap downloadImage(String avatar_id) {
		try{
			// Zero-pads the id to four digits, so 7 becomes 0007 and the URL ends in
			// /avatar/0007.png; a non-numeric id throws and the method returns null.
			String str = String.format("%04d", Integer.parseInt(avatar_id));
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

           	// Set SSLSocketFactory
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
	        
           	// Credentials apply only to Setting.http_ip on port 443.
           	AuthScope authScope = new AuthScope(Setting.http_ip, 443);
           	((AbstractHttpClient)httpClient).getCredentialsProvider().setCredentials(authScope, credentials);
           	
           	String url = "https://"+Setting.http_ip+"/avatar/"+str+".png";
			HttpGet httpGet = new HttpGet(url);
        	
			// リクエストを実行
			HttpResponse response = null;
			try {
				// HttpClient を使って HttpGet を実行
				response = httpClient.execute(httpGet);

				// ステータスチェック
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// Non-200 replies are handled like any other failure and end in null.
					throw new Exception("Error!");
				}

				InputStream in = response.getEntity().getContent();
				
				// decodeStream returns null when the body is not a decodable image.
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				
				in.close();
				return bitmap;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
