/*
 * Singleton that stores a list of search configuration items with a cursor into it, plus a
 * separately selected item; callers set the list, read the current entry and step forward through
 * it.
 */
package com.app.main.manager;

import android.app.Activity;

import com.lanbetia.model.ModeSearchItem;

import java.util.LinkedList;
import java.util.Stack;

public class SearchManager {
  private static SearchManager instance;
  private LinkedList<ModeSearchItem> listItems;
  private int listItemsIndex = 0;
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
		
		// Returns null when no list is set or the cursor is past the end; the cursor itself does
		// not move.
		if(listItems!=null && listItems.size()>listItemsIndex)
			return listItems.get(listItemsIndex);
		else
			return null;
	}
	
	/**获取搜索配置数据  索引变动
	 * @return
	 */
	public ModeSearchItem getSearchNextItem(){
		// The index is advanced before the bounds check, and a list must be set first. With two
		// items and index 0, the first call returns the second item and the next returns null,
		// leaving the index at 2.
		listItemsIndex++;
		if(listItems.size()>listItemsIndex)
			return listItems.get(listItemsIndex);
		else
			return null;
	}

	public LinkedList<ModeSearchItem> getListItems() {
		return listItems;
	}


	public void setListItems(LinkedList<ModeSearchItem> listItems) {
		this.listItems = listItems;
	}
	public void AddItem(ModeSearchItem _items) {
		this.listItems.add(_items);
	}
	


	public int getListItemsIndex() {
		return listItemsIndex;
	}


	public void setListItemsIndex(int listItemsIndex) {
		this.listItemsIndex = listItemsIndex;
	}
	private static Stack<Activity> activityStack;  
    private static Stack<Activity> activityStackMain;  
   
}
