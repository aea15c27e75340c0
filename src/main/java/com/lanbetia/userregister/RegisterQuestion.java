/*
 * Lists the question texts carried by the owner user in UsersManager, one line each. The button
 * then hands off to AppGlobal.goPk.
 */
package com.lanbetia.userregister;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.app.AActivity;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.UsersManager;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.ModeUserRegisterQuestion;

import java.util.ArrayList;

/**
 * 注册后的问题：列出注册应答带回的问题，下一步进入 PK 页
 */
public class RegisterQuestion extends AActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_template);
		AppGlobal.getInstance().topBannerLeft(this, "回答问题", "0");

		ArrayList<String> questions = new ArrayList<String>();
		ModeUser _user = UsersManager.getInstance().getUserOwner();
		// With no owner, or an owner without questions, the list is simply empty. The screen still
		// opens and the next button still works.
		if (_user != null && _user.getQuestions() != null) {
			for (ModeUserRegisterQuestion question : _user.getQuestions()) {
				questions.add(question.getQuestion());
			}
		}
		ListView _list = (ListView) findViewById(R.id.registerlist);
		// The adapter gets the extracted strings, not the question objects, so simple_list_item_1
		// shows one line of text per question.
		_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, questions));

		Button _next = (Button) findViewById(R.id.registerbutton);
		_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppGlobal.getInstance().goPk(RegisterQuestion.this);
			}
		});
	}
}
