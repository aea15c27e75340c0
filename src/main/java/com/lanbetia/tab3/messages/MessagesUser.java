/*
 * Runs a chat screen with one other user. It loads the conversation into a pull-to-refresh list,
 * sends typed text through MessagesUserManager, and decides whether the owner may write from the
 * chatter's uid, the owner's monthly, sex and money fields, and per-owner flags kept in
 * MainApplication. onCreate wires the views, onResume reloads the list, and results from the
 * nickname, avatar, payment and camera screens return through onActivityResult, which mostly
 * re-runs checkRight. The chance flag key adds Util.getShortTime() after the owner uid, so each
 * distinct value of that string tracks its own chance.
 */
package com.lanbetia.tab3.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.AActivity;
import com.app.MainApplication;
import com.app.camera.CameraManager;
import com.app.camera.OnUploadComplete;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.AppManager;
import com.app.main.manager.Logg;
import com.app.main.manager.SearchManager;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.app.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeMessageUser;
import com.lanbetia.model.ModeProductOrders;
import com.lanbetia.model.ModeUploadResult;
import com.lanbetia.model.ModeUser;
import com.lanbetia.model.UserMessagesStatus;
import com.lanbetia.products.PaymentWeb;
import com.lanbetia.tab5.user.UpdateAvatar;
import com.lanbetia.tab5.user.UpdateNickName;

import java.io.ByteArrayOutputStream;
import java.util.Timer;

public class MessagesUser extends AActivity{

	ScrollView _scrollview_main;
	public static Context mainContext;
	/**
	 * Assigned only in onCreate, so getInstance returns the most recently created screen, or null
	 * before the first one.
	 */
	private static MessagesUser instance=null;
	public static ImageView _imageview_avatar=null;
	PullToRefreshListView mPullRefreshListView;
	MessagesUserNewItemAdapter _adapter;
	
	/**
	 * Precondition: _chatter must already be set by onCreate or set_chatter, because the uid is
	 * read from it directly.
	 */
	public String getChatterUid(){
		return _chatter.getUid();
	}
	/**
	 * Set from outside through setCan_message and read only in userRightImmediately, where it
	 * grants writing only together with a used chance flag.
	 */
	private boolean can_message;
	
