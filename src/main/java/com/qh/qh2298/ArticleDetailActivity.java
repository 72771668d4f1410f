/*
 * Shows one article fetched from the server by the id in the launching intent. onCreate sets the
 * title bar from the type extra and sets up the title, time and WebView widgets. It then registers
 * a success callback and sends a single getArticleDetail request carrying the id. When the
 * response arrives, the callback URL-decodes each field that is present into its widget. Errors
 * are not reported to the user.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDetailActivity extends MyActivity {
	private TextView titleView = null;
	private TextView timeView = null;
	private WebView contentView = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);

		Intent intent = getIntent();
		int articleType = intent.getIntExtra("type", 0);
		String id = intent.getStringExtra("id");
		
		String[] strArticleType = getResources().getStringArray(R.array.strArticleType);
		
		// The type extra indexes the strArticleType array, so it must be a valid index; a missing
		// extra defaults to 0, the first entry.
		setTitleText(strArticleType[articleType]);
		
		titleView = (TextView)findViewById(R.id.txtArticleTitle);
		timeView = (TextView)findViewById(R.id.txtArticleTime);
		
		contentView = (WebView)findViewById(R.id.webArticle);
		contentView.getSettings().setDefaultTextEncodingName("utf-8");
		// Cached copies are used whenever they exist, even if stale, and the network is used only
		// on a cache miss.
		contentView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		contentView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		HandlerThread requestThread = new HandlerThread(this);
		requestThread.bindLoadingView(
			(FrameLayout)findViewById(R.id.layAll),
			(LinearLayout)findViewById(R.id.layDispAll)
		);
		// Registered before the request is sent at the end of onCreate, so the response has a
		// handler.
		requestThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj)
					throws Exception {
				// An empty returnData string means the server sent nothing to show, so the widgets
				// keep their layout defaults. A non-empty value that is not an object makes
				// getJSONObject throw out of the callback.
				if (jsonObj.getString("returnData").length() > 0) {
					JSONObject returnData = jsonObj.getJSONObject("returnData");
					if (returnData.has("title")) {
						titleView.setText(URLDecoder.decode(returnData.getString("title"), "UTF-8"));
					}
					if (returnData.has("time")) {
						timeView.setText(URLDecoder.decode(returnData.getString("time"), "UTF-8"));
					}
					if (returnData.has("content")) {
						String contentData = URLDecoder.decode(returnData.getString("content"), "UTF-8");
						// With a null base URL, relative links in the article HTML do not resolve
						// against any server.
						contentView.loadDataWithBaseURL(null, contentData, "text/html", "utf-8", null);
					}
				}
			}
			@Override
			public void ProcessStatusError(int nErrorCode, int nErrorType,
					String strMessage) {
			}
		});
		JSONObject reqVar = new JSONObject();
		try {
			// A JSONException from put is only logged, and the request is still sent with whatever
			// reqVar holds.
			reqVar.put("articleId", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestThread.requestWithLoading(true, "getArticleDetail", reqVar.toString());
	}
}
