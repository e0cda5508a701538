package com.bridatec.album.hactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.Md5Utils;

/**
 * 使用webkit加载
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebViewhActivity extends BasehActivityForPrivacy {
	/**
	 * Current address; set by findhById and replaced by each link allowed in
	 * shouldOverrideUrlLoading.
	 */
	private String mUrl;
	protected WebView mWebView;
	private ProgressBar progressbar;
	private TextView top_tv_close;

	private static String LOCALIMGFILENAME = "webpic.jpg";
	private static String WEB_KEY = "YOUR_WEB_KEY"; // 拼接Token使用的Key

	private String mHost; // 打开页面的主机
	private String mPlainUserAgent; // 不带用户信息的User Agent
	private String mUserAgent; // 带用户id和token的User Agent

	private boolean mIsAndroid5;
	private ValueCallback<Uri> mUploadFile;
	private ValueCallback<Uri[]> mUploadFileForAndroid5;

	/**
	 * Each method can be called from page script through the TDYYWebView name registered in
	 * showWebView, and each starts an activity.
	 */
	private class JsInterface {
		private Context mContext;

		public JsInterface(Context context) {
			this.mContext = context;
		}

		@JavascriptInterface
		public void MsBoard() {// 打开留言板页面
			Intent intent = new Intent(mContext, MsgBoardhActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void MsSend() {// 打开意见反馈页面
			Intent intent = new Intent(mContext, AdvicehActivity.class);
			startActivity(intent);
		}

		@JavascriptInterface
		public void MsShare(String title, String url) {// 手机系统分享
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share)); // 分享的主题
			intent.putExtra(Intent.EXTRA_TEXT, title + "  " + url);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getResources().getString(R.string.share_to)));
		}

		@JavascriptInterface
		public void MsVip() { // VIP页面
			Intent intent = new Intent(mContext, VIPCenterhFragmentActivty.class);
			startActivity(intent);
		}
	}

	/**
	 * Shows the close button once the history has a page to go back to; nothing here hides it
	 * again.
	 */
	protected void pageFinished(WebView view, String url) {
		if (mWebView.canGoBack()) {
			top_tv_close.setVisibility(View.VISIBLE); // 显示关闭按钮
		}
	}

	private void findhById() {
		mUrl = getIntent().getStringExtra("intent_url");
		mUrl = mUrl == null ? "" : mUrl;
		String lowerString = mUrl.toLowerCase();
		if (!lowerString.startsWith("http://") && !lowerString.startsWith("https://")
				&& !lowerString.startsWith("ftp://")) {
			mUrl = "http://" + mUrl;
		}
		mUrl = HttpUtils.host(mUrl);
		// Host of the starting address after HttpUtils.host; setUserAgentFor treats only this host
		// as the app's own.
		mHost = Uri.parse(mUrl).getHost();
		mWebView = findViewById(R.id.act_webview_main);
		progressbar = findViewById(R.id.webview_progressbar);
		toolbar_tv_left.setText(R.string.web_back);
		toolbar_tv_left.setVisibility(View.VISIBLE);
		top_tv_close = findViewById(R.id.top_title_tv_close);
	}

	/**
	 * 生成约定的MD5串
	 */
	private String getWebToken(String... id) {
		// Hashes WEB_KEY followed by every argument in order; getWebToken("12") is the MD5 of the
		// key with "12" appended.
		StringBuffer buf = new StringBuffer();
		buf.append(WEB_KEY); // 先拼接约定的Key
		for (String c : id) {
			buf.append(c);
		}
		return Md5Utils.md5(buf.toString());
	}

	private void onClickListener() {
		toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The toolbar back text sends a synthetic back key down, so it steps back through
				// page history like the hardware key.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});

		top_tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				// The close button leaves the activity whatever history remains.
				finish();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setWebSetting() {
		WebSettings setting = mWebView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		setting.setUseWideViewPort(true);
		setting.setLoadWithOverviewMode(true);
		setting.setSaveFormData(true);
		setting.setGeolocationEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE); // 不使用缓存
		// 获取User Agent 值
		String ua = setting.getUserAgentString();
		// Saved before the suffix is appended, so setUserAgentFor can restore an agent without
		// user data; the suffix is "/ddtdyy/", the user id, "/", then getWebToken of that id.
		mPlainUserAgent = ua;
		// 设置User Agent 值
		ua = ua + "/ddtdyy/" + mUserId + "/" + getWebToken(mUserId);
		mUserAgent = ua;
		setting.setUserAgentString(ua);
		mWebView.requestFocus();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	/**
	 * 用户id和token只发给打开页面的主机，其他网站得到不带用户信息的User Agent
	 */
	private void setUserAgentFor(String url) {
		// TextUtils.equals treats two nulls as equal, so a url without a host gets the user agent
		// only when mHost is null too.
		boolean own = TextUtils.equals(mHost, Uri.parse(url).getHost());
		mWebView.getSettings().setUserAgentString(own ? mUserAgent : mPlainUserAgent);
	}

	private void showWebView() {
		// The first load uses the agent with user data set in setWebSetting, which matches because
		// mHost came from this same address.
		mWebView.loadUrl(mUrl);
		mWebView.addJavascriptInterface(new JsInterface(WebViewhActivity.this), "TDYYWebView");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 非http/https/ftp开头的链接不加载
				String lowerString = url.toLowerCase();
				// Allowed schemes record the new address and switch the agent before returning
				// false, which lets the WebView load it; any other scheme, such as tel: or
				// intent:, returns true and is not loaded.
				if (lowerString.startsWith("http://") || lowerString.startsWith("https://")
						|| lowerString.startsWith("ftp://")) {
					mUrl = url;
					setUserAgentFor(url);
					return false;
				} else {
					return true;
				}
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				pageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				Builder builder = AppUtils.createDialogBuilder(mContext);
				builder.setTitle(R.string.app_name_zh)
						.setMessage(message)
						.setPositiveButton(R.string.app_determine, null);
				// 屏蔽掉返回键，取消按钮
				builder.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						// Consuming every key, back included, means only the OK button dismisses
						// the dialog.
						return true;
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				// Confirmed as soon as the dialog is shown, so the script resumes without waiting
				// for OK.
				result.confirm();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
				// Returning true means this code settles the script's wait: OK confirms, while
				// Cancel or a cancel of the dialog cancels.
				Builder builder = AppUtils.createDialogBuilder(mContext);
				builder.setTitle(R.string.app_name_zh)
						.setMessage(message)
						.setPositiveButton(R.string.app_determine, new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						})
						.setNeutralButton(R.string.app_cancel, new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								result.cancel();
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});

				// 屏蔽掉返回键，取消按钮
				builder.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
				Builder builder = AppUtils.createDialogBuilder(mContext);
				builder.setTitle(R.string.app_name_zh)
						.setMessage(message);
				final EditText input = new EditText(view.getContext());
				input.setSingleLine();
				input.setText(defaultValue);
				builder.setView(input)
						.setPositiveButton(R.string.app_determine, new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// OK hands the edited text, which starts as defaultValue, back to
								// the script.
								result.confirm(input.getText().toString());
							}
						})
						.setNeutralButton(R.string.app_cancel, new Dialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								result.cancel();
							}
						});

				// 屏蔽掉返回键，取消按钮
				builder.setOnKeyListener(new Dialog.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						return true;
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// 100 hides the bar; any other value shows it if hidden and sets its progress.
				if (progress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE)
						progressbar.setVisibility(View.VISIBLE);
					progressbar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, final String title) {
				super.onReceivedTitle(view, title);
				// Each page's title replaces the toolbar title.
				toolbar_title.setText(title);
			}
		});

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are opened as an ACTION_VIEW intent; if no app handles it the
				// exception is only printed and nothing downloads.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent); // 交给系统处理下载链接
				} catch (ActivityNotFoundException e) {
					e.printStackTrace(); // 没有应用能处理该链接
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		// findhById must run first because setWebSetting needs mWebView, and setWebSetting comes
		// before showWebView so the agent is set before the first load.
		findhById();
		onClickListener();
		setWebSetting(); // 对WebView进行设置
		mWebView.setVisibility(View.VISIBLE);
		showWebView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
			if (mWebView.canGoBack()) {
				// canGoBack makes sure an entry exists at index current-1, and its host picks the
				// agent before goBack, the same rule link loads follow; e.g. history [A, B] at
				// index 1 uses A's url.
				WebBackForwardList history = mWebView.copyBackForwardList();
				setUserAgentFor(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl());
				mWebView.goBack();
			} else {
				// With no history, back closes the activity; the key is consumed either way.
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
