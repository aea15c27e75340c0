/*
 * Fetches another user's profile over HTTP and shows it in the views of the Activity passed to the
 * constructor. HttpGetUsers shows a progress dialog and requests the user with
 * HttpClientUtil.getOtherUser. It parses the JSON reply into a ModeUser with Gson and hands it to
 * syncData. syncData builds HTML strings whose img tags hold drawable resource ids, which
 * imageGetterDrawable resolves, sets them into TextViews, loads the avatar with the shared
 * rounded-corner options, and ends by filling the photo grid through initGuest. Every view lookup
 * goes through that Activity, so its layout must already contain these ids; decodeUriAsBitmap and
 * getRealPathFromURI also resolve content URIs through it.
 */
package com.lanbetia.tab3.messages;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.Show;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.app.widget.expansion.AutoTextView;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeAlbumPhoto;
import com.lanbetia.model.ModeUser;
import com.lanbetia.tab2.search.UserDetailPhotoAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.Timer;

import org.apache.http.Header;

public class UserDetailsManager {

    LinearLayout _menu;

    private static int sCount = 10;  

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    ScrollView _scrollview_main;
    TextView textmonologue;
    Activity main;
    

    /**
     * Builds the display options once so every image load shares them: stub, empty and error
     * drawables, memory and disk caching, EXIF orientation, RGB_565 bitmaps (2 bytes per pixel
     * instead of 4 for ARGB_8888) and corners rounded with a radius of 5.
     */
    public UserDetailsManager(Activity ucm)
    {
        this.main = ucm;
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.ic_stub) // resource or drawable
        .showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
        .showImageOnFail(R.drawable.ic_error) // resource or drawable
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new RoundedBitmapDisplayer(5))
        .build();
    }
    
    /**
     * Hands the load to the singleton ImageLoader with the shared options; the load runs
     * asynchronously and the view shows the stub drawable until it finishes.
     */
    public void setImageLoader(String src,ImageView imageView) {
    	imageLoader.displayImage(src, imageView, options);
    }

    /**
     * Escapes HTML-special characters so user text can't inject markup when the string is later
     * fed to Html.fromHtml. For example, "A<B" becomes "A&lt;B". Because of String.valueOf, a null
     * value is shown as the word "null".
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    
    /**
     * Sets the photo header and binds the album list to the grid through UserDetailPhotoAdapter,
     * using an inflater taken from the Activity.
     */
    public void initGuest(LinkedList<ModeAlbumPhoto> _list,int _count)
    {
    	TextView _text_top=(TextView)main.findViewById(R.id.usercenter_textview_visitors);
    	// The %d count sits inside a font tag, so Html.fromHtml turns it into a red span; a count
    	// of 7 shows as "（7）" in red after the label.
    	_text_top.setText(Html.fromHtml(String.format("生活照<font color='red'>（%d）</font>",_count)));

    	LayoutInflater inflater = (LayoutInflater)main.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        UserDetailPhotoAdapter _adapter = new UserDetailPhotoAdapter(_list, inflater,
                main);
        GridView listView = (GridView)main.findViewById(R.id.usercenter_gridview_guest);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            }
        });
    }

    /**
     * Reads the whole stream at full resolution; try-with-resources closes the stream on every
     * path. An IOException from opening or reading gives null, and decodeStream itself returns
     * null for data it cannot decode, so callers must handle null either way.
     */
    public Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    // The image source is a drawable resource id
    final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
    	@Override
    	public Drawable getDrawable(String source) {
    		// Integer.parseInt throws NumberFormatException for a non-numeric src, so only img
    		// tags built from R.drawable ids can be resolved here.
    		int rId = Integer.parseInt(source);
    		Drawable drawable = main.getResources().getDrawable(rId);
    		// A new drawable has empty bounds, and the image span draws within those bounds, so
    		// without this call the image would not appear; it is sized to its intrinsic width and
    		// height.
    		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
    				drawable.getIntrinsicHeight());
    		return drawable;
    	}
    };

    
    /**
     * Shows an indeterminate progress dialog, then requests the user with the given uid; both
     * callbacks close the dialog.
     */
    public void HttpGetUsers(String uid)
    {
        final MainApplication app = (MainApplication)main.getApplicationContext();
        final ProgressDialog dialog = ProgressDialog.show(main, null,"正在加载资料...", true);
        HttpClientUtil.getOtherUser(uid, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                // Dismissed before parsing, so the dialog closes even when parsing or syncData
                // throws.
                dialog.dismiss();
                try
                {
                    // Decodes the body with the platform default charset.
                    String result = new String(responseBody);
                    Gson gson = new Gson();
                    ModeUser urdata = gson.fromJson(result, ModeUser.class);
                    // A negative error field marks a server-side error: MainApplication.errorCode
                    // handles it and the views are left unchanged.
                    if(urdata.getError() < 0)
                    {
                        app.errorCode(urdata,main);
                        return;
                    }
                    syncData(urdata);
                }
                catch(JsonSyntaxException e)
                {
                    Show.showMessages(main, "服务器繁忙，请稍后重试");
                }
                catch(JsonParseException e)
                {
                    Show.showMessages(main, "服务器繁忙，请稍后重试");
                }
                catch(Exception e)
                {
                    Show.showMessages(main, "服务器繁忙，请稍后重试");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                dialog.dismiss();
                // Dismisses the dialog, then lets NetworkUtils.networkCheck report the network
                // state.
                NetworkUtils.networkCheck(main);
            }});
    }
    
    /**
     * Fills the profile views from one parsed user. User-supplied values are passed through
     * htmlText before Html.fromHtml, so a nickname like "<b>x" shows literally; only the medal and
     * icon img tags stay raw.
     */
    public void syncData(ModeUser _user)
    {
    	
    	TextView _info=(TextView)main.findViewById(R.id.usercenter_textview_info);
    	TextView _textview_money=(TextView)main.findViewById(R.id.usercenter_textview_money);
    	TextView _textview_visitors=(TextView)main.findViewById(R.id.usercenter_textview_visitors);
    	TextView _textview_nickname=(TextView)main.findViewById(R.id.usercenter_textview_nickname);
    	ImageView _imageview_avatar=(ImageView)main.findViewById(R.id.usercenter_imageview_avatar);
    	
    	ImageView _imageview_medal_credit=(ImageView)main.findViewById(R.id.usercenter_imageview_medal_credit);
    	ImageView _imageview_medal_monthly=(ImageView)main.findViewById(R.id.usercenter_imageview_medal_monthly);
    	ImageView _imageview_medal_member=(ImageView)main.findViewById(R.id.usercenter_imageview_medal_member);
    	
    	String str = "<big><b>90天</b></big>：<S>原价270元</S>现价100元送100元话费 。 <img src='" + R.drawable.__gift2 + "'/> ";
        CharSequence charSequence=Html.fromHtml(str,imageGetterDrawable,null);

        TextView _monologue=(TextView)main.findViewById(R.id.userdetail_textview_monologue);
        // Set as plain text, not HTML, so it needs no escaping.
        _monologue.setText(_user.getMonologue());
    	
        // Credit level 0 is the default; an honesty value of 1 to 5 picks the matching medal, and
        // any other value keeps level 0.
        String _images_honest="<img src='" + R.drawable._medal_credit_0 + "'/> ";
        if(_user.getHonest() == 1)
        	_images_honest="<img src='" + R.drawable._medal_credit_1 + "'/> ";
        else if(_user.getHonest() == 2)
        	_images_honest="<img src='" + R.drawable._medal_credit_2 + "'/> ";
        else if(_user.getHonest() == 3)
        	_images_honest="<img src='" + R.drawable._medal_credit_3 + "'/> ";
        else if(_user.getHonest() == 4)
        	_images_honest="<img src='" + R.drawable._medal_credit_4 + "'/> ";
        else if(_user.getHonest() == 5)
        	_images_honest="<img src='" + R.drawable._medal_credit_5 + "'/> ";
        
        // Each true flag appends its medal after the credit medal, always in this order. For
        // example, honesty 3 with monthly and vip set gives credit_3, monthly, member.
        if(_user.getMonthly())
        	_images_honest+="<img src='" + R.drawable._medal_monthly + "'/> ";
        if(_user.isVip())
        	_images_honest+="<img src='" + R.drawable._medal_member + "'/> ";
        if(_user.getDiamond_member())
        	_images_honest+="<img src='" + R.drawable._medal_diamond_member + "'/> ";
        if(_user.getCar_member())
        	_images_honest+="<img src='" + R.drawable._medal_car_member + "'/> ";
        if(_user.getidCard_auth_status())
        	_images_honest+="<img src='" + R.drawable._medal_idcard + "'/> ";
        if(_user.getMobile_auth_status())
        	_images_honest+="<img src='" + R.drawable._medal_mobile + "'/> ";

        String _htmls="";

        if(_info != null)
        {
        _htmls="<big><font color='black'>"+htmlText(_user.getNickname())+"</font></big>"+"<br></br>"+
                _images_honest+"<br></br>"
                +htmlText(_user.getAge())+"岁 |"+htmlText(_user.getHeight())+" |"+htmlText(_user.getEducation())+"<br></br>"
                +htmlText(_user.getProvince())+" "+htmlText(_user.getCity())+
                "<img src='"+R.drawable.icon_search_offline+"'/> " + "0公里"+
                "<br></br>" + "在线状态：会员可见" + "<br></br>";
        }
        // The medal and location img tags are resolved into drawables by imageGetterDrawable.
        Spanned __info = Html.fromHtml(_htmls, imageGetterDrawable, null);
        
        _info.setText(__info);

        TextView _features_a=(TextView)main.findViewById(R.id.userdetail_textview_features_aa);
    	TextView _features_b=(TextView)main.findViewById(R.id.userdetail_textview_features_bb);
    	
    	
    		  // Each value is escaped separately; because htmlText uses String.valueOf, a missing
    		  // field shows as "null".
    		  String s_features_a = "星座：<font color='black'><b>"+ htmlText(_user.getConstellation()) +"</b>"
    					+ "<br>血型：<font color='black'><b>"+ htmlText(_user.getBlood_type()) +"</b></font></br>"
    					+ "<br>婚姻状况：<font color='black'><b>"+ htmlText(_user.getMarriage()) +"</b></font></br>"
    					+ "<br>魅力部位：<font color='black'><b>"+ htmlText(_user.getCharm_position()) +"</b></font></br>"
    					+ "<br>是否有车：<font color='black'><b>"+ htmlText(_user.getCar()) +"</b></font></br>"
    					+ "<br>是否有房：<font color='black'><b>"+ htmlText(_user.getHouse()) +"</b></font></br>"
    					+ "<br>喜欢的异性类型：<font color='black'><b>"+ htmlText(_user.getLove_type()) +"</b></font></br>"
    					+ "<br>是否愿意婚后与父母同住：<font color='black'><b>"+ htmlText(_user.getWill_parent()) +"</b></font></br>"
    					+ "<br>是否接受异地恋：<font color='black'><b>"+ htmlText(_user.getWill_long_distance()) +"</b></font></br>"
    					+ "<br>能否接受婚前性行为：<font color='black'><b>"+ htmlText(_user.getWill_premarital_sex()) +"</b></font></br>"
    					+ "<br>兴趣爱好：<font color='black'><b>"+ htmlText(_user.getInterests()) +"</b></font></br>";
    	   
    		  Spanned __a = Html.fromHtml(s_features_a, imageGetterDrawable, null);
    		  _features_a.setText(__a);
    	    
    	   
    	    String s_features_b = "体重：<font color='black'><b>"+ htmlText(_user.getWeight()) +"</b></font>" 
    				+ "<br>职业：<font color='black'><b>"+ htmlText(_user.getOccupation()) +"</b></font></br>"
     	   +"<br>想要小孩：<font color='black'><b>"+ htmlText(_user.getWill_child()) +"</b></font></br>"
     	   +"<br>个性特征：<font color='black'><b>"+ htmlText(_user.getPersonalities()) +"</b></font></br>";
     
		  Spanned __b = Html.fromHtml(s_features_b,imageGetterDrawable, null);
		  _features_b.setText(__b);
 
        	   TextView _requirement_a=(TextView)main.findViewById(R.id.userdetail_textview_requment_aa);
        	   TextView _requirement_b=(TextView)main.findViewById(R.id.userdetail_textview_requment_bb);
        	   
        	   // The height bounds are joined with a dash, so 160 and 175 show as "160-175".
        	   String s_requirement_a = "居住地：" + htmlText(_user.getRe_province()) +
        			   "<br>身高：" + htmlText(_user.getRe_min_height())+"-"+htmlText(_user.getRe_max_height()) +
        			   "</br><br>收入：" + htmlText(_user.getIncome()) + "</br>";
        	 
   		  Spanned __ra = Html.fromHtml(s_requirement_a,imageGetterDrawable, null);
		  _requirement_a.setText(__ra);
        	   
                String s_requirement_b = "年龄范围：" + htmlText(_user.getRe_min_age()) + "-"+htmlText(_user.getRe_max_age()) +
                		"<br>最低学历：" + htmlText(_user.getRe_education());
            	 
       		  Spanned __rb = Html.fromHtml(s_requirement_b,imageGetterDrawable, null);
    		  _requirement_b.setText(__rb);
        	   
		// The avatar loads only when both the view and the URL exist; otherwise the view keeps
		// whatever it already shows.
		if(_imageview_avatar!= null && _user.getAvatar() != null)
		{
    		setImageLoader(_user.getAvatar(),_imageview_avatar);
		}

        // %d accepts only integral values, so getMoney must return an integral type or
        // String.format throws IllegalFormatConversionException.
        String _money = String.format("我的财富：%d 红豆",_user.getMoney());
        String _nickname = String.format("昵称：%s",_user.getNickname());
		// These two views are set only when the current layout contains them.
		if(_textview_money != null)
			_textview_money.setText(_money);
		if(_textview_nickname != null)
			_textview_nickname.setText(_nickname);

        // Runs last, filling the photo grid from the same user's album list and album total.
        initGuest(_user.getAlbums(),_user.getTotal_albums());
    }
    
    /**
     * Returns the DATA column of the first row for the URI. getColumnIndexOrThrow throws
     * IllegalArgumentException if the provider has no such column, and managedQuery leaves the
     * cursor's lifecycle to the Activity, so it is not closed here.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = main.managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    Timer timer;
    boolean _menuVisibility=true;
    private AutoTextView _topbanner_ad;
}
