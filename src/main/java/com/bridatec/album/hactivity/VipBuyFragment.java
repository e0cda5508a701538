/*
 * Shows a list of purchasable VIP items between a banner header and a buy-button footer, loads the
 * items from a server, and starts a paid order for the chosen one. onAttach stores the host
 * activity, onCreate reads the arguments and the stored user id, and onActivityCreated builds the
 * views, wires the listeners, then posts the item request whose callback fills those views. The
 * buy button opens PayTypeDialog, and the chosen payment type goes to createOrder, which checks
 * the server's signed price before handing the order to AlipayHelper or WxPayManager. A completed
 * payment calls refreshVipStat, resets two preference values and finishes the host with RESULT_OK.
 */
package com.bridatec.album.hactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.VipAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.PayhInfo;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hdata.VipBuyExtInfo;
import com.bridatec.album.hdata.VipBuyInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hview.dialog.PayTypeDialog;
import com.bridatec.album.pay.alipay.AlipayHelper;
import com.bridatec.album.pay.WxPayManager;
import com.bumptech.glide.Glide;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Holds the host activity, preferences, views and the last server response. Each request signs the
 * current timestamp with the user id through SignUtils.
 */
public class VipBuyFragment extends Fragment {
    private Activity activity;
    /**
     * Stays empty until onCreate reads the stored id, and is sent unchanged in every request.
     */
    private String userId = "";
    private SharedPreferences prefs;

    private ListView listView;
    private View headerView, footerView;
    private VipAdapter adapter;
    private TextView buyButton, des2Text, des4Text;
    private ImageView bannerImage;

    private PayTypeDialog payTypePopup;
    /**
     * Null when the adapter is first built; the item response replaces it.
     */
    private List<VipBuyInfo> vipItems;
    private VipBuyExtInfo extInfo;
    /**
     * wxPayFlag comes from the ext block and is passed to PayTypeDialog. selectedIndex is an index
     * into the adapter items, not a list position. buyType picks the button text, and intentType
     * picks the item service and whether tab visibility is updated.
     */
    private int wxPayFlag, selectedIndex, buyType, intentType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Absent keys give buyType 1 and intentType 0.
        buyType = args.getInt("intent_buy_type", 1);
        intentType = args.getInt("intent_type", 0);
        // onAttach runs before onCreate, so activity is already set here.
        prefs = activity.getSharedPreferences("pre_calc", Activity.MODE_PRIVATE);
        userId = prefs.getString(AppConfig.userId, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ui_fragment_login_vip, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity for preferences, starting activities, and setting the result and
        // finishing after a payment.
        activity = (Activity) context;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because bindListeners attaches to the views it finds, and
        // loadVipItems comes last so its callback finds every view in place.
        initViews(getView());
        bindListeners();
        loadVipItems();
    }

    private void initViews(View view) {
        listView = view.findViewById(R.id.list_view);
        headerView = LayoutInflater.from(activity).inflate(R.layout.ui_view_vip_header, null);
        bannerImage = headerView.findViewById(R.id.banner_imageview);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) bannerImage.getLayoutParams();
        // The banner height is three fifths of the screen width; for example, a width of 1080 px
        // gives 3 × 1080 / 5 = 648 px.
        lp.height = 3 * AppUtils.getScreenWidth(activity) / 5;
        bannerImage.setLayoutParams(lp);

        footerView = LayoutInflater.from(activity).inflate(R.layout.ui_view_vip_footer, null);
        buyButton = footerView.findViewById(R.id.buy_textview);
        des2Text = footerView.findViewById(R.id.des2_textview);
        des4Text = footerView.findViewById(R.id.des4_textview);

