/*
 * Helper bound to a MessagesNew screen. getSearchItem pops queued users from the screen's
 * messagesUserList, and gray gives a grayscale version of a drawable resource. It also holds the
 * same first-display fade-in listener and resource-id image getter as the adapter.
 */
package com.lanbetia.tab3.messages;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanbetia.model.ModeMessageUser;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MessagesNewManager
{
	
	public MessagesNewManager(MessagesNew main)
	{
		this.main = main;
	}
	
	private void init()
	{
	}
	
	
	MessagesNew main;
	public void getData(final MessagesNew.MESSAGETYPE type)
	{
		switch (type)
		{
			default:
				break;
		}
	}
	
	/**
	 * Removes the entry it returns, so each call consumes one user. It returns null once the list
	 * is empty.
	 */
	public ModeMessageUser getSearchItem()
	{
			if (!main.messagesUserList.isEmpty())
				return main.messagesUserList.removeFirst();
		return null;
	}
	
	public void MessageManager()
	{
	}
	
	@SuppressWarnings("deprecation")
	public Drawable gray(int id)
	{
		Drawable drawable = main.getResources().getDrawable(id);
		// mutate gives this drawable its own state, so the color filter does not spread to other
		// drawables loaded from the same resource.
		drawable.mutate();
		ColorMatrix cMatrix = new ColorMatrix();
		// Saturation 0 turns every color into its gray value.
		cMatrix.setSaturation(0);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cMatrix);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}
	
	/**
	 * Fades an image in over 500 ms on the first display of its URI. This static list is separate
	 * from the adapter's, so each class tracks its own URIs.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener
	{
		
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			if (loadedImage != null)
			{
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay)
				{
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	private static class ViewHolder
	{
		TextView	text;
		ImageView	image;
	}
	
	/**
	 * Parses the img source as a resource id and sets the drawable to its intrinsic size so Html
	 * can lay it out.
	 */
	final Html.ImageGetter imageGetterDrawable = new Html.ImageGetter()
	{
		@Override
		public Drawable getDrawable(String source)
		{
			int rId = Integer.parseInt(source);
			Drawable drawable = main.getResources().getDrawable(rId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
}
