package com.lanbetia.tab5.user;

import com.app.BaseWebActivity;

/**
 * 用户中心的网页（联系客服）
 */
public class WebActivity extends BaseWebActivity {
}