	public void setCan_message(boolean can_message) {
		this.can_message=can_message;
	}
	/**
	 * Per-instance guard so the free-chance message appears at most once per screen, although
	 * newUserRight can run on every checkRight.
	 */
	private boolean luckyTips = false;
	public static synchronized MessagesUser getInstance() {
		return instance;
	}
	public enum UploadType
	{
	    AVATAR,
	    PHOTOS
	}
	MessagesUserManager manager;
	boolean _menuVisibility = true;
	LinearLayout linear_warning;
	TextView txt_warn;
	String uid;
	UploadType uploadType;
	private ModeMessageUser _chatter;
	private ModeUser _owner;
	private Button _reply;
	int _index=0;
	boolean isShown = false;
    TextView textmonologue;
    Timer timer;
    public CameraManager cameraManager; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.messages_user);
		linear_warning=(LinearLayout) findViewById(R.id.linear_warning);
		txt_warn = (TextView) findViewById(R.id.tv_warn_txt);
		instance = this;
		cameraManager = new CameraManager(this);
		manager = new MessagesUserManager(this);
		// With no chatter in UsersManager there is no conversation to show, so the screen closes
		// before any views or listeners are wired.
		_chatter = UsersManager.getInstance().getUserChatter();
		if (_chatter==null)
		{
			finish();
		}
		else
		{
			set_owner(UsersManager.getInstance().getUserOwner());
			// Cached here and re-read when the avatar or nickname screens return with request
			// codes 105 or 103.
			_avatarPath = UsersManager.getInstance().getAvatar();
			init();
			Logg.i("", "删除顶部的私信"+_chatter.getUid());
			AppManager.getAppManager().addActivity(this);
			String nickname = _chatter.getNickname();
			topBanner(nickname);
			initList();
		}
	}

	
	
	/**
	 * Sets the title, makes the left button close the screen with RESULT_OK and action "0", and
	 * hides the right button while still wiring it to reload the list.
	 */
	public void topBanner(String title){
		TextView left = (TextView) findViewById(R.id.top_left);
		TextView right = (TextView) findViewById(R.id.top_right);
		center = (TextView) findViewById(R.id.top_center);
		if(center!=null)center.setText(title);
		if(left!=null){
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(R.drawable.__close);
		}
		if(right!=null){
			right.setVisibility(View.GONE);
			right.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_adapter.init();
					refresh();
				}
			});
		}
		
		
		if(left!=null){
			left.setVisibility(View.VISIBLE);
			left.setBackgroundResource(R.drawable.__close);
		}
		
		left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK,new Intent().setAction("0"));
				finish();
			}
		});
	}
	
	private TextView center;

	// 取消进度条
	public void setProgressBarHide() {
		final ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null)
			progressBar1.setVisibility(View.GONE);
	}

	// 显示进度条
	public void setProgressBarShow() {
		final ProgressBar progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		if (progressBar1 != null)
			progressBar1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The list shows a chat page supplied by MessagesUserNewItemAdapter, which fetches its own
	 * messages when refresh calls getChatMessages.
	 */
	private void initList(){
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				new GetDataTask().execute();
			}
		});

		ListView actualListView = mPullRefreshListView.getRefreshableView();
		// Pulling down resets the adapter and reloads from scratch; pulling up only runs
		// GetDataTask, which ends the refresh animation without loading anything new.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {				
				_adapter.init();
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
				new GetDataTask().execute();
			}
		});
		_adapter = new MessagesUserNewItemAdapter(this);
		mPullRefreshListView.setAdapter(_adapter); 
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		// BOTH enables the two gestures handled by the OnRefreshListener2 above.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH); 
	}
	
	public void initUI(){
		Button next= (Button) findViewById(R.id.search_userdetail_button_next);
		if(next!=null){next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int _index = SearchManager.getInstance().getListItemsIndex();
				SearchManager.getInstance().setListItemsIndex(_index+1);
				UsersManager.getInstance().transfer(null, MessagesUser.this);
			}
		});
		}
	}
	
	/**
	 * Reads and clears the input box, rejects empty text with a dialog, and otherwise passes the
	 * text to manager.__chatUpdate.
	 */
	public void Send(){
		if(manager!=null) {
			EditText send = (EditText)findViewById(R.id.messages_user_edittext_messagesbox);
			String _message = send.getText().toString();
			send.setText("");
			if(_message==null||_message.length()<1){
			  Show.showDialog(MessagesUser.this,"内容不能为空");
			}else{			
				
				String _ownerUid = get_owner().getUid();
				
				// The first send for the current getShortTime key marks the owner's chance as
				// used, so a second send under the same key skips this block.
				boolean _achance = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_achance_used"+Util.getShortTime());
				if (!_achance)
		        {
		        	UserMessagesStatus status = new UserMessagesStatus();
		        	status.setUid(_ownerUid);			        	
		        	status.setStatus(_ownerUid+"_achance_used"+Util.getShortTime());			        	
		        	MainApplication.getInstance().setMessagesStatus(status);			        	
		        	// Owners who fail isMonthly get a sent notice, and the screen closes after
		        	// 3000 ms, leaving them a single message per key.
		        	boolean _monthly = isMonthly();
		        	if (!_monthly)
		        	{
		        		Runnable r_map = new Runnable()  
		    			  {  
		    			    public void run()   
		    			    {  
		    			     finish(); //关闭窗口
		    			    }  
		    			  };  
		    			  Handler h_map = new Handler();  
		    			  h_map.postDelayed(r_map, 3000);
		    			  Show.showMessages(this, "消息已送达!",true );
		        	}
		        }				
				
				// This runs in every non-empty case; the delayed finish does not stop the message
				// from being sent.
				manager.__chatUpdate(_message);
			}
		}
	}
	
	private void init() {
		Button send = (Button)findViewById(R.id.messages_user_send);
		send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Send();
			}
		});
		// The reply button hides itself once pressed, so the rights check and any redirects it
		// starts happen only once per tap.
		_reply = (Button) findViewById(R.id.messages_user_button_reply);
		if (_reply!=null)
		{
			_reply.setOnClickListener(new View.OnClickListener()  
			{
				
				public void onClick(View v) {
					_replyRight();
					_reply.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Clears the adapter's messages before fetching so the reloaded list does not repeat them.
	 */
	private void refresh() {
		if (null != _adapter) {
			_adapter.clearMessage();
			_adapter.getChatMessages();
		}
	}	
	@Override
	public void onResume() {
		super.onResume();
		// Also performs the first load, since onCreate builds the adapter but never calls refresh.
		refresh();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK returns are handled; a cancelled child screen changes nothing here.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// Back from UpdateAvatar: re-read the avatar, redraw the rows, then recompute the
			// write rights.
			case 105:	
				_avatarPath=UsersManager.getInstance().getAvatar();
				_adapter.notifyDataSetChanged();
				checkRight();
				break;
			// Back from UpdateNickName: if no avatar is recorded or present yet, the avatar screen
			// is opened next, chaining nickname then avatar before the rights check.
			case 103:	
				_avatarPath=UsersManager.getInstance().getAvatar();
				_adapter.notifyDataSetChanged();
				String _ownerUid = get_owner().getUid();
				boolean _avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_avatar");
				if (UsersManager.getInstance().hasAvatar())
		        	_avatar = true;
				if (!_avatar)
					AppGlobal.getInstance().transfer2(this, UpdateAvatar.class, 105);
				checkRight();
				break;
			case 1001:
				checkRight();
				break;
			case 99999:
				checkRight();
				break;
			// Codes 999 and 1000 hand gallery and camera results to CameraManager; the crop result
			// then arrives as code 100.
			case 999:
				cameraManager.selectPicResult(data);
				break;
			case 1000:
				cameraManager.takePhotoResult();
				break;
			// An empty crop closes the screen; otherwise the bitmap is JPEG-compressed at quality
			// 85 and uploaded as the avatar.
			case 100:
				Bitmap bitmap = cameraManager.cropResult(data);
				if (bitmap==null)
				{
					finish();
				}
				else
				{
					final ByteArrayOutputStream out = new ByteArrayOutputStream();  
					bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
					byte[] myByteArray = out.toByteArray(); 
					cameraManager.uploadAvatar(myByteArray,null, new OnUploadComplete(){
						public void onComplete(ModeUploadResult result){
							// The upload callback shows the result's error reason in a dialog,
							// with no separate success path.
							Show.showDialog(MessagesUser.this,result.getError_reason());						
						}
					});
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
	public void checkRight()
	{
		userRightImmediately();
	}
	String _avatarPath=null;
	/**
	 * Returns without changes until both chatter and owner are known. Example: an owner who is not
	 * monthly, has sex 1, has money 15 and has can_message false fails every test below and goes
	 * to newUserRight; the same owner with money 20 gets rightMonthly.
	 */
	void userRightImmediately(){
		if (_chatter==null||get_owner()==null) return;
			String _chatterUid = _chatter.getUid();			
			String _ownerUid = get_owner().getUid();
			// Chatter uid "0" gets the read-only view: rightMaster hides the input form.
			if (_chatterUid.equals("0"))
			{
				rightMaster();
				return;
			}
			else
			{
				boolean _achance = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_achance_used"+Util.getShortTime());
				if (get_owner().getMonthly()||(get_owner().getSex()==0)||(get_owner().getMoney()>=20)||(can_message&&_achance))
		        {
					rightMonthly();
					return;
		        }
		        else
		        {
		        	// Owners who fail every test above fall through to the new-user rules.
		        	if (get_owner().getMonthly()==null||!get_owner().getMonthly())
		        	{
		        		newUserRight();
		        		return;
		        	}
		        }
		}		
	}	
	
	
	/**
	 * Requires a nickname first, then an avatar, opening the matching screen with request code 103
	 * or 105. Only once both exist does it grant rights or send the owner to payment.
	 */
	public void _replyRight(){
		String _ownerUid = get_owner().getUid();
		boolean _avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_avatar");
		boolean _nickname = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_nickname");
		
		// Data held in UsersManager overrides the stored flags, so users who already have an
		// avatar or nickname are not sent to edit them.
		if (UsersManager.getInstance().hasAvatar())
        	_avatar = true;
        if (UsersManager.getInstance().hasNickName())
        	_nickname = true;
        if (!_nickname)
        {
        	AppGlobal.getInstance().jump(this , 103 ,UpdateNickName.class);
        }
        else if (!_avatar)
        {
			AppGlobal.getInstance().jump(this ,105, UpdateAvatar.class);
        }
        else 
        {
        	// Only monthly owners or owners with sex 0 reach rightMonthly here; money is not
        	// checked on this path.
        	if (get_owner().getMonthly()||(get_owner().getSex()==0))
        		rightMonthly();
        	else
        	{
        		// Other owners open PaymentWeb, whose page URL joins Constants.REPLAY_MSG with the
        		// session id and which receives actionid "999" in the intent. It starts with
        		// request code 55.
        		final ModeProductOrders productsOrder = new ModeProductOrders();
        		productsOrder.setWeb_url(Constants.REPLAY_MSG + UsersManager
        				.getInstance().getSid());
        		productsOrder.setTitle("特权服务");
        		AppGlobal.getInstance().set_product_order(productsOrder);
        		Intent intent = new Intent();
        		intent.setClass(this, PaymentWeb.class);
        		Bundle bundle = new Bundle();
        		bundle.putString("actionid", "999");
        		intent.putExtras(bundle);
        		startActivityForResult(intent, 55);
        	}
		}
	}
	/**
	 * Hides the input form and removes the adapter's reply tip, leaving the conversation
	 * read-only.
	 */
	private void rightMaster(){
		LinearLayout _formPannel = (LinearLayout)findViewById(R.id.messages_user_formpannel);
		if (_formPannel!=null)
			_formPannel.setVisibility(View.GONE);
		_adapter.removeTipReplay();
	}
	/**
	 * Shows the input form. The adapter's tip stays removed once the owner's tip-close flag is
	 * stored.
	 */
	private void rightMonthly()
	{
		LinearLayout _formPannel = (LinearLayout)findViewById(R.id.messages_user_formpannel);
        String _ownerUid = get_owner().getUid();
        boolean _tipclose = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_tip_close");			        
        if (_formPannel!=null)
			_formPannel.setVisibility(View.VISIBLE);			
        if (_tipclose)
        	_adapter.removeTipReplay();
        else
        	_adapter.showTip();
	}
	/**
	 * The avatar and nickname flags are read without the short-time suffix, the chance flag with it.
	 */
	private void newUserRight(){
		// Three outcomes: with no avatar or nickname flag, or with the chance already used, the
		// reply prompt shows and the form hides. Otherwise the free-chance notice is shown and the
		// form opens.
		String _ownerUid = get_owner().getUid();
        LinearLayout _formPannel = (LinearLayout)findViewById(R.id.messages_user_formpannel);
        boolean _avatar = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_avatar");
        boolean _nickname = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_nickname");
        boolean _tipclose = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_update_tip_close");
        boolean _achance = MainApplication.getInstance().getMessagesStatus(_ownerUid+"_achance_used"+Util.getShortTime());
        // Either flag alone is enough to move past this branch.
        if (!_avatar&&!_nickname)
        {
        	_adapter.showReplay();
        	_formPannel.setVisibility(View.GONE);
        	
        }
        else
        {			        	
        	if (_tipclose)
            	_adapter.removeTipReplay();
            else
            	_adapter.showTip();
            if (_achance)
            {
            	_adapter.showReplay();
            	_formPannel.setVisibility(View.GONE);
            }
            else
            {     
            	if (!luckyTips)
            	{
            		luckyTips=true;
            		Show.showMessages(this, "恭喜您，获得一次免费写信的机会！");
            	}
            	_adapter.removeReplay();
	        	_formPannel.setVisibility(View.VISIBLE);			  			        	
            }
	        	
        }
        	
	}
	/**
	 * Decides whether Send may leave the screen open: true when the owner is monthly, has sex 0 or
	 * has any money. Example: not monthly, sex 1, money 5 gives true, although
	 * userRightImmediately would need money of at least 20.
	 */
	public boolean isMonthly(){
		boolean result=false;
		if (get_owner().getMonthly()||(get_owner().getSex()==0)||(get_owner().getMoney()>0))
        	result= true;
        else
        {
        	if (get_owner().getMonthly()==null||!get_owner().getMonthly())
        	{   		
        		result= false;
        	}
        	else
        	{
        		if (get_owner().getMoney()>0)        		
        			result= true;
        		else
        			result= false;
        	}
        	
        }		
        return result;
	}
	public ModeMessageUser get_chatter() {
		return _chatter;
	}
	public void set_chatter(ModeMessageUser _chatter) {
		this._chatter = _chatter;
	}
	public ModeUser get_owner() {
		return _owner;
	}
	public void set_owner(ModeUser _owner) {
		this._owner = _owner;
	}
	/**
	 * Does no loading: it sleeps 2 ms in the background, then ends the pull animation and shows an
	 * "updated" toast.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(MessagesUser.this ,"已更新数据!",true);
			
			super.onPostExecute(result);
		}
	}
	/**
	 * Same shape as GetDataTask, but it sleeps 5 ms and toasts that there is no more data.
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			mPullRefreshListView.onRefreshComplete();
			Show.ToastMakeText(MessagesUser.this ,"没有数据了!",true);
			
			super.onPostExecute(result);
		}
	}
	public void showWarning(String txt) {
		// Null or empty text is ignored, so an earlier warning is neither blanked nor shown empty.
		if (txt_warn != null&&!TextUtils.isEmpty(txt)) {
			txt_warn.setText(txt);
			linear_warning.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Hides the warning bar that showWarning opened; the View argument is unused.
	 */
	public void closeTip(View view) {
		if (linear_warning != null)
			linear_warning.setVisibility(View.GONE);
	}
}
