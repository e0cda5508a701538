/*
 * Runs a digit keypad screen that guards the private space with a security password, in a mode
 * taken from the int extra "intent_type" and kept in typeTime. Typed digits collect in pwd. The OK
 * branch of doClick hashes them with encryptSecurity and then, depending on the mode, compares
 * them with hashes kept in SharedPreferences, steps through a two-entry confirmation, or passes
 * them to verifyPwdUseId or submitNewPwd. Those two methods post to the server and, on success,
 * store user ids and hashes and move on to the main screen. In modes -1 and 1, wrong entries raise
 * a timed lockout level that resets on a new day, and in mode -1 a wrong entry can also take a
 * camera photo. Entering the day-derived calcCode clears both stored passwords and switches to
 * setting a new one.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.hjq.toast.ToastUtils;
import com.bridatec.album.R;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.happlication.HMyApplication;
import com.bridatec.album.hdata.CapturehInfoDB;
import com.bridatec.album.hdata.UserInfo;
import com.bridatec.album.hservice.UploadService;
import com.bridatec.album.hutil.AppUtils;
import com.bridatec.album.hutil.CameraHelper;
import com.bridatec.album.hutil.HttpUtils;
import com.bridatec.album.hutil.Md5Utils;
import com.bridatec.album.hutil.ResponseCallback;
import com.bridatec.album.hutil.SignUtils;
import com.bridatec.album.openudid.OpenUdidHelper;
import com.gyf.immersionbar.ImmersionBar;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.litepal.LitePalDB;

/**
 * 输入 安全密码 激活进入私密空间
 * 
 */
public class CipherhDiskActivity extends BasehActivityForPrivacy {

	private TextView statusText;
	private LinearLayout keypads;
	/**
	 * Shows the typed digits; onCreate stops the soft keyboard from appearing for it, so input
	 * comes only from the on-screen keypad buttons.
	 */
	private EditText textView;
	/**
	 * Raw, unhashed digits typed so far; cleared after each OK press and saved across activity
	 * recreation.
	 */
	protected String pwd = "";
	/**
	 * Four-digit code derived from today's date by initCalcpwd; typing it resets both stored
	 * passwords.
	 */
	private String calcCode;
	/**
	 * In modes 0 and 3, false means the next OK press is the first entry and true means it is the
	 * confirming second entry.
	 */
	private boolean isConfirm;
	private boolean isCheckOldPwd;// 更改密码时是否正在校验老密码
	/**
	 * Screen mode: -1 when the extra is absent, then 0 to 4 as handled in findViews, doClick and
	 * the server callbacks; the dialogs and callbacks can reassign it.
	 */
	private int typeTime;
	/**
	 * Epoch millis of the last lockout or reset; its calendar day decides whether the
	 * wrong-attempt state is cleared.
	 */
	private long wrongTime = 0;
	private int wrongCount = 0;
	/**
	 * Lockout lengths in seconds, indexed by wrongDelayType: none, 1 minute, 10 minutes, 1 hour,
	 * 10 hours.
	 */
	private int[] delayTypes = new int[] { 0, 1 * 60, 10 * 60, 1 * 3600,
			10 * 3600 };
	/**
	 * Index into delayTypes; it moves up one step after every fifth wrong entry and stops at the
	 * last index.
	 */
	private int wrongDelayType = 0;
	/**
	 * Double-MD5 hash of the real password as stored; in mode 0 it temporarily holds the first
	 * entry so the second entry can be compared with it.
	 */
	private String oldPwd;// 老秘密
	private String newPwd;// 新秘密
	/**
	 * Double-MD5 hash of the decoy password as stored in preferences.
	 */
	private String pwdFake;
	private boolean isStartCapture = false;// 是否开启了拍照功能
	private UserInfo userInfo;
	private String userIdTrue;//true 账户
	private String userIdFake;//fake 账户
	
