/*
 * Builds a form of EditTexts for the owner's profile fields. Which fields appear depends on the
 * update type that UsersManager holds: all of them, only those still blank, or only those named in
 * the params. OK copies every shown box back into the owner, sends it with updateUser, and goes
 * back with the opening action id. getField and setField map field names to the owner's getters
 * and setters, and edits ties each shown name to its box.
 */
package com.lanbetia.tab5.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUpdateActions;
import com.lanbetia.model.ModeUser;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 资料完善：按 ModeUpdateActions 选出的资料项（全部、空白项或 params 指定项）编辑并保存
 */
public class UserCenterUpdateNew extends AActivity {

	// 可编辑的资料项：字段名、名称
	static final String[][] FIELDS = { { "nickname", "昵称" }, { "monologue", "内心独白" }, { "height", "身高" },
			{ "education", "学历" }, { "occupation", "职业" }, { "qq", "QQ" } };

	/**
	 * The owner object from UsersManager, edited in place so that updateUser sends the changed
	 * values.
	 */
	ModeUser _user;
	String actionid;
	/**
	 * A linked map, so boxes are written back in FIELDS order. It holds only the shown fields, so
	 * hidden fields keep their current values.
	 */
	Map<String, EditText> edits = new LinkedHashMap<String, EditText>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_update_new);
		if (getIntent().getExtras() != null)
			actionid = getIntent().getExtras().getString("actionid");
		AppGlobal.getInstance().topBannerLeft(this, "完善资料", actionid);
		_user = UsersManager.getInstance().getUserOwner();

		ModeUpdateActions actions = UsersManager.getInstance().getUpdateActions();
		LinearLayout parent = (LinearLayout) findViewById(R.id.linear_usernew_parent);
		for (String[] field : FIELDS) {
			String value = getField(field[0]);
			// Any type other than BLANK or CUSTOM shows every field. With CUSTOM and params
			// "nickname,qq" only those two boxes appear. Names must match exactly, so "nickname,
			// qq" would drop qq because of the space.
			boolean show = true;
			if (actions.getUpdateType() == ModeUpdateActions.UpdateType.BLANK)
				show = TextUtils.isEmpty(value);
			else if (actions.getUpdateType() == ModeUpdateActions.UpdateType.CUSTOM)
				show = Arrays.asList(actions.getParams().split(",")).contains(field[0]);
			if (show) {
				EditText edit = new EditText(this);
				// The label is the hint, so it shows only while the box is empty.
				edit.setHint(field[1]);
				edit.setText(value);
				parent.addView(edit);
				edits.put(field[0], edit);
			}
		}

		Button ok = (Button) findViewById(R.id.usercenter_update_button_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				for (Map.Entry<String, EditText> edit : edits.entrySet())
					setField(edit.getKey(), edit.getValue().getText().toString());
				UsersManager.getInstance().updateUser(UserCenterUpdateNew.this);
				AppGlobal.getInstance().transferBack(UserCenterUpdateNew.this, actionid);
			}
		});
	}

	private String getField(String name) {
		if (name.equals("nickname"))
			return _user.getNickname();
		if (name.equals("monologue"))
			return _user.getMonologue();
		if (name.equals("height"))
			return _user.getHeight();
		if (name.equals("education"))
			return _user.getEducation();
		if (name.equals("occupation"))
			return _user.getOccupation();
		// Any name not matched above reads qq. getField is called here only with names from
		// FIELDS.
		return _user.getQq();
	}

	private void setField(String name, String value) {
		if (name.equals("nickname"))
			_user.setNickname(value);
		else if (name.equals("monologue"))
			_user.setMonologue(value);
		else if (name.equals("height"))
			_user.setHeight(value);
		else if (name.equals("education"))
			_user.setEducation(value);
		else if (name.equals("occupation"))
			_user.setOccupation(value);
		else
			_user.setQq(value);
	}
}