        adapter = new VipAdapter(activity, vipItems);
        // The header takes list position 0 and the footer the last position. Both are
        // non-selectable and are added before setAdapter, which older platform versions require.
        listView.addHeaderView(headerView, null, false);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);

        // Any buyType other than 1 or 2 keeps the text from the layout.
        if (buyType == 1)
            buyButton.setText(R.string.string_save_died);
        else if (buyType == 2)
            buyButton.setText(R.string.string_save_seconds);
    }

    private void loadVipItems() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + timestamp);
        params.put("userid", userId);
        // The token signs the same timestamp string with the user id, so it must match the
        // timestamp and userid sent in the same request.
        params.put("token", SignUtils.sign(timestamp + "", userId));

        String serviceName = "AXMGetVipItem.ashx";
        // intentType 1 requests the other item list from a different service.
        if (intentType == 1)
            serviceName = "AXMGetSVipItem.ashx";

        HttpUtils.post(activity, serviceName, params, new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    // -999 marks a response that did not parse, which later shows the generic
                    // service-error toast. A parsed response with no "code" gets 1 from optInt and
                    // takes the success path.
                    int code = -999;
                    String des = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", 1);
                        des = object.optString("des");
                        extInfo = JSON.parseObject(object.optString("ext"), VipBuyExtInfo.class);
                        vipItems = JSON.parseArray(object.optString("result"), VipBuyInfo.class);
                        wxPayFlag = extInfo.getWXPay();
                        // Runs only for intentType 0 while the VIP center activity is current; its
                        // tabs then follow the ext IsSVIP value.
                        if (intentType == 0 && VIPCenterhFragmentActivty.getCurrent() != null)
                            VIPCenterhFragmentActivty.getCurrent().setTabsVisible(extInfo.getIsSVIP());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any positive code counts as success.
                    if (code > 0) {
                        buyButton.setVisibility(View.VISIBLE);
                        adapter.replaceItems(vipItems);
                        // DefaultID is used directly as the zero-based item index, and later buys
                        // use it until the user taps another row.
                        selectedIndex = extInfo.getDefaultID();
                        adapter.setSelectedIndex(selectedIndex);

                        if (!TextUtils.isEmpty(extInfo.getDes2())) {
                            des2Text.setText(extInfo.getDes2());
                            des2Text.setVisibility(View.VISIBLE);
                        } else
                            des2Text.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(extInfo.getDes3())) {
                            bannerImage.setVisibility(View.VISIBLE);
                            // Des3 is loaded as the banner image; an empty value hides the banner.
                            Glide.with(activity).load(extInfo.getDes3()).asBitmap().centerCrop().fitCenter().into(bannerImage);
                        } else
                            bannerImage.setVisibility(View.GONE);

                        if (!TextUtils.isEmpty(extInfo.getDes4())) {
                            des4Text.setText(extInfo.getDes4());
                            des4Text.setVisibility(View.VISIBLE);
                        } else
                            des4Text.setVisibility(View.GONE);
                    } else {
                        // A non-positive code other than -999 shows the server's des text, and
                        // shows nothing if that text is empty.
                        if (code == -999)
                            ToastUtils.show(R.string.string_service_error);
                        else if (!TextUtils.isEmpty(des))
                            ToastUtils.show(des);
                    }
                } catch (Exception e) {
                    // Logs any runtime exception from the view updates so the callback returns
                    // normally.
                    e.printStackTrace();
                }
            }
        });
    }

    private void createOrder(final int type) {
        // Reads the item at selectedIndex, which is either the server default or the last tapped
        // row.
        final VipBuyInfo vip = adapter.getItems().get(selectedIndex);

        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + timestamp);
        params.put("userid", userId);
        params.put("itemid", vip.getVipID());
        // type is 1 or 2, set by the row chosen in the payment dialog.
        params.put("paytype", "" + type);
        params.put("token", SignUtils.sign(timestamp + "", userId));

        HttpUtils.post(activity, "AXMAddVipOrder.ashx", params, new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    int code = -999;
                    String des = "";
                    PayhInfo payh = null;
                    try {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", 1);
                        des = object.optString("des");
                        payh = JSON.parseObject(object.optString("result"), PayhInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The price must carry a valid signature for this request
                    String key = SignUtils.sign(timestamp + "", payh.getPrice());
                    // The callback reuses the request's timestamp, so a MoneyToken that does not
                    // equal the signature of that timestamp and the returned price forces code to
                    // -999. That path shows the service-error toast and starts no payment.
                    if (!key.equals(payh.getMoneyToken()))
                        code = -999;
                    if (code > 0) {
                        final String orderID = payh.getOrderID();
                        String aliPrivateKey = payh.getPrivateKey();
                        String aliPartner = payh.getPartner();
                        String aliSeller = payh.getSeller();
                        String wxPartner = payh.getWXPartner();
                        String wxKey = payh.getWXKey();

                        // Stores WXID under wxAppIdKey before either payment path starts, so any
                        // later reader of that key sees this order's value.
                        prefs.edit().putString(AppConfig.wxAppIdKey, payh.getWXID()).commit();
                        if (type == 1) {
                            AlipayHelper alipayHelper = new AlipayHelper(activity,
                                    aliPrivateKey, aliPartner, aliSeller, vip.getVipTitle(), orderID, payh.getPrice());
                            alipayHelper.startPay();
                            alipayHelper.setPayCallback(new AlipayHelper.PayCallback() {

                                @Override
                                public void onComplete() {
                                    // On success the VIP state is refetched, spaceType and
                                    // vipExpireKey are reset to 0, and the host returns RESULT_OK
                                    // and closes.
                                    refreshVipStat();

                                    prefs.edit().putInt(AppConfig.spaceType, 0).commit();
                                    prefs.edit().putInt(AppConfig.vipExpireKey, 0).commit();
                                    ToastUtils.show(R.string.toast_vip_success);
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            });
                        } else if (type == 2) {
                            // If the price does not parse, realPrice stays 0.
                            double realPrice = 0;
                            try {
                                realPrice = Double.parseDouble(payh.getPrice());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            WxPayManager wxPayManager = new WxPayManager(activity, wxPartner, wxKey, vip.getVipTitle(),
                                    orderID, AppUtils.formatAmount(realPrice * 100), true);
                            // The callback is registered through a static setter before startPay
                            // runs.
                            WxPayManager.setPayCallback(new WxPayManager.PayCallback() {

                                @Override
                                public void onComplete() {
                                    refreshVipStat();

                                    prefs.edit().putInt(AppConfig.spaceType, 0).commit();
                                    prefs.edit().putInt(AppConfig.vipExpireKey, 0).commit();
                                    ToastUtils.show(R.string.toast_pay_wxpay_success);
                                    activity.setResult(Activity.RESULT_OK);
                                    activity.finish();
                                }
                            });
                            wxPayManager.startPay();
                        }
                    } else {
                        // Same failure handling as the item request.
                        if (code == -999)
                            ToastUtils.show(R.string.string_service_error);
                        else if (!TextUtils.isEmpty(des))
                            ToastUtils.show(des);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void refreshVipStat() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<String, String>();
        params.put("timestamp", "" + timestamp);
        params.put("userid", userId);
        params.put("token", SignUtils.sign(timestamp + "", userId));

        HttpUtils.post(activity, "XMGetVipStat.ashx", params, new ResponseCallback() {

            @Override
            public void onResponse(String response) {
                try {
                    int code = -999;
                    long available = 0;
                    String availableToken = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", 1);
                        available = object.optJSONObject("result").optLong("Available");
                        availableToken = object.optJSONObject("result").optString("AvailableToken");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Available is accepted only when AvailableToken equals the signature of the
                    // user id and that value. The argument order is the reverse of the request
                    // token's, and a missing value gives 0.
                    String key = SignUtils.sign(userId, available + "");
                    if (code > 0 && key.equals(availableToken)) {
                        // Writes the value into the first stored UserInfo row and updates that row
                        // by its ID.
                        UserInfo userInfo = LitePal.findFirst(UserInfo.class);
                        userInfo.setAvailable(available);
                        userInfo.update(userInfo.getID());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListeners() {
        bannerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent webIntent = new Intent(activity, WebViewhActivity.class);
                // Opens WebViewhActivity with a fixed page passed as the "intent_url" extra.
                webIntent.putExtra("intent_url", "http://vendor.example/safes.html");
                startActivity(webIntent);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header view
                selectedIndex = position - 1;
                if (selectedIndex < 0)
                    return;
                // The adapter highlights this item, and createOrder later reads the same index.
                adapter.setSelectedIndex(selectedIndex);
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // When the phone_model resource equals "1" and no phone_num is stored, buying
                // stops until a number is entered.
                if (activity.getResources().getString(R.string.phone_model).equals("1")
                        && TextUtils.isEmpty(prefs.getString("phone_num", ""))) {
                    showPhoneNumDialog();
                    return;
                }

                // A new dialog is built on each tap; the field keeps it so the row listener can
                // dismiss it.
                payTypePopup = new PayTypeDialog(activity, wxPayFlag, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (payTypePopup != null)
                            payTypePopup.dismiss();
                        // The two payment rows map to types 1 and 2. Any other id only dismisses
                        // the dialog.
                        switch (v.getId()) {
                            case R.id.ali_pay_layout:
                                createOrder(1);
                                break;
                            case R.id.wechat_pay_layout:
                                createOrder(2);
                                break;
                        }
                    }
                });
                payTypePopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
    }

    private void showPhoneNumDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(activity);
        builder.setMessage(R.string.phone_save)
                .setPositiveButton(R.string.phone_input, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Started from the host activity with request code 106, so the result goes
                        // to the activity's onActivityResult, not this fragment.
                        activity.startActivityForResult(new Intent(activity, PhoneNumhActivity.class)
                                .putExtra("intent_type", 0), 106);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
