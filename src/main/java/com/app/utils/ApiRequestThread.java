/*
 * Runs one HTTP call on its own thread and reports the outcome to a Handler. The caller passes the
 * Handler to the constructor, then calls execute, which stores the request fields, optionally
 * shows a progress dialog and starts the thread. run picks a transport by requestType: a multipart
 * file upload over HttpURLConnection, or an okhttp3 call for a JSON POST, GET, DELETE or
 * command-style POST. Each path sets a status code and a result string. run then logs the timing,
 * posts a Message carrying both, and closes the dialog.
 */
package com.app.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.baidu.mobstat.StatService;
import com.qh.widget.DialogCustomProgress;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.qh.common.AppConstants;

public class ApiRequestThread extends Thread {

	private Context context = null;
	private String baseUrl = "";
	private String apiName = null;
	private String params = null;
	/**
	 * Selects the transport in run: 1 JSON POST, 2 GET, 3 DELETE, 4 multipart file upload, and any
	 * other value a POST to baseUrl with a cmd query parameter.
	 */
	private int requestType = 0;
	private Handler handler;
	private DialogCustomProgress progressDialog = null;

	public ApiRequestThread(Handler handler) {
		super();
		this.handler = handler;
	}

	/**
	 * Fields are set before start so run sees them; a Thread starts only once, so each instance
	 * serves one request and a second call throws IllegalThreadStateException. For requestType 4,
	 * params is a file path rather than JSON.
	 */
	public void execute(Context context, boolean showLoading, String baseUrl, String apiName, int requestType, String params, String hint) {
		this.context = context;
		this.baseUrl = baseUrl;	
		this.apiName = apiName;
		this.requestType = requestType;
		this.params = params;
		
    	if (showLoading){
        	if (progressDialog == null){
        		progressDialog = DialogCustomProgress.create(context);
        	}
        	progressDialog.setCanceledOnTouchOutside(false);
        	progressDialog.setHint(hint);
        	progressDialog.show();
        }

		this.start();
	}

