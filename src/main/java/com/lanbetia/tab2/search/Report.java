/*
 * Lets a user report another account: the screen collects checked report categories, a free-text
 * reason and a contact mobile number, and posts them with the reported account's id to the report
 * endpoint. onCreate reads that id from the launching intent and wires the views through initUI.
 * In onClick, the send button calls sendReport, and the server's response then decides between a
 * failure toast that keeps the form open and a success toast that closes the screen. The top-left
 * view closes the screen without sending.
 */
package com.lanbetia.tab2.search;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.app.AActivity;
import com.app.constants.Constants;
import com.app.main.manager.Show;
import com.app.service.push.NetUtil;
import com.app.util.net.HttpClientUtil;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeError;

import org.apache.http.Header;

public class Report extends AActivity implements View.OnClickListener {

	private TextView showAddress = null;
	private CheckBox cb1, cb2, cb3, cb4, cb5, cb6;
	ProgressDialog dialog;
	private Button send;
	private SharedPreferences sp;
	private EditText et_report_reason,et_report_mobile;
	/**
	 * Reused across sends; sendReport clears it first so choices from an earlier attempt never
	 * carry over into the next request.
	 */
	private StringBuffer sb = new StringBuffer();
	/**
	 * Id of the account being reported, taken from the launching intent's "actionid" extra and
	 * sent as the uid parameter.
	 */
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard from popping up when the window gains focus, until the user taps
		// one of the text fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.search_user_report);
		// The intent must carry extras; without them getExtras() returns null and this line throws
		// before the layout is usable.
		uid = this.getIntent().getExtras().getString("actionid");
		initUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void sendReport() {
		RequestParams params = new RequestParams();
		sb.setLength(0);
		// Each checked box adds its number plus a comma, e.g. boxes 1 and 3 give "1,3,"; with none
		// checked the type parameter is sent as an empty string.
		if (cb1.isChecked())
			sb.append("1,");
		if (cb2.isChecked())
			sb.append("2,");
		if (cb3.isChecked())
			sb.append("3,");
		if (cb4.isChecked())
			sb.append("4,");
		if (cb5.isChecked())
			sb.append("5,");
		if (cb6.isChecked())
			sb.append("6,");
		String reason = et_report_reason.getText().toString();
		String mobile_number = et_report_mobile.getText().toString();
		params.put("type", sb.toString());
		params.put("mobile", mobile_number);
		params.put("uid", uid);
		params.put("content", reason);
		HttpClientUtil.postReport(Constants.API_REPORT, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Gson gson = new Gson();
						ModeError error = gson.fromJson(responseString,
								ModeError.class);
						// A negative error code means the server rejected the report, so the
						// screen stays open for another try; any other value shows the server's
						// message as success and closes the screen.
						if (error.getError() < 0) {
							Show.showFailToast(Report.this,
									error.getError_reason());
						} else {
							Show.showSuccessToast(Report.this,
									error.getError_reason());
							finish();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// On a transport failure the form stays as entered, after a
						// network-availability check.
						NetUtil.isNetworkAvailable(Report.this);
					}
				});
	}

	private void initUI() {
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView top_center = (TextView) findViewById(R.id.top_center);
		top_center.setText("举报中心");

		cb1 = (CheckBox) findViewById(R.id.report_checkBox1);
		cb2 = (CheckBox) findViewById(R.id.report_checkBox2);
		cb3 = (CheckBox) findViewById(R.id.report_checkBox3);
		cb4 = (CheckBox) findViewById(R.id.report_checkBox4);
		cb5 = (CheckBox) findViewById(R.id.report_checkBox5);
		cb6 = (CheckBox) findViewById(R.id.report_checkBox6);
		et_report_reason = (EditText) findViewById(R.id.report_editText1);
		et_report_mobile = (EditText) findViewById(R.id.et_report_mobile);
		
		
		send = (Button) findViewById(R.id.report_send);
		
		left.setOnClickListener(this);
		send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left:
			finish();
			break;
		case R.id.report_send:
			sendReport();
			break;
		default:
			break;
		}
	}

}
