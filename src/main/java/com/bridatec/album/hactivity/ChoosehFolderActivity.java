/*
 * Lets the user pick a server-side folder, or create one, and returns the choice to the calling
 * activity. onCreate reads the folder type from the intent and calls loadFolders, which posts a
 * signed request and fills the list. The add dialog stores the typed name in folderName and calls
 * addFolder, which reloads the list on success. Both requests send a millisecond timestamp, the
 * user id, the type and a token signed from that timestamp and user id. Tapping a row finishes
 * with RESULT_OK and passes the folder's id and name back as extras.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.FolderAdapter;
import com.bridatec.album.hdata.FolderhInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.EncryptUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChoosehFolderActivity extends BasehActivityForPrivacy {
    private List<FolderhInfo> folders;
    private ListView listView;
    private FolderAdapter adapter;

    /**
     * Name typed in the add dialog; it is set just before addFolder reads it.
     */
    private String folderName;
    /**
     * Kept as a field so the dialog's own buttons can dismiss it; builder.create assigns it before
     * any button can be tapped.
     */
    private AlertDialog dialog;

    /**
     * Folder type from the intent_type extra (0 when absent), sent with both requests.
     */
    private int type = 0;

    private void findhById() {
        toolbar_tv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.add_folder);
        toolbar_tv_right.setTextColor(getResources().getColor(R.color.link_color));
        toolbar_tv_right.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.folder_list);
        adapter = new FolderAdapter(mContext, folders);
        listView.setAdapter(adapter);

        toolbar_title.setText(R.string.choose_folder_title);
    }

    private void addFolder() {
        // The same timestamp string goes into both the timestamp parameter and the signed token,
        // so the two match.
        long signDate = new Date().getTime();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", signDate + "");
        paramsMap.put("userid", mUserId);
        paramsMap.put("type", type + "");
        // The folder name is sent encrypted by EncryptUtils rather than as typed text.
        paramsMap.put("foldername", EncryptUtils.encrypt(folderName));
        paramsMap.put("token", SignUtils.sign(signDate + "", mUserId));
        HttpUtils.post(mContext, "XMAddFolder.ashx", paramsMap, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // -999 marks a response that could not be parsed as JSON, and optInt defaults
                    // to 1, so a JSON reply without a code counts as success. For example, a
                    // non-JSON body shows the failure toast, {"code":0,"des":"x"} shows x, and
                    // code 0 with no des shows nothing.
                    int code = -999;
                    String msg = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", 1);
                        msg = object.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // A successful add fetches the whole list again instead of inserting the
                        // new folder locally.
                        loadFolders();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.choose_folder_failed);
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onClickListener() {
        toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFolderDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FolderhInfo folder = adapter.getItems().get(position);
                Intent intent = new Intent();
                intent.putExtra("intent_folderid", folder.getFolderID());
                intent.putExtra("intent_foldername", folder.getFolderName());
                // The caller receives the folder id and name through the intent_folderid and
                // intent_foldername extras.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadFolders() {
        long signDate = new Date().getTime();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("timestamp", signDate + "");
        paramsMap.put("userid", mUserId);
        paramsMap.put("type", type + "");
        paramsMap.put("token", SignUtils.sign(signDate + "", mUserId));
        HttpUtils.post(mContext, "DDAXMGetFolderList.ashx", paramsMap, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // Same code handling as addFolder: -999 means the body was not JSON, and a
                    // missing code defaults to 1.
                    int code = -999;
                    String msg = "";
                    try {
                        JSONObject object = new JSONObject(response);
                        code = object.optInt("code", 1);
                        msg = object.optString("des");
                        // The result field is parsed into folders inside the same try, so a parse
                        // exception other than org.json's JSONException goes to the outer catch
                        // and the adapter is not updated.
                        String result = object.optString("result");
                        folders = JSON.parseArray(result, FolderhInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (code > 0) {
                        // The adapter receives the new list only when code is positive.
                        adapter.replaceItems(folders);
                    } else if (code == -999) {
                        ToastUtils.show(R.string.choose_folder_failed);
                    } else if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.show(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 添加文件夹弹窗
     */
    private void showAddFolderDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_add_folder, null);
        builder.setView(contentView);
        builder.setCancelable(false);
        TextView title = contentView.findViewById(R.id.title);
        EditText editText = contentView.findViewById(R.id.edit_text);
        TextView left = contentView.findViewById(R.id.left);
        TextView right = contentView.findViewById(R.id.right);
        // Confirm starts disabled and is enabled only while the trimmed text is non-empty, so a
        // name made only of whitespace cannot be submitted.
        right.setEnabled(false);
        right.setTextColor(getResources().getColor(R.color.dialog_btn_disabled));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString().trim())) {
                    right.setEnabled(false);
                    right.setTextColor(getResources().getColor(R.color.dialog_btn_disabled));
                } else {
                    right.setEnabled(true);
                    right.setTextColor(getResources().getColor(R.color.dialog_btn_enabled));
                }
            }
        });

        title.setText(R.string.add_folder_title);
        editText.setHint(R.string.add_folder_hint);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is taken exactly as typed, without the trim used by the enable check.
                folderName = editText.getText().toString();
                addFolder();
                // The dialog closes right after addFolder is called; the result appears later as a
                // toast or as the reloaded list.
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
        AppUtils.showKeyboard(editText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_folder);

        type = getIntent().getIntExtra("intent_type", 0);
        findhById();
        onClickListener();
        loadFolders();
    }
}