	@Override
	public void run() {
		super.run();
		
    	String reqUrl = "";

    	// Sent as Message.what: 1 success, 2 failure, 3 an HTTP 401 on a request whose type is not
    	// 0; every branch below assigns one of these.
    	int intStatus = 0;
    	String result = "";

		// Used for both the failure report and the final log line; a call taking 1234 ms is shown
		// as 1.234 seconds.
		Date now = new Date();
		long startTime = now.getTime();
		
		// An empty apiName skips the network, reads a JSON file under /shopapp/ through
		// CommonUtils.readExternalFile after a 50 ms pause, and reports success.
		if (apiName.equals("")){

			CommonUtils.sleep(50);
			intStatus = 1;
			result = CommonUtils.readExternalFile("/shopapp/" + apiName + ".json");
		}else if (!apiName.equals("")){
			if (this.requestType == 4){
				// A fresh UUID per request is the boundary, which the Content-Type header and the
				// body markers must repeat exactly.
				String BOUNDARY = UUID.randomUUID().toString();
				String PREFIX = "--";
				String LINE_END = "\r\n";
				String CONTENT_TYPE = "multipart/form-data";

				reqUrl = "接口/POST：" + baseUrl + apiName + " 参数：" + params;
				writeLog(reqUrl);
				HttpURLConnection conn = null;
				InputStream is = null;
				DataOutputStream dos = null;
				BufferedReader in = null;
				try {
					URL url = new URL(baseUrl + apiName);
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(15 * 1000);
					conn.setReadTimeout(15 * 1000);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
					conn.setRequestProperty("Authorization", "Bearer "  + AppConstants.token );
					conn.setRequestProperty("Api-Channel", "Android");
					conn.setRequestProperty("Api-Source", "App");

					// The file at path params is the single part, named "upload!" with the file's
					// own name; its bytes are copied in 1024-byte chunks between the part header
					// and the closing line "--boundary--".
					File filePath = new File(params);
					is = new FileInputStream(filePath);
					OutputStream outputStream = conn.getOutputStream();
					dos = new DataOutputStream(outputStream);
					StringBuffer sb = new StringBuffer();
					sb.append(PREFIX);
					sb.append(BOUNDARY);
					sb.append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"upload!\"; filename=\"" + filePath.getName() + "\"" + LINE_END);
					sb.append("Content-Type: application/octet-stream; charset=\"" + "UTF-8" + "\"" + LINE_END);
					sb.append(LINE_END);
					dos.write(sb.toString().getBytes());
					byte[] bytes = new byte[1024];
					int len = 0;
					while ((len = is.read(bytes)) != -1) {
						dos.write(bytes, 0, len);
					}
					is.close();
					dos.write(LINE_END.getBytes());
					byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
					dos.write(end_data);
					dos.flush();

					// Only status 200 counts as success; any other code, including other 2xx
					// codes, gives status 2 with the code as the result.
					int res = conn.getResponseCode();
					if (res == 200) {
						in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						StringBuilder bodyStringBuilder = new StringBuilder();
						while ((line = in.readLine()) != null) {
							bodyStringBuilder.append(line).append("\n");
						}
						result = bodyStringBuilder.toString();
						intStatus = 1;
					} else {
						result = "错误状态码：" + res;
						intStatus = 2;
					}
				} catch (Exception e) {
					result = e.toString();
					e.printStackTrace();
					intStatus = 2;
				} finally {
					CommonUtils.closeQuietly(is);
					CommonUtils.closeQuietly(dos);
					CommonUtils.closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}else {
				try {
					//使用okhttp3发起网络请求
					OkHttpClient okHttpClient = new OkHttpClient.Builder()
					.connectTimeout(30, TimeUnit.SECONDS)
					.readTimeout(15, TimeUnit.SECONDS)
					.writeTimeout(15, TimeUnit.SECONDS)
					.build();
					Request request = null;
					okHttpClient.dispatcher();
					// Types 1 to 3 send the bearer token from AppConstants.token and api-version
					// 1.0; the fallback type sends neither.
					if (this.requestType == 1) {  //POST
						MediaType JSON = MediaType
							.parse("application/json; charset=utf-8");
						RequestBody body = RequestBody.create(JSON, params);
						request = new Request.Builder()
							.url(baseUrl + apiName)
							.addHeader("charset", "UTF-8")
							.addHeader("api-version", "1.0")
				        	.addHeader("Authorization", "Bearer " + AppConstants.token)
							.addHeader("Api-Channel", "Android")
							.addHeader("Api-Source", "App")
							.post(body)
							.build();

						reqUrl = "接口/POST：" + baseUrl + apiName + " 参数：" + params + "\n" + request.headers();

					} else if (this.requestType == 2) {  //GET
						// Builds a query from every non-empty key in the params JSON with
						// URL-encoded values, in the JSON object's iteration order. For example,
						// {"a":"x y","b":"1"} yields "?a=x+y&b=1". No keys means nothing is
						// appended, and unparseable params reach the catch as status 2.
						StringBuilder urlParams = new StringBuilder();
                        JSONObject jsonObject = new JSONObject(this.params);
                        Iterator<?> keys = jsonObject.keys();
                        while( keys.hasNext() ){
                            String key = keys.next().toString();
							if (key != null && !"".equals(key)){
								if (urlParams.length() > 0) {
									urlParams.append("&");
								}
								urlParams.append(key).append("=").append(URLEncoder.encode(jsonObject.getString(key), "UTF-8"));
							}
                        }
						String separator = "";
						if (urlParams.length() > 0){
							separator = "?";
							urlParams.insert(0, separator);
						}
						request = new Request.Builder()
								.url(baseUrl + apiName + urlParams)
								.addHeader("charset", "UTF-8")
								.addHeader("api-version", "1.0")
								.addHeader("Authorization", "Bearer " + AppConstants.token)
								.addHeader("Api-Channel", "Android")
								.addHeader("Api-Source", "App")
								.get()
								.build();
						reqUrl = "接口/GET：" + baseUrl + apiName + urlParams + "\n" + request.headers();
					} else if (this.requestType == 3) {  //DELETE
							request = new Request.Builder()
									.url(baseUrl + apiName)
									.addHeader("charset", "UTF-8")
									.addHeader("api-version", "1.0")
									.addHeader("Authorization", "Bearer " + AppConstants.token)
									.addHeader("Api-Channel", "Android")
									.addHeader("Api-Source", "App")
									.delete()
									.build();
							reqUrl = "接口/DELETE：" + baseUrl + apiName + "\n" + request.headers();
					} else {
						MediaType JSON = MediaType
							.parse("application/json; charset=utf-8");
						RequestBody body = RequestBody.create(JSON, params);
						request = new Request.Builder()
							.url(baseUrl + "?cmd=" + apiName)
							.addHeader("charset", "UTF-8")
							.addHeader("Api-Channel", "Android" )
	                		.addHeader("Api-Source", "App")
							.post(body)
							.build();
						reqUrl = "接口：" + baseUrl + "?cmd=" + apiName + " 参数：" + params;
					}
					
						writeLog(reqUrl);
						Response response = okHttpClient.newCall(request).execute();
						result = response.body().string();
						if (response.isSuccessful()) {
							intStatus = 1;
							// Only a non-empty getCategoryData response is cached, as
							// getCategoryData.json in internal storage.
							if (result.length() > 0 && this.apiName.equals("getCategoryData")){
								CommonUtils.saveTextToInternalFile(context, this.apiName + ".json", result);
							}
						}else{
							// Error bodies are read too; those over 255 characters become their
							// first 255 plus "...", 258 in all.
							if (this.requestType != 0 && response.code() == 401){
								if (result.length() > 255){
									result = result.substring(0,255) + "...";
								}
								intStatus = 3;
							}else{
								if (result.length() > 255){
									result = result.substring(0,255) + "...";
								}
								intStatus = 2;
							}
						}

				} catch(Exception ex) {
					result = ex.toString();
					ex.printStackTrace();
					intStatus = 2;
				}
			}
		}else{
			CommonUtils.sleep(500);
			intStatus = 1;
			result = "{\"status\": \"1\",\"statusMsg\": \"\",\"returnData\": \"\"}";
		}
		
		// The ApiException is thrown and caught at once only to give StatService.recordException
		// one exception holding the request line, elapsed time and result; it never leaves run.
		if (intStatus == 2){
			try {
				Date s0 = new Date();
				double timeSpan = (s0.getTime() - startTime)/ 1000.000;
				throw new ApiException(reqUrl + "\r\n" + String.format("返回(执行%.3f秒)：",timeSpan) + result);
			}catch (ApiException ex){
				ex.printStackTrace();
				//记录log
				StatService.recordException(context, ex);
			}
		}

		Date d = new Date();
		double timeSpan = (d.getTime() - startTime)/ 1000.000;

		String recText = String.format("返回(%s执行%.3f秒)：", apiName, timeSpan) + result;
		writeLog(recText);

		// The handler gets the status as what and the trimmed result under the key "data".
		Bundle data = new Bundle();
		Message msg = handler.obtainMessage();
		msg.what = intStatus;
		data.putString("data", result.trim());
		msg.setData(data);
		handler.sendMessage(msg);
		
		if (progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}

	}

