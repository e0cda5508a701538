/*
 * Lets the user choose which of six launcher activities represents the app: the app's own name and
 * icon, or one of five entries that share the calc name and use different icons. loadLaunchers
 * builds the list and marks the entry whose class name matches the stored launcher_classname
 * preference. The confirm button stays disabled until a different row is picked. Confirming
 * disables the disk start activity and every launcher entry, enables only the chosen one, and
 * saves the choice and a lock type. It then shows a restart notice that cannot be cancelled and
 * finishes the activity when dismissed.
 */
package com.bridatec.album.hactivity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.AppListAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.ChangehAppInfo;
import com.bridatec.album.hutil.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangehAppnameActivity extends BasehActivityForPrivacy {
    private List<ChangehAppInfo> launchers = new ArrayList<>();
    /**
     * Index of the entry saved in preferences, or -1 when the stored class name matches no entry,
     * such as with the empty default.
     */
    private int originalIndex = -1;
    /**
     * Row currently picked; it starts equal to originalIndex.
     */
    private int selectedIndex = -1;

    private ListView listView;
    private AppListAdapter adapter;

    private void findhById() {
        toolbar_title.setText(R.string.change_appname_title);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        toolbar_tv_right.setText(R.string.change_appname_confirm);
        toolbar_tv_right.setEnabled(false);
        toolbar_tv_right.setVisibility(View.VISIBLE);

        listView = findViewById(R.id.app_list);
        adapter = new AppListAdapter(mContext, launchers);
        listView.setAdapter(adapter);
    }

    private void loadLaunchers() {
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity", getResources().getString(R.string.app_name), R.mipmap.ic_launcher));
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity1", getResources().getString(R.string.calc_name), R.mipmap.ic_calc_1));
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity2", getResources().getString(R.string.calc_name), R.mipmap.ic_calc_2));
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity3", getResources().getString(R.string.calc_name), R.mipmap.ic_calc_3));
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity4", getResources().getString(R.string.calc_name), R.mipmap.ic_calc_4));
        launchers.add(new ChangehAppInfo(getPackageName() + ".activity.LuncherActivity5", getResources().getString(R.string.calc_name), R.mipmap.ic_calc_5));

        // With the empty default no entry matches, so originalIndex stays -1 and no row is marked.
        String launcherClassName = mPreferences.getString("launcher_classname", "");
        for (int i = 0; i < launchers.size(); i++) {
            if (launchers.get(i).getActivityClassName().equals(launcherClassName)) {
                originalIndex = i;
                break;
            }
        }
        selectedIndex = originalIndex;
        adapter.setSelectedPosition(selectedIndex);
    }

    private void showRestartDialog() {
        AlertDialog.Builder builder = AppUtils.createDialogBuilder(mContext);
        builder.setMessage(R.string.change_appname_restart)
                .setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        ChangehAppnameActivity.this.finish();
                    }
                })
                .setCancelable(false);
        builder.create().show();
    }

    private void onClickListener() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
                onKeyDown(KeyEvent.KEYCODE_BACK, keyEvent);
            }
        });
        toolbar_tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every component is disabled before the chosen one is enabled, so among these
                // components only the chosen one ends up enabled, even though it was disabled a
                // moment earlier in the loop.
                AppUtils.disableComponent(mContext, new ComponentName(mContext, "com.bridatec.album.hactivity.StartForhDiskActivity"));
                for (ChangehAppInfo launcher : launchers) {
                    AppUtils.disableComponent(mContext, new ComponentName(mContext, launcher.getActivityClassName()));
                }
                // selectedIndex is a list position here: the button is enabled only after a tap on
                // a row other than originalIndex, and a tap gives that row's position.
                mPreferences.edit().putString("launcher_classname", launchers.get(selectedIndex).getActivityClassName()).commit();
                AppUtils.enableComponent(mContext, new ComponentName(mContext, launchers.get(selectedIndex).getActivityClassName()));

                // The first entry stores lock type 0 and any other entry stores 1; for example,
                // picking row 3 saves 1.
                if (selectedIndex > 0) {
                    mPreferences.edit().putInt(AppConfig.lockTypeKey, 1).commit();
                } else {
                    mPreferences.edit().putInt(AppConfig.lockTypeKey, 0).commit();
                }

                showRestartDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex = position;
                adapter.setSelectedPosition(selectedIndex);
                // Picking the saved entry again disables confirm, so confirm only applies an
                // actual change.
                if (selectedIndex == originalIndex) {
                    toolbar_tv_right.setEnabled(false);
                } else {
                    toolbar_tv_right.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_appname);

        findhById();
        onClickListener();
        loadLaunchers();
        // Records that this screen has been opened.
        mPreferences.edit().putBoolean("change_app_click", true).commit();
    }
}
