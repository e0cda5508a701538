/*
 * Shows a paged message board and lets the user post, refresh, load further pages and, when
 * pageCount is 1, delete an entry by long-press. Each server call sends userid, a millisecond
 * timestamp and a SignUtils token over that timestamp and user id. It then reads the JSON fields
 * code, des and result: a code above zero counts as success, and -999 remains when the reply could
 * not be parsed. Pull-to-refresh and load-more drive pageNum, which loadMessages sends and rolls
 * back on failure. onCreate wires views, then listeners, then requests page 0.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.MsgBoardAdapter;
import com.bridatec.album.hdata.MsgBoardhInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hview.dialog.ReplyDialog;
import com.bridatec.album.hview.xlist.XListViewByAutoLoad;
import com.bridatec.album.openudid.OpenUdidHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 留言板
 * 
 */
public class MsgBoardhActivity extends BasehActivityForPrivacy implements
        XListViewByAutoLoad.OnLoadListener {

    private MsgBoardAdapter adapter;
    private XListViewByAutoLoad listView;
    /**
     * Holds the latest parsed page, which replaceItems or addItems hands to the adapter. It is
     * still unset when the adapter is first built.
     */
    private List<MsgBoardhInfo> messages;
    /**
     * Starts at 0, rises in onLoadMore, and goes back in onRefresh or after a failed load.
     */
    private int pageNum = 0;
    /**
     * Set from "ext" by replies while it is still 0 and kept once it is non-zero.
     */
    private int pageCount = 0;
    /**
     * Adapter index of the long-pressed row, one less than its list position.
     */
    private int selectedPosition;

    private void findhById() {
        toolbar_title.setText(R.string.msg_board);
        toolbar_iv_right.setImageResource(R.drawable.ic_toolbar_tap);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.xlistview);
        listView.setXListViewListener(this);
        // Load-more stays off until a page loads successfully.
        listView.setPullLoadEnable(false);
        adapter = new MsgBoardAdapter(mContext, messages);
        listView.setAdapter(adapter);
    }

    private void onClickListener() {
        // 返回
        toolbar_iv_left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // A synthetic Back key-down is routed to onKeyDown, so the toolbar arrow behaves
                // like the hardware Back key.
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                        KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, event);
            }
        });

        // 提交
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReplyDialog replyDialog = new ReplyDialog();
                // The dialog opens with empty text, and the entered content is posted as given.
                replyDialog.init(mContext, "", new ReplyDialog.ReplyListener() {
                    @Override
                    public void onReply(String content) {
                        postMessage(content);
                    }
                });
                replyDialog.show(getSupportFragmentManager(), "reply");
            }
        });

        // 长按
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Position 0 is ignored and the rest shift down by one, so a long-press at list
                // position 3 selects adapter item 2. Returning true consumes the press in every
                // case.
                if(pageCount == 1 && position > 0) {
                    selectedPosition = position - 1;
                    showDeleteDialog();
                }
                return true;
            }
        });
    }

    // 提交留言
    private void postMessage(final String content) {
        final long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId);
        params.put("timestamp", "" + timestamp);
        params.put("token", SignUtils.sign("" + timestamp, mUserId));
        params.put("content", content);
        // The fixed client id, device model, brand and OpenUDID go with every post.
        params.put("clientid", "2");
        params.put("clientModel", Build.MODEL);
        params.put("clientBrand", Build.MANUFACTURER);
        params.put("imei", OpenUdidHelper.getOpenUdid());
        HttpUtils.post(mContext, "XMAddMessage.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                // -999 remains only if building the JSONObject throws. A reply without a numeric
                // code reads as 1 and takes the success path.
                int code = -999;
                String des = "";
                try {
                    JSONObject jso = new JSONObject(result);
                    code = jso.optInt("code", 1);
                    des = jso.optString("des");
                    if (code > 0) {
                        // SUCCESS
                        MsgBoardhInfo message = JSON.parseObject(jso.optString("result"),
                                MsgBoardhInfo.class);
                        // The new message goes to the top of the list.
                        adapter.insertItem(0, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A successful reply shows no toast. A failure shows the server text if there is
                // any, plus the m1 string when the reply was unreadable.
                if (code <= 0) {
                    if (!TextUtils.isEmpty(des))
                        ToastUtils.show(des);
                    if (code == -999) {
                        ToastUtils.show(R.string.m1);
                    }
                }
            }
        });
    }

    // 删除留言
    private void deleteMessage() {
        final long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId);
        params.put("timestamp", "" + timestamp);
        params.put("token", SignUtils.sign("" + timestamp, mUserId));
        // The row chosen by the last long-press is sent by its record id. The same
        // message is removed locally when the call succeeds, wherever it stands by then.
        final MsgBoardhInfo message = adapter.getItems().get(selectedPosition);
        params.put("recid", message.getRecID() + "");
        HttpUtils.post(mContext, "XMDelMsgAdmin.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                int code = -999;
                String des = "";
                try {
                    JSONObject jso = new JSONObject(result);
                    code = jso.optInt("code", 1);
                    des = jso.optString("des");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike posting, des is shown on success as well.
                if (code > 0) {
                    // SUCCESS
                    adapter.getItems().remove(message);
                    adapter.notifyDataSetChanged();
                }
                if (!TextUtils.isEmpty(des))
                    ToastUtils.show(des);
                if (code == -999) {
                    ToastUtils.show(R.string.m1);
                }
            }
        });
    }

    // 加载留言
    private void loadMessages() {
        long timestamp = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("userid", mUserId);
        params.put("timestamp", "" + timestamp);
        params.put("token", SignUtils.sign("" + timestamp, mUserId));
        params.put("pagenum", "" + pageNum);
        // Captured so the reply acts on the page it asked for, even if pageNum changes before the
        // reply arrives.
        final int page = pageNum; // the page this request asks for
        HttpUtils.post(mContext, "XMGetMessageList.ashx", params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                int code = -999;
                String des = "";
                try {
                    JSONObject jso = new JSONObject(result);
                    code = jso.optInt("code", 1);
                    des = jso.optString("des");
                    if (pageCount == 0)
                        pageCount = jso.optInt("ext");
                    if (code > 0) {
                        // SUCCESS
                        messages = JSON.parseArray(jso.optString("result"), MsgBoardhInfo.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A second try keeps any exception thrown while updating the adapter or list
                // inside the callback.
                try {
                    if (code > 0) {
                        // Page 0 replaces the list and ends the refresh; later pages are appended
                        // and end the load-more.
                        if (page == 0) {
                            adapter.replaceItems(messages);
                            listView.stopRefresh();
                        } else {
                            adapter.addItems(messages);
                            listView.stopLoadMore();
                        }
                        listView.setPullLoadEnable(true);
                    } else {
                        if (!TextUtils.isEmpty(des))
                            ToastUtils.show(des);
                        if (code == -999) {
                            ToastUtils.show(R.string.m1);
                        }
                        listView.setPullLoadEnable(false);
                        // A failed load-more undoes onLoadMore's increment: a failure at page 2
                        // leaves pageNum at 1, so the next pull asks for 2 again. At page 0, a
                        // code of exactly 0 empties the list, while -999 and other negative codes
                        // keep it.
                        if (pageNum > 0) {
                            pageNum--;
                        } else {
                            if (code == 0)
                                adapter.replaceItems(null);
                        }
                        // Both indicators are stopped, so whichever one was running ends.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    // 删除对话框
    private void showDeleteDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.whdel)
                .setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                dialog.dismiss();
                                // Deletion runs only after confirming and uses the
                                // selectedPosition from the last long-press.
                                deleteMessage();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {

                                dialog.dismiss();
                            }
                        });
        builder.create().show();
    }

    @Override
    public void onRefresh() {
        // Load-more is turned off while page 0 reloads and turned back on only if that load
        // succeeds.
        listView.setPullLoadEnable(false);
        pageNum = 0;
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the request, and loadMessages rolls it back on failure.
        pageNum++;
        loadMessages();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h_activity_msgboard);
        // The views must exist before onClickListener attaches listeners to listView and the
        // toolbar.
        findhById();
        onClickListener();
        loadMessages();
    }
}
