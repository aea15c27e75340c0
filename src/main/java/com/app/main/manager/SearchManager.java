package com.app.main.manager;

import android.app.Activity;

import com.lanbetia.model.ModeSearchItem;

import java.util.LinkedList;
import java.util.Stack;

public class SearchManager {
  private static SearchManager instance;
  private LinkedList<ModeSearchItem> __mListItems;
  private int __mListItemsIndex = 0;
  private ModeSearchItem item;
  
	
    public ModeSearchItem getItem() {
		return item;
	}
	
	public void setItem(ModeSearchItem item) {
		this.item = item;
	}

	private SearchManager() {
				 
	}

	
	public static SearchManager getInstance() {

		if (instance == null) {
			instance = new SearchManager();
			
		}
		return instance;
	}
	public void getSearchItem1(ModeSearchItem item){
		
	}
	
	
	/**获取搜索配置数据
	 * @return
	 */
	public ModeSearchItem getSearchItem(){
		
		if(__mListItems!=null && __mListItems.size()>__mListItemsIndex)
			return __mListItems.get(__mListItemsIndex);
		else
			return null;
	}
	
	/**获取搜索配置数据  索引变动
	 * @return
	 */
	public ModeSearchItem getSearchNextItem(){
		__mListItemsIndex++;
		if(__mListItems.size()>__mListItemsIndex)
			return __mListItems.get(__mListItemsIndex);
		else
			return null;
	}

	public LinkedList<ModeSearchItem> get__mListItems() {
		return __mListItems;
	}


	public void set__mListItems(LinkedList<ModeSearchItem> __mListItems) {
		this.__mListItems = __mListItems;
	}
	public void AddItem(ModeSearchItem _items) {
		this.__mListItems.add(_items);
	}
	


	public int get__mListItemsIndex() {
		return __mListItemsIndex;
	}


	public void set__mListItemsIndex(int __mListItemsIndex) {
		this.__mListItemsIndex = __mListItemsIndex;
	}
	private static Stack<Activity> activityStack;  
    private static Stack<Activity> activityStackMain;  
   
}
