/*
 * Manages the user's notes as a paged list that can be refreshed and extended, with a dialog to
 * add or edit a note and two ways to delete one: from the edit dialog or by long-press with
 * confirmation. The UI handlers set the shared fields editMode, position and pageIndex. The
 * request builders read those fields, and each copies what its response needs into final locals,
 * so a reply still uses the values from its own request. Add and edit send the content through
 * EncryptUtils.encrypt and place the returned note in the adapter. A refresh resets to page 0 and
 * replaces the items, load-more appends the next page, and a failed later page moves the index
 * back.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.adapter.NoteAdapter;
import com.bridatec.album.hdata.NotehInfo;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.EncryptUtils;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.hview.dialog.NoteEditDialog;
import com.bridatec.album.hview.xlist.XListViewByAutoLoad;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NotepadhActivity extends BasehActivityForPrivacy implements XListViewByAutoLoad.OnLoadListener {
    /**
     * Set just before each dialog opens and read by addOrEditNote to choose the endpoint and
     * decide whether recid is sent.
     */
    private int editMode=0;//0表示添加1表示编辑
    private NoteAdapter adapter;
    /**
     * Holds only the most recently parsed page, which is then handed to the adapter.
     */
    private List<NotehInfo> noteList;
    private XListViewByAutoLoad listView;
    /**
     * Sent as "pagenum"; page 0 is the first page and the only one that replaces the list.
     */
    private int pageIndex=0;
    /**
     * Adapter index of the note last tapped or long-pressed; already shifted down from the list
     * view's position.
     */
    private int position;

    private void findhById() {
        toolbar_title.setText(R.string.app_rb_text5);
        toolbar_iv_right.setImageResource(R.mipmap.add_hicon);
        toolbar_iv_right.setVisibility(View.VISIBLE);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        listView = findViewById(R.id.note_list);
        listView.setXListViewListener(this);
        // Load-more stays off until a page loads successfully.
        listView.setPullLoadEnable(false);
        adapter = new NoteAdapter(mContext, noteList);
        listView.setAdapter(adapter);
    }
    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               editMode=0;
               NoteEditDialog noteEditDialog=new NoteEditDialog();
               noteEditDialog.init(mContext, "", editMode, new NoteEditDialog.NoteEditListener() {
                   @Override
                   public void onResult(String noteContent, boolean delete) {
                       // In add mode an empty note is dropped and no request is sent.
                       if(!TextUtils.isEmpty(noteContent)) addOrEditNote(noteContent);
                   }
               });
               noteEditDialog.show(getSupportFragmentManager(),"note");
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                editMode=1;
                // The list position is one ahead of the adapter index, so tapping position 3 edits
                // adapter item 2.
                NotepadhActivity.this.position=position-1;
                String noteContent=adapter.getItems().get(NotepadhActivity.this.position).getContent();
                NoteEditDialog noteEditDialog=new NoteEditDialog();
                noteEditDialog.init(mContext, noteContent, editMode, new NoteEditDialog.NoteEditListener() {
                    @Override
                    public void onResult(String noteContent, boolean delete) {
                        // In edit mode the dialog result either deletes the note or saves the
                        // content; unlike add, empty content is not filtered here.
                        if(delete) deleteNote();
                        else addOrEditNote(noteContent);
                    }
                });
                noteEditDialog.show(getSupportFragmentManager(),"note");
            }
        });
        // Returning true consumes the long press, so the item-click edit dialog does not also
        // open.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NotepadhActivity.this.position=position-1;
                confirmDelete();
                return true;
            }
        });

    }

    private void addOrEditNote(String noteContent) {
        long timeStamp=new Date().getTime();
        Map<String,String> parms=new HashMap<>();
        parms.put("userid", mUserId);
        parms.put("timestamp", timeStamp + "");
        parms.put("token", SignUtils.sign(timeStamp + "", mUserId));
        parms.put("content", EncryptUtils.encrypt(noteContent));
        String url="DDXMAddNote.ashx";
        if(editMode==0){
            url="DDXMAddNote.ashx";
        }else if(editMode==1){
            // Only an edit sends recid, taken from the note at the current adapter index.
            parms.put("recid", adapter.getItems().get(position).getRecID() + "");
            url="DDXMEditNote.ashx";
        }
        // The user can open another dialog before this reply arrives, which would change editMode
        // and position.
        final int mode=editMode, index=position; // what this request adds or edits
        HttpUtils.post(mContext, url, parms, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                int code=-999;
                String des="";
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // A missing "code" defaults to 1 and is treated as success.
                    code=jsonObject.optInt("code",1);
                    des=jsonObject.optString("des");
                    if(code>0){
                        NotehInfo notehInfo=JSON.parseObject(jsonObject.optString("result"),NotehInfo.class);
                        if(mode==0){
                            // A new note goes to the top of the list at index 0.
                            adapter.insertItem(0,notehInfo);
                        }else if(mode==1){
                            // The edited note is replaced by the server's returned copy at the
                            // index captured when the request was made.
                            adapter.setItem(index,notehInfo);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Only failures are reported here; a code of -999 means the reply could not be
                // parsed.
                if(code<=0){
                    if(!TextUtils.isEmpty(des)) ToastUtils.show(des);
                    if(code==-999) ToastUtils.show(R.string.error_invalid_user);
                }
            }
        });
    }

    private void deleteNote() {
        long timeStamp=new Date().getTime();
        Map<String,String> parms=new HashMap<>();
        parms.put("userid", mUserId);
        parms.put("timestamp", timeStamp + "");
        parms.put("token", SignUtils.sign(timeStamp + "", mUserId));
        // Removing by object rather than by index removes this note even if the list has shifted
        // since the request.
        final NotehInfo note=adapter.getItems().get(position); // removed here once the server deletes it
        parms.put("recid", note.getRecID()+"");
        HttpUtils.post(mContext, "XMDelNote.ashx", parms, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                int code=-999;
                String des="";
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    code=jsonObject.optInt("code",1);
                    des=jsonObject.optString("des");
                }catch (Exception e){
                    e.printStackTrace();
                    des="";
                }
                if(code>0){
                    adapter.getItems().remove(note);
                    adapter.notifyDataSetChanged();
                }
                // Unlike add and edit, the server's message is shown on success as well as on
                // failure.
                if(!TextUtils.isEmpty(des)) ToastUtils.show(des);
                if(code==-999) ToastUtils.show(R.string.error_invalid_user);
            }
        });
    }
    /**
     * 获取笔记列表
     */
    private void loadNotes() {
        long timeStamp=new Date().getTime();
        Map<String,String> parms=new HashMap<>();
        parms.put("userid", mUserId);
        parms.put("timestamp", timeStamp + "");
        parms.put("token", SignUtils.sign(timeStamp + "", mUserId));
        parms.put("pagenum", pageIndex+"");
        parms.put("isaes","1");
        final int page=pageIndex; // the page this request asks for
        HttpUtils.post(mContext, "DDXMGetNoteList.ashx", parms, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                int code=-999;
                String des="";
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    code=jsonObject.optInt("code",1);
                    des=jsonObject.optString("des");
                    // noteList is replaced only on success, so a failed reply never reaches the
                    // adapter through it.
                    if(code>0) noteList=JSON.parseArray(jsonObject.optString("result"),NotehInfo.class);
                }catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    if(code>0){
                        // Uses the captured page rather than pageIndex, so a later refresh or
                        // load-more does not change how this reply is applied.
                        if(page==0){
                            adapter.replaceItems(noteList);
                            listView.stopRefresh();
                        }else{
                            adapter.addItems(noteList);
                            listView.stopLoadMore();
                        }
                        // Any successful page turns load-more on, including an empty later page.
                        listView.setPullLoadEnable(true);
                    }else{
                        if(!TextUtils.isEmpty(des)) ToastUtils.show(des);
                        if(code==-999) ToastUtils.show(R.string.error_invalid_user);
                        listView.setPullLoadEnable(false);
                        // Reverses the increment from onLoadMore, so the next load-more asks for
                        // the same page again; for example, a failed page 2 sets pageIndex back to
                        // 1, and the next load-more tries 2 again.
                        if(pageIndex>0){
                            pageIndex--;
                        }else if(code==0){
                            adapter.replaceItems(null);
                        }
                        // Both indicators are stopped because either a refresh or a load-more may
                        // have started this request.
                        listView.stopRefresh();
                        listView.stopLoadMore();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void confirmDelete() {
        AlertDialog.Builder builder=AppUtils.createDialogBuilder(mContext);
        // The delete request is sent only when the user confirms; cancelling just closes the
        // dialog.
        builder.setMessage(R.string.text_note_delete_hint).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                deleteNote();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    @Override
    public void onRefresh() {
        // Load-more stays off until the refreshed first page succeeds.
        listView.setPullLoadEnable(false);
        pageIndex=0;
        loadNotes();
    }
    @Override
    public void onLoadMore() {
        // Moves pageIndex to the next page before the request; for example, 0 becomes 1.
        pageIndex++;
        loadNotes();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepadh);
        // The list view and adapter must exist before the listeners are attached and before
        // loadNotes' reply writes into them.
        findhById();
        onClickListener();
        loadNotes();
    }
}
