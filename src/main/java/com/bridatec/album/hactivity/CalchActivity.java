package com.bridatec.album.hactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatec.album.R;
import com.bridatec.album.adapter.RecordListAdapter;
import com.bridatec.album.happlication.AppConfig;
import com.bridatec.album.hdata.RecordInfo;
import com.bridatec.album.hutil.AppUtils;

/**
 * The calculator disguise of the lock screen (lock type 1).
 * 普通计算器; 只输入数字(没有运算符)时按"=", 与CipherhDiskActivity的解锁相同地校验密码
 */
public class CalchActivity extends CipherhDiskActivity {

	private TextView processText;// 算式
	private TextView resultText;// 当前输入的数或结果
	private RecordListAdapter recordAdapter;
	private String process = "";
	private double value;// 已算出的值
	private char operator;// 待计算的运算符, 0为无
	private String lastResult = "";// 上次"="的结果

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(R.layout.activity_calculator);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		processText = findViewById(R.id.pwd_view);
		resultText = findViewById(R.id.textView);
		processText.setText("");
		recordAdapter = new RecordListAdapter(mContext, null);
		((ListView) findViewById(R.id.calc_history)).setAdapter(recordAdapter);
		if (!mPreferences.getBoolean(AppConfig.calcFirstKey, false)) {// 首次使用计算器时提示
			mPreferences.edit().putBoolean(AppConfig.calcFirstKey, true).commit();
			AppUtils.createDialogBuilder(mContext).setMessage(R.string.calc_first_tip)
					.setPositiveButton(R.string.notify_yes, null).show();
		}
	}

	@Override
	protected void onDigitAdded() {
		if (operator == 0 && !lastResult.isEmpty()) {// 结果之后开始新的计算
			lastResult = "";
			processText.setText("");
		}
	}

	@Override
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.calc_add:
		case R.id.calc_sub:
		case R.id.calc_mul:
		case R.id.calc_div:
			char op = ((TextView) view).getText().charAt(0);
			if (!pwd.isEmpty()) {
				double v = Double.parseDouble(pwd);
				value = operator == 0 ? v : calc(value, operator, v);
				process += pwd;
			} else if (operator != 0) {// 替换运算符
				process = process.substring(0, process.length() - 1);
			} else if (!lastResult.isEmpty()) {// 以上次结果继续计算
				value = Double.parseDouble(lastResult);
				process = lastResult;
			} else {
				return;
			}
			operator = op;
			process += op;
			pwd = "";
			lastResult = "";
			processText.setText(process);
			resultText.setText("");
			break;
		case R.id.calc_ok:
			if (operator == 0) {// 只有数字: 作为密码校验
				super.doClick(view);
				return;
			}
			if (pwd.isEmpty()) {
				return;
			}
			String result = String.valueOf(calc(value, operator, Double.parseDouble(pwd)));
			RecordInfo record = new RecordInfo(mContext, process + pwd, result);
			recordAdapter.getItems().add(record);
			recordAdapter.notifyDataSetChanged();
			processText.setText(recordAdapter.formatRecord(record));
			resultText.setText(record.getCalcResult() + record.getCalcResultSuffix());
			lastResult = record.getCalcResult();
			process = "";
			operator = 0;
			pwd = "";
			break;
		case R.id.calc_dot:
			if (!pwd.contains(".")) {
				pwd += pwd.isEmpty() ? "0." : ".";
				onDigitAdded();
				resultText.setText(pwd);
			}
			break;
		case R.id.calc_clear:
			pwd = "";
			process = "";
			operator = 0;
			lastResult = "";
			processText.setText("");
			resultText.setText("");
			break;
		default:// 数字与删除
			super.doClick(view);
		}
	}

	private static double calc(double a, char op, double b) {
		switch (op) {
		case '+':
			return a + b;
		case '−':
			return a - b;
		case '×':
			return a * b;
		default:
			return a / b;
		}
	}
}