	private CameraHelper cameraHelper;
	/**
	 * The wrong entry to record with the next captured photo; the camera callback reads it when
	 * the picture arrives.
	 */
	private String photoName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calc);

		// Computed once per creation, so the code stays as it was for the day the screen opened.
		calcCode = initCalcpwd();
		userIdTrue = mPreferences.getString(AppConfig.userIdTrue, "");
		userIdFake = mPreferences.getString(AppConfig.userIdFake, ""); 
		// -1 when the launching intent carries no "intent_type".
		typeTime = getIntent().getIntExtra("intent_type", -1);

		isStartCapture = mPreferences.getBoolean("intent_is_capture", false);

		findViews();
		onClickListener();
		// Restores the typed digits when the activity is recreated; onRestoreInstanceState repeats
		// this later in the lifecycle.
		if (savedInstanceState != null) {
			pwd = savedInstanceState.getString("intent_calc_data");
			textView.setText(pwd);
		}
		// On API 10 and below the input type is cleared to suppress the keyboard; on newer APIs
		// the window hides it and setShowSoftInputOnFocus is called by reflection, and any failure
		// there is only logged.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			textView.setInputType(InputType.TYPE_NULL);
		} else {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Class<EditText> cls = EditText.class;
			Method setShowSoftInputOnFocus;
			try {
				setShowSoftInputOnFocus = cls.getMethod(
						"setShowSoftInputOnFocus", boolean.class);
				setShowSoftInputOnFocus.setAccessible(true);
				setShowSoftInputOnFocus.invoke(textView, false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Points LitePal at this account's own database, named "safe_db" plus the user id; with no
		// user id the default database stays in use.
		if (!TextUtils.isEmpty(mUserId)) {
			LitePal.use(LitePalDB.fromDefault("safe_db" + mUserId));
		}
		// The camera is prepared only when capture is enabled in preferences and the screen was
		// opened without a mode; doClick relies on cameraHelper existing when it triggers a photo.
		if(isStartCapture&&typeTime==-1){
			startCapture();
		}
	}
	/**
	 * Registers a callback that, on a separate thread, decodes the JPEG bytes, rotates them,
	 * writes them into the capture directory and saves a CapturehInfoDB row with path, time and
	 * the wrong entry. Failures are only logged.
	 */
	private void startCapture(){//开启相机
		SurfaceView surfaceView = findViewById(R.id.surfaceView);
		cameraHelper = new CameraHelper(surfaceView, mContext);
		cameraHelper.setOnPicCallbackListener(new CameraHelper.PicCallbackListener() {
			@Override
			public void onPicTaken(final byte[] data) {
				// Reads photoName when the picture arrives, so the entry typed before takePicture
				// is the one recorded.
				final String pwd = photoName;
				new Thread(new Runnable() {
					@Override
					public void run() {
						InputStream is = null;
						try {
							is = new ByteArrayInputStream(data);
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							Matrix matrix = new Matrix();
							matrix.preRotate(270); // 顺时针旋转270度
							Bitmap bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
									bitmap.getHeight(), matrix, true);
							long time = new Date().getTime();
							
							// The file name is the MD5 of the capture time in millis followed by
							// ".jpg", so each capture gets its own name unless two fall in the
							// same millisecond.
							File saveFile = new File(ensureDir(AppConfig.captureDir), Md5Utils.md5(time + ".jpg"));
							FileOutputStream out = new FileOutputStream(saveFile);
							bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.close();
							CapturehInfoDB captureInfo = new CapturehInfoDB();
							captureInfo.setPath(saveFile.getAbsolutePath());
							captureInfo.setTime(time);
							// The record's name holds the raw digits that were wrongly entered.
							captureInfo.setName(pwd);
							captureInfo.save();
							bmp.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception ex) {

								}
							}

						}
					}
				}).start();
			}
		});
	}
	private File ensureDir(String path) {//创建目录
		// Returns the directory even if mkdirs fails; the FileOutputStream then throws and the
		// capture callback logs it.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	// 根据当天日期计算的4位计算器密码
	private String initCalcpwd() {
		// Builds yyyyMMdd as an 8-digit number, multiplies it by 7 and keeps the last four digits;
		// for example 12345678 × 7 = 86419746 gives "9746". Because the product always has at
		// least eight digits, the substring call never fails.
		Calendar c = Calendar.getInstance();
		String year = String.valueOf(c.get(Calendar.YEAR));
		int mouth = c.get(Calendar.MONTH) + 1;
		String mon = mouth >= 10 ? mouth + "" : "0" + mouth;
		int day = c.get(Calendar.DAY_OF_MONTH);
		String day_of_month = day >= 10 ? day + "" : "0" + day;
		long d = Long.parseLong(year + mon + day_of_month);
		String mCode = d * 7L + "";
		mCode = mCode.substring(mCode.length() - 4);
		return mCode;
	}

	@Override
	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps unconfirmed digits across rotation or process recreation.
		outState.putString("intent_calc_data", pwd);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		pwd = savedInstanceState.getString("intent_calc_data");
		textView.setText(pwd);
	}

	/**
	 * Called after every digit press; it does nothing here and is protected so a subclass can
	 * react to input.
	 */
	protected void onDigitAdded() {}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads both stored hashes on each resume, so changes made by verifyPwdUseId or
		// submitNewPwd are seen.
		oldPwd = mPreferences.getString(AppConfig.localPwd, "");
		pwdFake = mPreferences.getString(AppConfig.localFakePwd, "");

		// In the lockout-tracked modes, the stored counters are cleared once the day of the last
		// wrong time is not today.
		if (typeTime == 1 || typeTime == -1) {
			wrongTime = mPreferences.getLong(AppConfig.wrongTimeKey, 0);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (!sdf.format(new Date(wrongTime)).equals(
					sdf.format(new Date()))) {
				resetDelayhViews();
			}
        }
	}

	@Override
	public void forPrivacy() {
		// Only the reset and change modes call the base behaviour and close; modes -1, 0 and 1
		// ignore this callback.
		if(typeTime==2||typeTime==4||typeTime==3){//重置密码 或者更改密码时
		  super.forPrivacy();
		  finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void findViews() {
		toolbar_tv_left = findViewById(R.id.toolbar_tv_left);
		textView = findViewById(R.id.textView);
		textView.requestFocus();
		statusText = findViewById(R.id.pwd_view);
		keypads = findViewById(R.id.keypad);
		ImmersionBar.setTitleBar(this, findViewById(R.id.title_bar));
		// Mode -1 hides the keypad and back button and shows the new-password prompt.
		if (typeTime == -1) {// 从外部进入
			statusText.setVisibility(View.VISIBLE);
			keypads.setVisibility(View.GONE);
			toolbar_tv_left.setVisibility(View.GONE);
			statusText.setText(R.string.setpwd_new);
		} else if (typeTime == 0) {
			showMsg_enter_pwd();
		} else if (typeTime == 2) {
			showMsg_confirm_pwd();
		} else if (typeTime == 1) {
			showMsg_set_pwd();
		}else if (typeTime == 3) {
			showMsg_old_pwd();
		}else if (typeTime == 4) {
			showMsg_new_check_pwd();
		}
	}

	/**
	 * 演示修改虚假密码等信息
	 */
	private void showMsg_new_check_pwd(){
		statusText.setVisibility(View.VISIBLE);
		keypads.setVisibility(View.VISIBLE);
		statusText.setText(R.string.setpwd_confirm);
		toolbar_tv_left.setVisibility(View.VISIBLE);
	}
	/**
	 * 演示修改密码等信息
	 */
	private void showMsg_old_pwd(){
		statusText.setVisibility(View.VISIBLE);
		keypads.setVisibility(View.VISIBLE);
		statusText.setText(R.string.setpwd_old);
		toolbar_tv_left.setVisibility(View.VISIBLE);
		// Mode 3 starts by checking the current password before a new one is accepted.
		isCheckOldPwd=true;
	}
	/**
	 * 演示设置新密码等信息
	 */
	private void showMsg_set_pwd(){
		statusText.setVisibility(View.VISIBLE);
		keypads.setVisibility(View.VISIBLE);
		statusText.setText(R.string.setpwd_new);
		toolbar_tv_left.setVisibility(View.VISIBLE);
	}

	/**
	 * 演示确认密码等信息
	 */
	private void showMsg_confirm_pwd(){
		statusText.setVisibility(View.VISIBLE);
		keypads.setVisibility(View.VISIBLE);
		statusText.setText(R.string.setpwd_confirm);
		toolbar_tv_left.setVisibility(View.VISIBLE);
	}
	/**
	 * 演示输入密码等信息
	 */
	private void showMsg_enter_pwd(){
		statusText.setVisibility(View.VISIBLE);
		keypads.setVisibility(View.VISIBLE);
		statusText.setText(R.string.setpwd_enter);
		toolbar_tv_left.setVisibility(View.VISIBLE);
	}

	/**
	 * 重置输错次数与延迟等级
	 */
	private void resetDelayhViews(){
		// Also stamps wrongTime with the current time, so the daily check in onResume and doClick
		// treats today as already reset.
		wrongCount = 0;
		wrongDelayType = 0;
		wrongTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(AppConfig.wrongTimeKey, wrongTime);
		editor.putInt(AppConfig.wrongCountKey, wrongCount);
		editor.putInt(AppConfig.wrongDelayTypeKey, wrongDelayType);
		editor.commit();
	}

	private void onClickListener() {
		toolbar_tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Routes the toolbar back button through onKeyDown, so it follows the same
				// per-mode back rules.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_BACK);
				onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
			}
		});
	}

	/**
	 * 提示输错密码
	 */
	private void showSetPwdError() {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		String notify = "";
		// Modes 0 and 3 show the real-password mismatch message and modes 2 and 4 show the decoy
		// one; other modes show an empty message.
		switch (typeTime) {
		case 0:
			notify = getResources().getString(R.string.confirm_pwd_error);// 原始密码
			break;
		case 2:
			notify = getResources().getString(R.string.setpwd_error);//虚假密码
			break;
		case 3:
			notify = getResources().getString(R.string.confirm_pwd_error);//原始密码
			break;					
		case 4:
			notify = getResources().getString(R.string.setpwd_error);//虚假密码
			break;
		default:
			notify = "";
			break;
		}
		builder.setMessage(notify)
				.setPositiveButton(R.string.notify_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								// After the dialog is dismissed, each mode restores its prompt and
								// clears the value it was holding, so the next entry starts that
								// step again.
								if (typeTime == 0) {
									statusText
											.setText(R.string.setpwd_enter);
									oldPwd = "";
								} else if (typeTime == 2) {
									statusText
											.setText(R.string.setpwd_confirm);
									pwdFake = "";
								}else if (typeTime == 3) {
									statusText
									.setText(R.string.setpwd_input_new);
									newPwd = "";
								}else if (typeTime == 4) {
									statusText
									.setText(R.string.setpwd_confirm_new);
									newPwd = "";
								}
							}
						}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * 提示
	 * */
	private void showMsg(String msg) {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		builder.setMessage(msg)
				.setPositiveButton(R.string.notify_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
							}
						}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * 提示后转换到设置密码模式(1)
	 * */
	private void showMsgBackInSet(String msg) {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		builder.setMessage(msg)
				.setPositiveButton(R.string.notify_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.dismiss();
								// Switches the screen into first-time set mode 1 after the user
								// dismisses the message.
								typeTime = 1;
								showMsg_set_pwd();
							}
						}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * 提示后转换到输入密码模式(0)
	 * 
	 */
	private void showMsgBackInput(String msg) {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		builder.setMessage(msg)
				.setPositiveButton(R.string.notify_yes,
						(dialog, id) -> {
							dialog.dismiss();
							// Switches the screen into two-step entry mode 0 after the user
							// dismisses the message.
							typeTime = 0;
							showMsg_enter_pwd();
						}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * 提示密码修改成功,并且关闭页面
	 * */
	private void showMsgAndFinish(String msg) {
		AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
		builder.setMessage(msg)
				.setPositiveButton(R.string.notify_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						}).setCancelable(false);
		builder.create().show();
	}

	/**
	 * 重新设置放假密码与密码
	 * 确认 私密密码
	 */
	private void submitNewPwd(){
		// Mode 3 sends the stored real hash as the old password with type 0, and mode 4 sends the
		// stored decoy hash with type 1. Other modes send an empty old password with type 0.
		long timestamp = new Date().getTime();
		Map<String,String> map = new HashMap<>();
		String oldPwd="";
		int tag=0;
		if(typeTime == 3){
			oldPwd = this.oldPwd;
			tag = 0;
		}else if(typeTime == 4){
			oldPwd=pwdFake;
			tag = 1;
		}
		map.put("timestamp", ""+timestamp);
		map.put("oldpwd",oldPwd);//老密码
		map.put("newpwd",newPwd);//密码
		map.put("userid",mUserId);
		map.put("type",""+tag); // 0:真密码 1:虚假密码
		// The request is signed from the timestamp and user id.
		map.put("token", SignUtils.sign(timestamp+"", mUserId));
		HttpUtils.post(mContext, "XMUserPwdMod.ashx", map, new ResponseCallback() {
			@Override
			public void onResponse(String response) {
				int code;
				String des="";
				try {
					JSONObject respo = new JSONObject(response);
                    // A response without "code" counts as code 1, which is treated as success; any
                    // JSON parse failure becomes -999 and is shown as a network error.
                    code = respo.optInt("code",1);
                    try {
                        des = respo.optString("des");
                        userInfo= JSON.parseObject(respo.optString("result"),UserInfo.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}catch(Exception e){
					e.printStackTrace();
					code = -999;// 解析失败按网络错误处理
				}
				try {
					// On success only the mode's own preference key is rewritten with newPwd. The
					// dialog that finishes the screen appears only when the server sent a
					// description, so with an empty one the screen stays open.
					if(code>0){
						if(typeTime==3){
							CipherhDiskActivity.this.oldPwd= newPwd;
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString(AppConfig.localPwd,CipherhDiskActivity.this.oldPwd);
							editor.commit();
						}else if(typeTime==4){
							pwdFake = newPwd;
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString(AppConfig.localFakePwd,pwdFake);
							editor.commit();
						}
						if(!TextUtils.isEmpty(des)){
							showMsgAndFinish(des);
						}
						return;
					}else if(code==-999){

						ToastUtils.show(R.string.toast_network_error);

					}else if(!TextUtils.isEmpty(des)){
						showMsg(des);
					}
					// After a failure in mode 3 the prompt asks for the new password again and
					// oldPwd is reloaded from storage. isCheckOldPwd stays false, so the old
					// password is not asked for again.
					if(typeTime==3){
						statusText.setText(R.string.setpwd_input_new);
						// 重新输入新密码，老密码仍是保存的那个
						CipherhDiskActivity.this.oldPwd=mPreferences.getString(AppConfig.localPwd, "");
					}
                    }catch(Exception e){
                        e.printStackTrace();
                    }
				}
		});
	}
	/**
	 * 判断id,真伪密码是否正确
	 */
	private void verifyPwdUseId(final String pwd) {
		long timestamp = new Date().getTime();
		Map<String,String> map = new HashMap<>();
		map.put("timestamp", ""+timestamp);
		map.put("pwd",pwd);//密码
		// The device id is sent only as an MD5, and that MD5 together with the timestamp and
		// password hash signs the request.
		String imeiMd5 = Md5Utils.md5(OpenUdidHelper.getOpenUdid());
		map.put("imei",imeiMd5);//设备标识 md5
		map.put("userid",mUserId);
		map.put("token", SignUtils.sign(timestamp+"",imeiMd5,pwd));
		map.put("clientid","2");
		map.put("clientbrand", Build.BRAND);//手机品牌
		map.put("clientmodel", Build.MODEL);//手机型号
		map.put("os", ""+Build.VERSION.SDK_INT);//手机os
		map.put("versionid", AppUtils.getVersionName(mContext));//版本号
		// Mode -1 is sent as type 1; every other mode sends its own number.
		int tag = typeTime==-1?1:typeTime;
		map.put("type",""+tag);
		
		HttpUtils.post(mContext, "XMVailUser.ashx", map, new ResponseCallback() {
			@Override
			public void onResponse(String response) {
				int code;
				String des="";
				try {
					JSONObject respo = new JSONObject(response);
                    code = respo.optInt("code",1);
                    try {
                        des = respo.optString("des");
                        userInfo= JSON.parseObject(respo.optString("result"),UserInfo.class);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
				}catch(Exception e){
					e.printStackTrace();
					code = -999;// 解析失败按网络错误处理
				}
				try {
					if (code > 0) {// 密码正确
						// From here on, LitePal works in the database of the account the server
						// returned, which may differ from the current one.
						resetDelayhViews();
						LitePal.use(LitePalDB.fromDefault("safe_db" + userInfo.getUserID()));
						// 更新可用容量
						String token = SignUtils.sign(userInfo.getUserID(), userInfo.getAvailable()+"");
						if(!token.equals(userInfo.getAvailableToken())){
							UserInfo myuserInfo = LitePal.findFirst(UserInfo.class);
							if(myuserInfo==null){
								myuserInfo = new UserInfo();
							}
							userInfo.setAvailable(myuserInfo.getAvailable());
						}
						// Updates row id 1 and inserts the row when nothing was updated.
						if(userInfo.update(1)==0){
							userInfo.save();
						}
						// Mode 2 only registers the decoy password: it stores the hashes and the
						// decoy user id, switches back to the current account's database and
						// returns RESULT_OK.
						if (typeTime == 2) {
							pwdFake= userInfo.getWord2();
							SharedPreferences.Editor editor = mPreferences.edit();
							editor.putString(AppConfig.localPwd,oldPwd);
							editor.commit();
							editor = mPreferences.edit();
							editor.putString(AppConfig.localFakePwd,pwdFake);
							editor.commit();
							editor = mPreferences.edit();
							editor.putString(AppConfig.userIdFake,userInfo.getUserID());
							editor.commit();
							LitePal.use(LitePalDB.fromDefault("safe_db" + mUserId));// 仍在当前账号中
							setResult(RESULT_OK);
							finish();
							return;
						}

						// Compared before userId is rewritten, so it tells whether the password
						// opened a different account from the one in use.
						boolean isOldAccount = mUserId.equals(userInfo.getUserID());// 前后是否为同一个账号

						SharedPreferences.Editor editor = mPreferences.edit();
						editor.putString(AppConfig.userId,
								userInfo.getUserID());
						editor.commit();
						// isReal 1 means the password belongs to the real account; any other value
						// stores the id as the decoy account.
						if (userInfo.getIsReal()==1) {// 真密码
							userIdTrue=userInfo.getUserID();
							editor = mPreferences.edit();
							editor.putString(AppConfig.userIdTrue,userIdTrue);
							editor.commit();
						} else {// 假密码
								userIdFake = userInfo.getUserID();
							editor = mPreferences.edit();
							editor.putString(AppConfig.userIdFake, userIdFake);
							editor.commit();
						}
						oldPwd=userInfo.getWord1();
						pwdFake= userInfo.getWord2();
						editor = mPreferences.edit();
						editor.putString(AppConfig.localPwd,oldPwd);
						editor.commit();
						editor = mPreferences.edit();
						editor.putString(AppConfig.localFakePwd,pwdFake);
						editor.commit();
						// The VIP level is written only when none is set yet.
						if(mUserVip==0){
							mUserVip=userInfo.getUserVip();
							editor = mPreferences.edit();
							editor.putInt(AppConfig.userVip,mUserVip);
							editor.commit();
						}
						// From an outside launch, a different account restarts the main screen
						// with a cleared task and starts UploadService with "intent_load_pause" 2.
						// The same account only opens the main screen if it is not already
						// running.
						if (typeTime == -1) {
							if (!isOldAccount) {
								Intent intent = new Intent(mContext,
										MainTabhActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								Intent intentserver = new Intent(mContext,
										UploadService.class);
								intentserver.putExtra(
										"intent_load_pause", 2);
								AppUtils.startService(mContext, intentserver);
							} else {// 主界面已存在则不需要重新开启
								if (MainTabhActivity.getInstance() == null) {
									Intent intent = new Intent(mContext,
											MainTabhActivity.class);
									startActivity(intent);
								}
							}
							finish();
						} else if (typeTime == 1||typeTime==0) {
							finish();
							Intent intent = new Intent(mContext,
									MainTabhActivity.class);
							startActivity(intent);
							statusText.setVisibility(View.GONE);
							toolbar_tv_left
									.setVisibility(View.GONE);
							if(StartBaseActivity.getInstance()!=null){
								StartBaseActivity.getInstance().finish();
							}
							if(PhoneNumhActivity.getInstance()!=null){
								PhoneNumhActivity.getInstance().finish();
							}
						}
						// After success the screen counts as unlocked.
						typeTime = -1;
						return;
					}
					// In mode -1, server failures are dropped without any message or retry count.
					if (typeTime == -1) {
						return;
					}
					// Code -3 moves the screen to entry mode 0 and code -4 moves it to set mode 1,
					// each after its dialog is dismissed.
					if(code == -3){
						showMsgBackInput(des);
						return;
					}else if(code == -4){
						showMsgBackInSet(des);
						return;
					}else if(code==-999){
						ToastUtils.show(R.string.toast_network_error);
					}else if(!TextUtils.isEmpty(des)){
						// Only mode 1 counts server rejections toward the lockout; other modes
						// show the description in a dialog.
						if (typeTime == 1) {
							SharedPreferences.Editor editor = mPreferences.edit();
							wrongCount++;
							// Every fifth rejection raises the level by one, up to the last index,
							// stamps wrongTime and resets the count. For example, the fifth miss
							// at level 0 locks entry for 60 seconds.
							if (wrongCount == 5) {
								if (wrongDelayType == delayTypes.length - 1) {
									wrongDelayType = delayTypes.length - 1;
								} else {
									wrongDelayType = wrongDelayType + 1;
								}
								editor.putLong(AppConfig.wrongTimeKey,
										System.currentTimeMillis());
								String sysTime = AppUtils.formatDuration(delayTypes[wrongDelayType]);
								
								sysTime=mContext.getResources().getString(R.string.delay_notify, sysTime);
								ToastUtils.show(sysTime);
								wrongCount = 0;
							}else{
								ToastUtils.show(des);
							}
							editor.putInt(AppConfig.wrongCountKey, wrongCount);
							editor.putInt(AppConfig.wrongDelayTypeKey,
									wrongDelayType);
							editor.commit();
						}else{
							showMsg(des);
						}
					}
						// Mode 0 clears the first entry, so the pair is typed again, and mode 2
						// clears the decoy hash.
						if(typeTime==0){
							statusText.setText(R.string.setpwd_enter);
							oldPwd="";
						}else if(typeTime==2){
							statusText.setText(R.string.setpwd_confirm);
							pwdFake="";
						}
				}catch(Exception e){
					e.printStackTrace();
				}

			}
	});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is handled, so holding the key does not repeat
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Modes 0, 2, 3 and 4 simply close; mode -1 goes to the home screen and leaves this
			// screen in place.
			if (typeTime != -1 && typeTime != 1) {
				finish();
			} else if(typeTime==-1){
				//模拟HOME键
				Intent i = new Intent(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_HOME);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(i);
			} else if(typeTime==1){
				// In set mode 1, back closes only when the start screen still exists; otherwise it
				// calls onTerminate on the application object.
				if (StartBaseActivity.getInstance() != null) {
					finish();
				} else {
					HMyApplication.getInstance().onTerminate();
				}
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.calc_ok:
            // OK with nothing typed does nothing and keeps the empty entry.
            if (TextUtils.isEmpty(pwd)) {// 密码为空
                return;
            }
			// The lockout applies only in modes 1 and -1. A new day resets it; otherwise the saved
			// level and count are reloaded.
			if (typeTime == 1||typeTime==-1) {
				 wrongTime = mPreferences.getLong(
						AppConfig.wrongTimeKey,
						0);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if (!sdf.format(new Date(wrongTime)).equals(
						sdf.format(new Date()))){
					resetDelayhViews();
				} else {
					long cTime = System.currentTimeMillis();
					wrongDelayType = mPreferences.getInt(
							AppConfig.wrongDelayTypeKey,
							0);
					// 误操作次数
					wrongCount = mPreferences.getInt(
							AppConfig.wrongCountKey,
							0);
					// 从上次错误操作的时间到现在已经过去了多长时间（秒）
					int outTime = (int) ((cTime - wrongTime) / 1000);
					// While locked, any entry other than calcCode is rejected with the remaining
					// time, for example 600 − 125 = 475 seconds at level 2. Level 0 has a limit of
					// 0, so it never locks.
					if (outTime > 0 && outTime < delayTypes[wrongDelayType]) {
						// The day code still works during a lockout: it clears both stored hashes
						// and switches to set mode 1.
						if(pwd.equals(calcCode)){
							resetDelayhViews();
							SharedPreferences.Editor editor2 = mPreferences.edit();
							editor2.putString(AppConfig.localPwd, "");
							editor2.putString(AppConfig.localFakePwd, "");
							editor2.commit();
							typeTime = 1;
							showMsg_set_pwd();
						}else{
						ToastUtils.show(mContext.getResources()
								.getString(R.string.delay_notify,
										AppUtils.formatDuration(delayTypes[wrongDelayType] - outTime)));
						}
						pwd = "";
						textView.setText("");
						return;
					}
				}
			}
				if(typeTime==-1){
					
						// A local match on either hash unlocks offline. The real hash is checked
						// first, so it decides the account if both hashes are equal.
						if (encryptSecurity(pwd).equals(oldPwd)||encryptSecurity(pwd).equals(pwdFake)) {// 密码填写正确
							resetDelayhViews();
							String localUserId="";
							if (encryptSecurity(pwd).equals(oldPwd)) {
								localUserId = userIdTrue;
							}else if (encryptSecurity(pwd).equals(pwdFake)){
								localUserId = userIdFake;
							}
							// When no account id is stored for the matched password, the server is
							// asked with the same hash instead.
							if(TextUtils.isEmpty(localUserId)){
								//本地没有对应账号时, 重新同服务器校验
								verifyPwdUseId(encryptSecurity(pwd));
							}else{
							// 前后两次正确密码所对应的账号是否相同
							boolean isRealUserId = mUserId.equals(localUserId);
							// Switching to another local account rewrites userId, changes the
							// database and restarts the main screen with a cleared task and the
							// upload service. The same account only reopens the main screen if it
							// is missing.
							if(!isRealUserId){
								SharedPreferences.Editor editor2 = mPreferences.edit();
								editor2.putString(AppConfig.userId,localUserId);
								editor2.commit();
							}
							LitePal.use(LitePalDB.fromDefault("safe_db" + localUserId));
							if (!isRealUserId) {
								Intent intent = new Intent(mContext,
										MainTabhActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								Intent intentserver = new Intent(mContext,
										UploadService.class);
								intentserver.putExtra("intent_load_pause", 2);
								AppUtils.startService(mContext, intentserver);
							} else {
								if (MainTabhActivity.getInstance() == null) {
									Intent intent = new Intent(mContext,
											MainTabhActivity.class);
									startActivity(intent);
								}

							}
							finish();
							}
						} else {// 密码填写错误
							// A wrong entry equal to calcCode is not counted; it clears both
							// stored passwords and switches to set mode 1.
							if(pwd.equals(calcCode)){
								resetDelayhViews();
								SharedPreferences.Editor editor2 = mPreferences.edit();
								editor2.putString(AppConfig.localPwd, "");
								editor2.putString(AppConfig.localFakePwd, "");
								editor2.commit();
								typeTime = 1;
								showMsg_set_pwd();
							}else{
								// With capture enabled, a wrong entry opens the camera and takes a
								// picture on a background thread, and the entry is stored in
								// photoName for the capture record.
								if(isStartCapture){
									final String pwd = this.pwd;
									new Thread(new Runnable() {
										@Override
										public void run() {
											cameraHelper.openCamera();
											cameraHelper.takePicture();
										}
									}).start();
									photoName = pwd;
								}
								
								SharedPreferences.Editor editor = mPreferences
										.edit();
								wrongCount++;
								// Same five-miss escalation as for server rejections: each fifth
								// miss raises the level, up to the 10-hour cap, and stamps the
								// time.
								if (wrongCount == 5) {
									if (wrongDelayType == delayTypes.length - 1) {
										wrongDelayType = delayTypes.length - 1;
									} else {
										wrongDelayType = wrongDelayType + 1;
									}
									editor.putLong(AppConfig.wrongTimeKey,
											System.currentTimeMillis());
									ToastUtils.show(mContext.getResources()
											.getString(R.string.delay_notify,
													AppUtils.formatDuration(delayTypes[wrongDelayType])));
									wrongCount = 0;
								} else {
									ToastUtils.show(R.string.pwd_error);
								}
								editor.putInt(AppConfig.wrongCountKey, wrongCount);
								editor.putInt(AppConfig.wrongDelayTypeKey,
										wrongDelayType);
								editor.commit();
							}
						}
				}else if(typeTime==1){//选择首次安全密码
					// First-time set mode checks the hash directly with the server and keeps it in
					// oldPwd.
					oldPwd = encryptSecurity(pwd);
					verifyPwdUseId(oldPwd);
				}else if(typeTime==0){// 安全密码输入
					// Mode 0 takes two presses: the first stores the hash and asks again, the
					// second must match it before the server check. Any mismatch shows the error
					// dialog, and in every case isConfirm goes back to false.
					if(isConfirm){//二次确认密码
                        if(typeTime==0&&encryptSecurity(pwd).equals(oldPwd)){//匹配首次设置密码
							verifyPwdUseId(encryptSecurity(pwd));
						}else if(typeTime==2&&encryptSecurity(pwd).equals(pwdFake)){
							if(encryptSecurity(pwd).equals(oldPwd)){
                                ToastUtils.show(R.string.setpwd_repeat_tip);
								statusText.setText(R.string.setpwd_confirm);
							}else{
								verifyPwdUseId(encryptSecurity(pwd));
							}
						}else{
							showSetPwdError();
						}
					 isConfirm = false;
					 
					}else{//直接输入了一次密码确认
						oldPwd = encryptSecurity(pwd);
						statusText.setText(R.string.setpwd_confirm_again);
						isConfirm = true;
					}
				}else if(typeTime==2||typeTime==4){
					if(encryptSecurity(pwd).equals(oldPwd)){
                        ToastUtils.show(R.string.setpwd_repeat_tip);
						statusText.setText(R.string.setpwd_confirm);
					}else{
						if(typeTime==2){
							verifyPwdUseId(encryptSecurity(pwd));
						}else if(typeTime==4){
							newPwd= encryptSecurity(pwd);
							submitNewPwd();
						}
					}
				}else if(typeTime==3){//更改密码事件
					// Mode 3 moves through three states: check the old password, then take the new
					// one and set isConfirm, then confirm it. The new password must match the
					// first entry and differ from the decoy.
					if(isCheckOldPwd){//校验老密码
						if(encryptSecurity(pwd).equals(oldPwd)){
							isCheckOldPwd = false;
							statusText.setText(R.string.setpwd_input_new);
						}else{
							showMsg(mContext.getResources().getString(R.string.setpwd_old_error));
						}
					}else if(isConfirm){//新密码已经输入
						if(encryptSecurity(pwd).equals(newPwd)){
							if(encryptSecurity(pwd).equals(pwdFake)){
								showMsg(mContext.getResources().getString(R.string.setpwd_repeat_tip));
								statusText.setText(R.string.setpwd_input_new);
							}else{
								submitNewPwd();
							}
						}else{
							showSetPwdError();
						}
					 isConfirm = false;
					}else{//输入新密码
						statusText.setText(R.string.setpwd_confirm_again);
						newPwd = encryptSecurity(pwd);
						isConfirm = true;
					}
				}
				// The typed digits are cleared after every OK press, whatever the outcome.
				pwd = "";
				textView.setText("");
			break;
		case R.id.calc_del:
			// Delete removes the last digit and does nothing on an empty entry.
			if (pwd.length() > 0) {
				pwd = pwd.substring(0, pwd.length() - 1);
				textView.setText(pwd);
			}
			break;
		case R.id.calc_0:
			pwd += "0";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_1:
			pwd += "1";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_2:
			pwd += "2";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_3:
			pwd += "3";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_4:
			pwd += "4";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_5:
			pwd += "5";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_6:
			pwd += "6";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_7:
			pwd += "7";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_8:
			pwd += "8";
			textView.setText(pwd);
			onDigitAdded();
			break;
		case R.id.calc_9:
			pwd += "9";
			textView.setText(pwd);
			onDigitAdded();
			break;
		}
		// Keeps the cursor after the last character once the text has been replaced.
		textView.setSelection(textView.length());
	}
	@Override
	protected ImmersionBar createStatusBarConfig() {
		return super.createStatusBarConfig()
				.barColor(R.color.theme_color)
				.navigationBarDarkIcon(true);
	}
	/**
	 * The typed digits are MD5-hashed twice; every stored password comparison and every password
	 * sent to the server uses this hex string.
	 */
	private String encryptSecurity(String value) { //加密
	       return Md5Utils.md5(Md5Utils.md5(value));
	}
}
