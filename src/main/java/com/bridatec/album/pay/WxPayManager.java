/*
 * Runs one WeChat app payment from order creation to handing the pay request to the WeChat app.
 * The constructor reads the app id from the "pre_calc" preferences, keeps any non-empty merchant
 * id and key, and registers the API client. startPay checks that the app is installed and starts
 * PrepayTask. That task posts a signed XML order on a background thread, parses the XML reply into
 * a map and, back on the main thread, stores it in prepayResult. buildPayReq then signs the client
 * parameters and sends them, and a static callback slot is exposed for other code.
 */
package com.bridatec.album.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;

@SuppressLint("DefaultLocale")
public class WxPayManager {
	private Activity activity;
	/**
	 * Stays empty when the constructor receives an empty or null merchant id; apiKey follows the
	 * same rule.
	 */
	private String merchantId = "";
	private String apiKey = "";
	private String orderNo;
	private String body;
	private String totalFee;
	private String appId;
	private boolean allowCredit;

	/**
	 * Static, so it is shared by all instances and outlives each one; this class only stores and
	 * returns it and never calls onComplete.
	 */
	private static PayCallback payCallback;

	public static PayCallback getPayCallback() {
		return payCallback;
	}

	public static void setPayCallback(PayCallback payCallback) {
		WxPayManager.payCallback = payCallback;
	}

	public interface PayCallback {
		void onComplete();
	}

	public WxPayManager(Activity activity, String merchantId, String apiKey, String body, String orderNo, String price, boolean allowCredit) {
		this.activity = activity;
        SharedPreferences mPreferences = activity.getSharedPreferences("pre_calc", Context.MODE_PRIVATE);
        appId = mPreferences.getString(AppConfig.wxAppIdKey, "");
		if (!TextUtils.isEmpty(merchantId)) {
			this.merchantId = merchantId;
		}
		if (!TextUtils.isEmpty(apiKey)) {
			this.apiKey = apiKey;
		}
		this.body = body;
		this.orderNo = orderNo;
		this.totalFee = price;
		this.allowCredit = allowCredit;
		// The request object is created here and filled only in buildPayReq once a prepay reply
		// exists.
		wxApi = WXAPIFactory.createWXAPI(activity, null);
		payReq = new PayReq();
		wxApi.registerApp(appId);
	}

	private IWXAPI wxApi;

	/**
	 * Hashes 16 fresh random bytes on each call, so the order and the pay request get different
	 * nonces.
	 */
	private String generateNonceStr() {
		byte[] randomBytes = new byte[16];
		new SecureRandom().nextBytes(randomBytes);
		return HashUtils.hash(randomBytes);
	}

	private long currentTimestamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Wraps each pair as <name>value</name> inside <xml>, in list order; for example, [(appid, a)]
	 * gives "<xml><appid>a</appid></xml>".
	 */
	private String toXml(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		sb.append("<xml>");
		for (int i = 0; i < params.size(); i++) {
			sb.append("<" + params.get(i).getName() + ">");
			sb.append(params.get(i).getValue());
			sb.append("</" + params.get(i).getName() + ">");
		}
		sb.append("</xml>");

		Log.e("orion",sb.toString());
		return sb.toString();
	}

