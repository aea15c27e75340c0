/*
 * Supplies BaseWebActivity with the customer-service page: a fixed title, and the service web
 * address with the session id appended, passed through Constants.FixIP.
 */
package com.lanbetia.tab5.user;

import com.app.BaseWebActivity;
import com.app.constants.Constants;
import com.app.main.manager.UsersManager;
import com.lanbetia.model.ModeWebParam;

/**
 * 用户中心的网页（联系客服）
 */
public class WebActivity extends BaseWebActivity {

	@Override
	protected ModeWebParam getWeb() {
		ModeWebParam _web = new ModeWebParam();
		_web.setTitle("联系客服");
		_web.setUrl(Constants.FixIP(Constants.API_SERVICE_WEB + UsersManager.getInstance().getSid()));
		return _web;
	}
}