	/**
	 * 写入调试信息
	 * @param text 要写入的文本
	 */
	private void writeLog(String text){
		//如果是生产环境，不生成log
		if (!baseUrl.equals("https://app.shopapp.example/api/shopapp/api.aspx") && !baseUrl.equals("https://pp.shopapp.example/api/shopapp/api.aspx")){
			// Prefixes the text with a yyyy-MM-dd HH:mm:ss timestamp, ends it with CRLF, and
			// appends it to a daily shopapp/log/logyyyyMMdd.txt on external storage, creating the
			// folder if needed. Nothing is written when baseUrl equals either address tested
			// above, and write errors are only printed.
			String parentPath = Environment.getExternalStorageDirectory()+"/shopapp/log/";

			File parent = new File(parentPath);
			if (!parent.exists()){
				parent.mkdirs();
			}

			SimpleDateFormat formatter2 = new SimpleDateFormat("yyyyMMdd");
			String filePath = Environment.getExternalStorageDirectory()+"/shopapp/log/log" + formatter2.format(new Date()) + ".txt";

			File logFile = new File(filePath);

			SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			text = formatter1.format(new Date()) + " " + text + "\r\n";

			if (logFile.exists()) {
				//在已有的文件上追加内容
				FileWriter fw;
				try {
					fw = new FileWriter(filePath,true);
					fw.write(text);
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			else {
				//建立文件并写入内容
				FileWriter fw;
				try {
					fw = new FileWriter(filePath);
					fw.write(text);
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