	/**
	 * When the WeChat app is missing, only a toast appears and no network work starts.
	 */
	public void startPay() {

		if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show(R.string.str_no_wx);
			return;
		}
		new PrepayTask().execute();
	}

	Map<String, String> prepayResult;

	PayReq payReq;

	private void sendPayReq() {
		wxApi.sendReq(payReq);
	}

	/**
	 * Needs prepayResult to be set first; the package value is "prepay_id=" followed by the id
	 * from the reply.
	 */
	private void buildPayReq() {
		payReq.appId = appId;
		payReq.partnerId = merchantId;
		payReq.prepayId = prepayResult.get("prepay_id");
		payReq.packageValue = "prepay_id=" + prepayResult.get("prepay_id");
		payReq.nonceStr = generateNonceStr();
		// WeChat expects seconds here, which currentTimestamp gives by dividing milliseconds by
		// 1000.
		payReq.timeStamp = String.valueOf(currentTimestamp());
		// The keys are added in ascending alphabetical order, because signPayParams joins them in
		// list order.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", payReq.appId));
		signParams.add(new BasicNameValuePair("noncestr", payReq.nonceStr));
		signParams.add(new BasicNameValuePair("package", payReq.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", payReq.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", payReq.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", payReq.timeStamp));
		payReq.sign = signPayParams(signParams);
		sendPayReq();
	}

	/**
	 * Flattens each element's text into the map by tag name, skips the root "xml" tag, lets a
	 * later duplicate tag overwrite an earlier one and returns null on any parse error.
	 */
	public Map<String, String> parseXml(String xmlstr) {
		try {
			Map<String, String> xml = new HashMap<String, String>();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xmlstr));
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {

				String name = parser.getName();
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (!"xml".equals(name))
						xml.put(name, parser.nextText());
					break;
				case XmlPullParser.END_TAG:
					break;
				}
				event = parser.next();
			}
			return xml;
		} catch (Exception e) {
		}
		return null;

	}

	private String buildOrderXml() {
		StringBuffer stringBuffer = new StringBuffer();
		try {

			String nonceStr = generateNonceStr();
			stringBuffer.append("</xml>");
			// Keys go in ascending alphabetical order so the signature input is ordered; limit_pay
			// is inserted only when credit is disallowed, and its place between input_charset and
			// mch_id keeps the order.
			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("appid", appId));
			packageParams.add(new BasicNameValuePair("body", this.body));
			packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
			if(!allowCredit){
				packageParams.add(new BasicNameValuePair("limit_pay", "no_credit"));
			}
			packageParams.add(new BasicNameValuePair("mch_id", this.merchantId));
			packageParams.add(new BasicNameValuePair("nonce_str", nonceStr));
			packageParams.add(new BasicNameValuePair("notify_url",
					"http://notify.example/notify_url_wx.aspx"));
			packageParams
					.add(new BasicNameValuePair("out_trade_no", this.orderNo));
			packageParams.add(new BasicNameValuePair("spbill_create_ip", ""));
			packageParams.add(new BasicNameValuePair("total_fee", this.totalFee));
			packageParams.add(new BasicNameValuePair("trade_type", "APP"));
			String sign = signOrderParams(packageParams);
			// The sign is appended after signing, so it is left out of its own input but still
			// sent in the XML.
			packageParams.add(new BasicNameValuePair("sign", sign));

			String xmlstring = toXml(packageParams);
			return new String(xmlstring.toString().getBytes(), "ISO8859-1");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Joins the pairs as "k1=v1&k2=v2&key=apiKey" and hashes the result, so [(a, 1), (b, 2)] with
	 * key K hashes "a=1&b=2&key=K"; unlike the order signature, the hash is not upper-cased.
	 */
	private String signPayParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(this.apiKey);

		String appSign = HashUtils.hash(sb.toString().getBytes());
		Log.e("orion", appSign);
		return appSign;
	}

	private String signOrderParams(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(this.apiKey);

		// Same join as the pay signature, but the hash is upper-cased.
		String appSign = HashUtils.hash(sb.toString().getBytes()).toUpperCase();
		Log.e("orion", appSign);
		return appSign;
	}

	/**
	 * Requests the prepay order in the background, then sends the pay request.
	 */
	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {


        private ProgressDialog dialog;

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
            // The progress dialog covers the network call and is dismissed in onPostExecute before
            // the pay request is built.
            dialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.text_process), false);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
            AppUtils.dismissDialog(dialog,activity);
			prepayResult = result;
			buildPayReq();
		}

		@Override
		protected Map<String, String> doInBackground(Void... arg0) {
			// Runs on the background thread; the reply bytes are turned into a string and parsed
			// into the map that onPostExecute receives.
			byte[] content = NetUtils.post(HttpUtils.host(String.format(
					"https://api.mch.weixin.qq.com/pay/unifiedorder")), buildOrderXml());
			String xmlstring = new String(content);
			Log.e("orion", xmlstring);
			return parseXml(xmlstring);
		}
	}
}
