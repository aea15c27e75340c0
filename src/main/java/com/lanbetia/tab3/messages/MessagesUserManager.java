/*
 * Helper owned by a MessagesUser screen that reaches that screen's resources, views and chatter
 * through main. __chatUpdate posts a message and, on success, asks main's adapter to reload the
 * whole conversation. ItemAdapter renders ModeSearchItem rows as HTML built from escaped fields,
 * with an inline drawable that imageGetterDrawable resolves. gray returns a desaturated copy of a
 * drawable resource.
 */
package com.lanbetia.tab3.messages;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.MainApplication;
import com.app.main.manager.UsersManager;
import com.app.util.net.HttpClientUtil;
import com.app.util.net.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.main.R;
import com.lanbetia.model.ModeMessagesUser;
import com.lanbetia.model.ModeMessagesUserDialogue;
import com.lanbetia.model.ModeSearchItem;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;

public class MessagesUserManager {
	/**
	 * Set once in the constructor, and used by every inner class and callback for resources,
	 * inflation and error handling.
	 */
	MessagesUser main;
	/**
	 * The img src must be a decimal resource id, because parseInt throws NumberFormatException on
	 * anything else. Bounds are set to the intrinsic size, because Html draws an image with unset
	 * bounds at zero size.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter() {
	    @Override
	    public Drawable getDrawable(String source) {
	        // ItemAdapter's HTML writes R.drawable._search_item_img into src as a decimal int, so
	        // it parses straight back to the same id.
	        int rId = Integer.parseInt(source);

	        Drawable drawable = main.getResources().getDrawable(rId);
	        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	        return drawable;
	    }
	};
	public MessagesUserManager(MessagesUser main){
		this.main=main;
	}
	
	/**
	 * Posts the text together with the chatter's uid. A failure triggers a network check. A
	 * negative error in the reply goes to app.errorCode. Malformed JSON, and any exception while
	 * building the request, are dropped with no message.
	 */
	public void __chatUpdate(String chat){
		try {
			
			// The application context must be a MainApplication. Otherwise the ClassCastException
			// is caught by the outer catch and nothing is sent.
			MainApplication app = (MainApplication) main.getApplicationContext();
			RequestParams params = new RequestParams();
			// get_chatter() must be non-null, or the request is never built.
			String uid = main.get_chatter().getUid();
			params.put("content", chat);
			params.put("uid", uid);
			HttpClientUtil.chat(params, new AsyncHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable error) {
					NetworkUtils.networkCheck(main);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// new String(byte[]) decodes the body with the platform default charset.
					String result = new String(responseBody);
					Gson gson = new Gson();
					ModeMessagesUser msr;
					try {
						msr = gson.fromJson(result, ModeMessagesUser.class);
						if (msr.getError() < 0) {
							app.errorCode(msr, main);
							return;
						}
						// The sent message shows up through a full reload from the server, not by
						// adding a local copy.
						main._adapter.getChatMessages();
					} catch (JsonSyntaxException e) {
					} catch (JsonParseException e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	
	public ModeMessagesUserDialogue getSearchItem() {
		return null;

	}
	public void MessageManager(){
	}
	/**
	 * getItem returns the position, not the ModeSearchItem.
	 */
	public class ItemAdapter extends BaseAdapter {
		 protected ImageLoader  imageLoader = ImageLoader.getInstance();
		private LinkedList<ModeSearchItem> _searchItems = new LinkedList<ModeSearchItem>();
		private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

		/**
		 * This keeps the caller's list itself, so later changes to that list show up in the
		 * adapter.
		 */
		public void syncData(LinkedList<ModeSearchItem> _searchItems) {
			this._searchItems = _searchItems;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return _searchItems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A row is inflated once and its child views are cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				view = main.getLayoutInflater().inflate(R.layout.messages_item, parent, false);
				holder = new ViewHolder();
				holder.text = (TextView) view.findViewById(R.id.search_textview_info);
				holder.image = (ImageView) view.findViewById(R.id.image);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			ModeSearchItem _item = _searchItems.get(position);
			// A null entry leaves a recycled view showing whatever it last held.
			if (null != _item) {
				// Every field goes through htmlText, so "A&B" shows as A&B and a null field shows
				// as the text "null".
				String _htmls = "<big><font color='black'>" + htmlText(_item.getNickname()) + "</font></big><br></br>" + "<br></br>" + htmlText(_item.getAge())
						+ "岁|" + htmlText(_item.getHeight()) + "|"
						+ htmlText(_item.getIncome()) + "<br></br>" + htmlText(_item.getPersonalities()) + "<br></br>"
						+ htmlText(_item.getTotal_albums()) + " 张<img src='" + R.drawable._search_item_img + "'/> <br></br>" + "";
				// The img tag's src is resolved by imageGetterDrawable, and no tag handler is
				// passed.
				Spanned sp = Html.fromHtml(_htmls, MessagesUserManager.this.imageGetterDrawable, null);
				holder.text.setText(sp);
					// A new listener replaces the old one on each bind. It reads the list at click
					// time, so position must still be valid when the image is tapped.
					holder.image.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UsersManager.getInstance().transfer(_searchItems.get(position), main);
						}
					});
			}
			return view;
		}
	}
	/**
	 * Fades each image URI in on its first completed load and shows every later load of that URI
	 * without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * This list is static and shared by every adapter. Each URI fades in over 500 ms only on
		 * its first load, and entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// contains on a LinkedList scans it in order, so each check costs more as distinct
				// URIs accumulate.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private static class ViewHolder {
		TextView text;
		ImageView image;
	}
	/**
	 * String.valueOf turns null into "null" before escaping.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	private void init() {
	}
	/**
	 * Saturation 0 gives a grayscale version of the drawable.
	 */
	public Drawable gray(int id)
	{
		Drawable drawable = main.getResources().getDrawable(id);
		// fix 为了解决共享状态的相关问题，在改变颜色深度值，必须调用mutate()方法
		drawable.mutate();
	
		ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		// The filter lands on the mutated instance, so other drawables loaded from the same id
		// keep their color.
		drawable.setColorFilter(colorFilter);
		return drawable;
	}
}
