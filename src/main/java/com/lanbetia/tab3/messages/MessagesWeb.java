package com.lanbetia.tab3.messages;

import com.app.BaseWebActivity;

/**
 * 私信中的链接网页
 */
public class MessagesWeb extends BaseWebActivity {
}
