/*
 * Shows the user's private picture or video folders (the intent_type extra, 0 or 1) as a
 * searchable list and keeps that list in step with a server and a local LitePal table. Each server
 * call signs a timestamp with the user id and posts through HttpUtils. On a positive code it
 * usually ends by calling loadFolderList, which merges the server list into the local table,
 * refills the adapter and stores the current folder in preferences. Creating, renaming and
 * deleting go through a name dialog or a popup, and they act on the selectedFolder fields set when
 * a row is clicked. Changing a folder icon chains activities by request code (103 to pick an
 * image, 107 to crop it), then compresses, encrypts and uploads the image and sends the resulting
 * key to the server.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.FolderAdapter;
import com.bridatec.album.adapter.base.BaseListAdapter;
import com.bridatec.album.hdata.FolderhInfo;
import com.bridatec.album.hdata.MyhInfo;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.BitmapUtils;
import com.bridatec.album.hutil.CryptoUtils;
import com.bridatec.album.hutil.EncryptUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.PermissionConstants;
import com.bridatec.album.hutil.PermissionUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hutil.StorageUtils;
import com.bridatec.album.hview.popup.FolderPopupWindow;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class PrivacyhFolderActivity extends BasehActivityForPrivacy {

    /**
     * Public so other screens can ask for a reload of the matching folder type; onResume clears
     * the flag before reloading, so each request leads to one reload.
     */
    public static boolean picNeedsRefresh = false;
    public static boolean videoNeedsRefresh = false;

    /**
     * Folder last chosen by a long press or a content click; deleteFolder, editFolder and the
     * popup actions act on it and its id.
     */
    private FolderhInfo selectedFolder;
    private int selectedFolderId;
    /**
     * Holds the name typed into the name dialog, or prefilled for renaming; createFolder and
     * editFolder send it encrypted.
     */
    private String folderName;
    /**
     * Key returned by a successful image upload, sent as value1 by editFolder("pic").
     */
    private String picUrl;
    private List<FolderhInfo> folderList;
    private FolderPopupWindow folderPopup;
    private ImageView headerImage, clearSearchButton;
    private AlertDialog editDialog, messageDialog;
    /**
     * 0 for pictures, 1 for videos, from the intent_type extra; it picks the toolbar title, the
     * upload token, the preference keys and the type sent with each request.
     */
    private int folderType = 0;
    /**
     * Copy of the stored vipExpireKey value, read again on each folder tap; 1 stops the folder
     * from opening and shows the prompt instead.
     */
    private int displayMode;
    private EditText searchEditText;
    private View headerView;
    private FolderAdapter folderAdapter;
    private ProgressDialog progressDialog = null;
    private UploadManager uploadManager;
    /**
     * Upload token for the current folder type, first read from preferences in onCreate and
     * replaced after fetchUploadTokens succeeds.
     */
    private String uploadToken;
    private ListView folderListView;
    /**
     * Path of the cropped image returned under request code 107; the file is deleted after a
     * successful upload.
     */
    private String picPath;
    /**
     * Assigned at the end of onClickListener; the click handlers read this field only when
     * clicked, so it is set before any popup is built.
     */
    private View.OnClickListener popupClickListener;
    /**
     * Set by createFolder so that the next successful loadFolderList scrolls toward the end once,
     * then clears it.
     */
    private boolean scrollToBottom;
    /**
     * Filled from ext, ext1 and ext2 of the folder list response and reused later by the
     * folder-tap prompt.
     */
    private String promptTitle, promptMessage, promptButtonText;
    /**
     * Limits the server prompt to one showing per activity instance, even though the folder list
     * reloads often.
     */
    private boolean firstPromptPending = true;

    /**
     * Asks the server to create a folder named folderName in the current type, passing the stored
     * upload token id. code starts at -999, so a body that is not JSON keeps that value and shows
     * the retry message, while a JSON body without a code counts as 1, that is, success. On
     * success it flags a scroll to the end and reloads the list; any des text is toasted in either
     * case.
     */
    private void createFolder() {
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("userid", mUserId);
        params.put("type", folderType + "");
        params.put("uptokenid", mPreferences.getString(AppConfig.upTokenIdKey, ""));
        params.put("foldername", EncryptUtils.encrypt(folderName));
        // The signature covers the same timestamp string sent above, so both must come from the
        // one time value.
        params.put("token", SignUtils.sign(time + "", mUserId));
        final String url = "XMAddFolder.ashx";
        HttpUtils.post(mContext, url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                int code = -999;
                String message = "";
                try {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        code = jsonObject.optInt("code", 1);
                        message = jsonObject.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        scrollToBottom = true;
                        loadFolderList();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.error_password_again);
                    }
                    if (!TextUtils.isEmpty(message)) {
                        ToastUtils.show(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Deletes selectedFolderId on the server and, on success, removes the matching local row by
     * its local ID, not by the server folder id, then reloads. A parse failure keeps code at -999
     * and toasts. Other non-positive codes show des in a dialog the user must acknowledge, and an
     * empty des shows nothing.
     */
    private void deleteFolder() {
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("userid", mUserId);
        params.put("type", folderType + "");
        params.put("folderid", selectedFolderId + "");
        params.put("token", SignUtils.sign(time + "", mUserId));
        final String url = "XMDelFolder.ashx";
        HttpUtils.post(mContext, url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                String errorMsg = "";
                int code = -999;
                try {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        code = jsonObj.optInt("code", 1);
                        errorMsg = jsonObj.optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        LitePal.delete(FolderhInfo.class, selectedFolder.getID());
                        loadFolderList();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.error_password_again);
                    } else {
                        if (!TextUtils.isEmpty(errorMsg)) {
                            showMessageDialog(errorMsg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the folder list for the current type, plus the app version and extra prompt fields.
     * On a positive code it may show the first-start guide and the server prompt, merges each
     * server folder into LitePal, shows the list and saves the current folder. The ext5 value is
     * stored only for pictures, so a video screen keeps whatever the picture screen last wrote.
     */
    private void loadFolderList() {
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("userid", mUserId);
        params.put("type", folderType + "");
        params.put("token", SignUtils.sign(time + "", mUserId));
        params.put("versionid", AppUtils.getVersionName(mContext));
        final String url = "DDAXMGetFolderList.ashx";
        HttpUtils.post(mContext, url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    int code = -999;
                    String message = "", guideTitle = "", promptAction = "";
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        code = jsonObject.optInt("code", 1);
                        // Kept in fields rather than locals because the folder-tap prompt reuses
                        // them later.
                        promptMessage = jsonObject.optString("ext");
                        promptTitle = jsonObject.optString("ext1");
                        promptButtonText = jsonObject.optString("ext2");
                        guideTitle = jsonObject.optString("ext3");
                        message = jsonObject.optString("ext4");
                        if (folderType == 0) {
                            mPreferences.edit().putInt(AppConfig.vipExpireKey, jsonObject.optInt("ext5")).commit();
                        }
                        promptAction = jsonObject.optString("ext6");
                        String folderArray = jsonObject.optString("result");
                        // A fastjson parse error is not a JSONException, so it skips the inner
                        // catch, and the outer catch then ends the whole callback without touching
                        // the list.
                        folderList = JSON.parseArray(folderArray, FolderhInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        // The guide appears once per install: the flag defaults to true and is
                        // written false right after showing. Local strings are used when the
                        // server sends none.
                        if (mPreferences.getBoolean(AppConfig.firstStartKey, true)) {
                            if (TextUtils.isEmpty(guideTitle)) {
                                guideTitle = mContext.getString(R.string.str_prompt_title);
                            }
                            if (TextUtils.isEmpty(message)) {
                                message = mContext.getString(R.string.str_prompt_message);
                            }
                            // operation 1 makes the button trigger the main tab's add action
                            // instead of opening a page.
                            showPromptDialog(guideTitle, message, mContext.getString(R.string.str_prompt_button), "", 1);
                            mPreferences.edit().putBoolean(AppConfig.firstStartKey, false).commit();
                        }
                        // Shown only for pictures and once per activity instance. showPromptDialog
                        // returns at once if a prompt is already open, such as the guide above.
                        if (!TextUtils.isEmpty(PrivacyhFolderActivity.this.promptMessage) && folderType == 0 && firstPromptPending) {
                            firstPromptPending = false;
                            showPromptDialog(PrivacyhFolderActivity.this.promptTitle, PrivacyhFolderActivity.this.promptMessage, PrivacyhFolderActivity.this.promptButtonText, promptAction, 0);
                        }
                        // Matching is by server folderid. An existing row keeps its local ID and
                        // is overwritten; a new folder is tagged with the current type so that the
                        // cached query in onCreate finds it. For example, server ids 7 and 9 with
                        // only 7 stored update the local row for 7 and insert one for 9.
                        for (FolderhInfo folder : folderList) {
                            FolderhInfo localFolder = LitePal.where("folderid = ?", folder.getFolderID() + "").findFirst(FolderhInfo.class);
                            if (localFolder != null) {
                                folder.setID(localFolder.getID());
                                folder.update(localFolder.getID());
                            } else {
                                folder.setPicType(folderType);
                                folder.save();
                            }
                        }
                        folderAdapter.replaceItems(folderList);
                        if (scrollToBottom) {
                            scrollToBottom = false;
                            // The list view also counts the header, so positions there are offset
                            // by one from adapter positions.
                            folderListView.setSelection(folderAdapter.getCount() - 1);
                        }
                        // Runs after replaceItems because it reads the adapter's items.
                        saveDefaultFolder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports the device brand and model and, on a positive code, stores the returned phone number
     * under phone_num. A null or unparsable user is replaced by an empty MyhInfo so the getter
     * call does not fail.
     */
    private void fetchUserInfo() {
        long time = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("userid", mUserId);
        params.put("token", SignUtils.sign(time + "", mUserId));
        params.put("clientbrand", Build.BRAND);
        params.put("clientmodel", Build.MODEL);
        final String url = "XMGetMeCount.ashx";
        HttpUtils.post(mContext, url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    MyhInfo user = null;
                    int code = -999;
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        code = jsonObj.optInt("code", 1);
                        String jsonStr = jsonObj.optString("result");
                        user = JSON.parseObject(jsonStr, MyhInfo.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (user == null) {
                        user = new MyhInfo();
                    }
                    if (code > 0) {
                        mPreferences.edit().putString("phone_num", user.getPhoneNumber()).apply();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Gets fresh upload tokens and stores all three in preferences with one commit. The picture
     * and video tokens pass through SignUtils.removeSegment before saving; the id token is saved
     * as is and later sent by createFolder. uploadToken is then re-read for the current type,
     * replacing the value read in onCreate.
     */
    private void fetchUploadTokens() {
        Long time = new Date().getTime();
        Map<String, String> param = new HashMap<>();
        param.put("userid", mUserId);
        param.put("timestamp", time + "");
        param.put("token", SignUtils.sign(time + "", mUserId));
        final String url = "DDXMGetToken.ashx";
        HttpUtils.post(mContext, url, param, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code", 1);
                    if (code > 0) {
                        // getJSONObject throws when result is missing; the outer catch swallows
                        // that, and the stored tokens stay unchanged.
                        jsonObject = jsonObject.getJSONObject("result");
                        String uploadPicToken = jsonObject.optString("UpTokenPic");
                        String uploadVideoToken = jsonObject.optString("UpTokenVideo");
                        String uploadIDToken = jsonObject.optString("UpTokenID");
                        SharedPreferences.Editor mEditor = mPreferences.edit();
                        mEditor.putString(AppConfig.upTokenPicKey, SignUtils.removeSegment(uploadPicToken));
                        mEditor.putString(AppConfig.upTokenVideoKey, SignUtils.removeSegment(uploadVideoToken));
                        mEditor.putString(AppConfig.upTokenIdKey, uploadIDToken);
                        mEditor.commit();
                        if (folderType == 0) {
                            uploadToken = mPreferences.getString(AppConfig.upTokenPicKey, "");
                        } else if (folderType == 1) {
                            uploadToken = mPreferences.getString(AppConfig.upTokenVideoKey, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Keeps the stored current folder (the pic_ or video_ keys) valid against the list now shown.
     * If the stored id is in the list, its name is refreshed. Otherwise it falls back to the last
     * default-marked folder seen, or to 0 and an empty name if there is none. Example: stored id 5
     * was deleted and the items are 3 (default) and 4, so id 3 and its name are saved.
     */
    private void saveDefaultFolder() {
        int defaultFolderId = 0;
        int curFolderId = 0;
        String curFolderName = "";
        boolean idFound = false;
        String defaultFolderName = "";
        if (folderType == 0) {
            curFolderId = mPreferences.getInt("pic_folderid", 0);
        } else if (folderType == 1) {
            curFolderId = mPreferences.getInt("video_folderid", 0);
        }
        List<FolderhInfo> folderList = folderAdapter.getItems();
        // The loop stops at the first match, so defaults after it are not read; they only matter
        // when there is no match, and then every item is scanned.
        for (FolderhInfo folder : folderList) {
            if (folder.getFolderID() == curFolderId) {
                idFound = true;
                curFolderName = folder.getFolderName();
                break;
            }
            if (folder.getIsDefault() == 1) {
                defaultFolderId = folder.getFolderID();
                defaultFolderName = folder.getFolderName();
            }
        }
        if (!idFound) {
            curFolderId = defaultFolderId;
            curFolderName = defaultFolderName;
        }
        SharedPreferences.Editor mEditor = mPreferences.edit();
        if (folderType == 0) {
            mEditor.putInt("pic_folderid", curFolderId);
            mEditor.putString("pic_foldername", curFolderName);
        } else if (folderType == 1) {
            mEditor.putInt("video_folderid", curFolderId);
            mEditor.putString("video_foldername", curFolderName);
        }
        mEditor.commit();
    }

    /**
     * Dialog with a single dismiss button, used for server refusals in deleteFolder.
     */
    private void showMessageDialog(String errorMsg) {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(errorMsg)
                .setPositiveButton(R.string.str_i_see, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds the non-cancelable name dialog for creating (isEdit false) or renaming. The confirm
     * button stays disabled and grey until the trimmed text is non-empty. On confirm, the
     * untrimmed text becomes folderName and goes to editFolder or createFolder. editDialog is kept
     * in a field so the button handlers can dismiss it.
     */
    private void showFolderNameDialog(boolean isEdit) {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_created_folder, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        TextView textTitle = dialogView.findViewById(R.id.txt_title);
        final EditText editText = dialogView.findViewById(R.id.edt_folder_name);
        TextView txtCancel = dialogView.findViewById(R.id.txt_cancel);
        final TextView txtSure = dialogView.findViewById(R.id.txt_sure);
        txtSure.setEnabled(false);
        txtSure.setTextColor(getResources().getColor(R.color.color_868686));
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
                    txtSure.setEnabled(false);
                    txtSure.setTextColor(getResources().getColor(R.color.color_868686));
                } else {
                    txtSure.setEnabled(true);
                    txtSure.setTextColor(getResources().getColor(R.color.color_brown));
                }
            }
        });
        // Renaming prefills the current name with the cursor at its end.
        if (isEdit) {
            editText.setText(folderName);
            editText.setSelection(editText.length());
            textTitle.setText(R.string.str_edit_folder_name);
            editText.setHint(R.string.hint_folder_name);
        } else {
            textTitle.setText(R.string.str_create_folder);
            editText.setHint(R.string.hint_folder_name);
        }
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editDialog.dismiss();
            }
        });
        txtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderName = editText.getText().toString();
                // Names of only spaces never reach here because the button is disabled for them;
                // this check still guards an empty string.
                if (TextUtils.isEmpty(folderName)) {
                    ToastUtils.show(R.string.folder_name_not_empty);
                } else {
                    editDialog.dismiss();
                    if (isEdit) {
                        editFolder("foldername");
                    } else {
                        createFolder();
                    }
                }
            }
        });
        editDialog = builder.create();
        editDialog.show();
        AppUtils.showKeyboard(editText);
    }

    /**
     * Shows one prompt at a time: while messageDialog is set, further calls return without
     * showing. The button and the close icon both dismiss and clear messageDialog so a later
     * prompt can appear. operation 1 triggers the main tab's add action. Otherwise the button
     * opens promptAction in WebViewhActivity, or the VIP center with buy type 2 when promptAction
     * is empty.
     */
    private void showPromptDialog(String title, String message, String buttonStr, String promptAction, int operation) {
        if (messageDialog != null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.myDialog);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View dialogView = inflater.inflate(R.layout.dialog_vip_expire, null);
        builder.setView(dialogView);
        builder.setCancelable(false);
        messageDialog = builder.create();
        TextView textTitle = dialogView.findViewById(R.id.txt_title);
        TextView txtMessage = dialogView.findViewById(R.id.txt_message);
        TextView btnForeground = dialogView.findViewById(R.id.btn_foreground);
        ImageView imgClose = dialogView.findViewById(R.id.img_close);
        LinearLayout dialogLayout = dialogView.findViewById(R.id.ll_app_lock_set);
        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        // Sized from the screen: on a 1080 by 1920 screen the box becomes 810 wide and 1280 tall.
        layoutParams.height = AppUtils.getScreenHeight(mContext) * 2 / 3;
        layoutParams.width = AppUtils.getScreenWidth(mContext) * 3 / 4;
        textTitle.setText(title);
        txtMessage.setText(message);
        btnForeground.setText(buttonStr);
        btnForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                messageDialog = null;
                if (operation == 1) {
                    if (MainTabhActivity.getInstance() != null) {
                        MainTabhActivity.getInstance().triggerAddClick();
                    }
                } else {
                    Intent intent;
                    if (!TextUtils.isEmpty(promptAction)) {
                        intent = new Intent(mContext, WebViewhActivity.class);
                        intent.putExtra("intent_url", promptAction);
                    } else {
                        intent = new Intent(mContext, VIPCenterhFragmentActivty.class);
                        intent.putExtra("intent_buy_type", 2);
                    }
                    startActivity(intent);
                }
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
                messageDialog = null;
            }
        });
        messageDialog.show();
    }

    /**
     * Sets up the toolbar create button, adds the search header as the list's first row and
     * attaches the adapter. The title depends on folderType, so onCreate must set folderType
     * before calling this.
     */
    private void findhById() {
        toolbar_tv_right.setText(R.string.str_create);
        toolbar_tv_right.setTextColor(getResources().getColor(R.color.toolbar_right_text));
        toolbar_tv_right.setVisibility(View.VISIBLE);
        folderListView = findViewById(R.id.listView);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.folder_list_header, null);
        headerImage = headerView.findViewById(R.id.img_header);
        searchEditText = headerView.findViewById(R.id.edit_search);
        clearSearchButton = headerView.findViewById(R.id.img_clear_search_txt);
        folderListView.addHeaderView(headerView);
        folderAdapter = new FolderAdapter(mContext, folderList);
        folderListView.setAdapter(folderAdapter);
        if (folderType == 0) {
            toolbar_title.setText(R.string.str_pic_folder);
        } else if (folderType == 1) {
            toolbar_title.setText(R.string.str_video_folder);
        }
    }

    /**
     * Sends one field change for selectedFolderId: "foldername" with the encrypted folderName, or
     * "pic" with picUrl from the upload; any other key is sent without value1. Results are handled
     * as in createFolder, except that success reloads without scrolling.
     */
    private void editFolder(String operation) {
        final long time = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", time + "");
        params.put("userid", mUserId);
        params.put("type", folderType + "");
        params.put("folderid", selectedFolderId + "");
        params.put("key", operation);
        if (operation.equals("foldername")) {
            params.put("value1", EncryptUtils.encrypt(folderName));
        } else if (operation.equals("pic")) {
            params.put("value1", picUrl);
        }
        params.put("token", SignUtils.sign(time + "", mUserId));
        final String url = "XMEditFolder.ashx";
        HttpUtils.post(mContext, url, params, new ResponseCallback() {
            @Override
            public void onResponse(String result) {
                String errorMsg = "";
                int code = -999;
                try {
                    try {
                        JSONObject jsonObj = new JSONObject(result);
                        code = jsonObj.optInt("code", 1);
                        errorMsg = jsonObj.optString("des");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (code > 0) {
                        loadFolderList();
                    } else if (code == -999) {
                        ToastUtils.show(R.string.error_password_again);
                    }
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.show(errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uploads the encrypted bytes under a unique DD.<id>.jpg key with the current uploadToken. The
     * completion handler closes the progress dialog whatever the result. Only on success does it
     * record the key, send it with editFolder("pic") and delete the cropped file at picPath.
     */
    private void uploadPicture(byte[] data) {
        String fileNameBase = AppUtils.createUniqueId();
        String fileName = "DD." + fileNameBase + ".jpg";
        uploadManager.put(data, fileName, uploadToken,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject res) {
                        AppUtils.dismissDialog(progressDialog, PrivacyhFolderActivity.this);
                        if (info.isOK()) {
                            picUrl = key;
                            editFolder("pic");
                            File file = new File(picPath);
                            file.delete();
                        }
                    }
                }, null);
    }

    /**
     * Shows a non-cancelable progress dialog, then on a worker thread decodes picPath at reduced
     * size, compresses it to JPEG at quality 60, encrypts the bytes with CryptoUtils and hands
     * them to uploadPicture. picPath must be set first, as onActivityResult does for request 107.
     */
    private void compressAndUpload() {
        progressDialog = AppUtils.showProgressDialog(mContext, getResources().getString(R.string.upload_tip), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = BitmapUtils.decodeSampledFile(picPath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // An image that cannot be decoded ends the thread without uploading; the
                // non-cancelable progress dialog is closed first.
                if (bitmap == null) {
                    runOnUiThread(() -> AppUtils.dismissDialog(progressDialog, PrivacyhFolderActivity.this));
                    return;
                }
                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                byte[] bytes = baos.toByteArray();
                bytes = CryptoUtils.encryptBytes(bytes);
                uploadPicture(bytes);
            }
        }).start();
    }

    /**
     * Wires the toolbar create button, the live search, the list taps and the folder popup
     * actions. It must run after findhById because it uses the views and the adapter created
     * there.
     */
    private void onClickListener() {
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFolderNameDialog(false);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Each keystroke filters the adapter by the typed text; errors from the filter
                    // are ignored so typing does not crash the screen.
                    folderAdapter.getFilter().filter(s.toString());
                } catch (Exception e) {

                }
                if (s.length() > 0) {
                    clearSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearSearchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter and hides this button.
                AppUtils.hideKeyboard(PrivacyhFolderActivity.this);
                searchEditText.getText().clear();
            }
        });
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the list has a header view at position 0
                int i = position - 1;
                if (i < 0)
                    return;
                // Read fresh on each tap, so a value written by any loadFolderList takes effect
                // without a restart.
                displayMode = mPreferences.getInt(AppConfig.vipExpireKey, 0);
                if (displayMode == 1) {
                    showPromptDialog(PrivacyhFolderActivity.this.promptTitle, PrivacyhFolderActivity.this.promptMessage, PrivacyhFolderActivity.this.promptButtonText, "", 0);
                    return;
                }
                FolderhInfo folderInfo = folderAdapter.getItems().get(i);
                Intent intent = new Intent();
                intent.setClass(mContext, PrivacyhPicDetailActivity.class);
                intent.putExtra("intent_title", folderInfo.getFolderName());
                intent.putExtra("intent_folderid", folderInfo.getFolderID());
                intent.putExtra("intent_type", folderType);
                // Request 101 makes onActivityResult reload the list when the detail screen
                // returns RESULT_OK.
                startActivityForResult(intent, 101);
            }
        });
        folderListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the header is consumed and ignored.
                int i = position - 1;
                if (i < 0)
                    return true;
                selectedFolder = folderAdapter.getItems().get(i);
                selectedFolderId = selectedFolder.getFolderID();
                // The popup is hosted by the main tab activity and receives the folder's default
                // flag together with the shared popup listener.
                folderPopup = new FolderPopupWindow(MainTabhActivity.getInstance(), selectedFolder.getIsDefault(), popupClickListener);
                folderPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                return true;
            }
        });
        // Tapping this part of a row opens the same popup as a long press; the position comes from
        // the adapter, so no header offset is subtracted.
        folderAdapter.setItemClickListener(R.id.rl_folder_content, new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, View clickView, Integer position, Object data) {
                selectedFolder = folderAdapter.getItems().get(position);
                selectedFolderId = selectedFolder.getFolderID();
                folderPopup = new FolderPopupWindow(MainTabhActivity.getInstance(), selectedFolder.getIsDefault(), popupClickListener);
                folderPopup.showAtLocation(clickView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });
        popupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderPopup != null) {
                    folderPopup.dismiss();
                }
                switch (v.getId()) {
                    case R.id.tv_edit_folder_name:
                        // Renaming starts from the folder's current name.
                        folderName = selectedFolder.getFolderName();
                        showFolderNameDialog(true);
                        break;
                    case R.id.tv_edit_folder_icon:
                        // The image picker opens only from the permission callback, and its result
                        // comes back under request 103.
                        PermissionUtils.requestPermissions(
                                PrivacyhFolderActivity.this,
                                PermissionConstants.STORAGE_PERMISSIONS,
                                new PrivacyFolderListener((permissions, all) -> {
                                    Intent intent = new Intent(mContext, AlbumImagehGridActivity.class);
                                    startActivityForResult(intent, 103);
                                })
                        );
                        break;
                    case R.id.tv_delete_folder:
                        deleteFolder();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Drives the icon flow: 103 returns a picked image path that is passed to the crop screen, and
     * 107 returns the cropped path, which is compressed and uploaded. 101 reloads the list after
     * the folder detail screen. Cancelled results and results without extras are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    loadFolderList();
                    break;
                case 103:
                    if (data != null && data.getExtras() != null) {
                        String imagePath = data.getExtras().getString("intent_image");
                        Intent intent = new Intent(mContext, ImageFilterhCropActivity.class);
                        intent.putExtra("intent_path", imagePath);
                        startActivityForResult(intent, 107);
                    }
                    break;
                case 107:
                    if (data != null && data.getExtras() != null) {
                        picPath = data.getExtras().getString("intent_path");
                        compressAndUpload();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * folderType is read first because the setup methods and queries depend on it. The cached
     * LitePal folders fill the list at once, and loadFolderList later replaces them with the
     * server list. Upload tokens are fetched only for pictures. The upload manager is created here
     * so that it exists before any upload started from a later activity result.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_view);
        folderType = getIntent().getIntExtra("intent_type", 0);
        findhById();
        onClickListener();
        folderList = LitePal.where("pictype = ?", folderType + "").find(FolderhInfo.class);
        folderAdapter.replaceItems(folderList);
        if (mContext.getResources().getString(R.string.mobile_flag).equals("1")) {
            fetchUserInfo();
        }
        loadFolderList();
        if (folderType == 0) {
            fetchUploadTokens();
        }
        uploadManager = new UploadManager(StorageUtils.uploadConfig().build());
        if (folderType == 0) {
            uploadToken = mPreferences.getString(AppConfig.upTokenPicKey, "");
        } else if (folderType == 1) {
            uploadToken = mPreferences.getString(AppConfig.upTokenVideoKey, "");
        }
    }

    /**
     * Reloads only when the flag for this screen's type is set, and clears that flag first.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (folderType == 0 && PrivacyhFolderActivity.picNeedsRefresh) {
            PrivacyhFolderActivity.picNeedsRefresh = false;
            loadFolderList();
        } else if (folderType == 1 && PrivacyhFolderActivity.videoNeedsRefresh) {
            PrivacyhFolderActivity.videoNeedsRefresh = false;
            loadFolderList();
        }
    }
}
