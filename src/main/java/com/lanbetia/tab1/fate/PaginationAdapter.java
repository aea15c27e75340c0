/*
 * Base list adapter that grows one list across pages. Subclasses load data through firstPageData
 * and nextPageData and pass the results to one of the notifyDataSetChanged overloads, which append
 * to runningData and refresh the view. getCount, getItem and getItemId all read that list, and the
 * position doubles as the id. visibleItems is left to subclasses, which receive a start and an end
 * position.
 */
package com.lanbetia.tab1.fate;

import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页列表的基类：getRunningData() 为当前显示的全部数据，子类按页取数后交给 notifyDataSetChanged。
 */
public abstract class PaginationAdapter<T> extends BaseAdapter {

	protected ListView listView;
	/**
	 * getRunningData returns this list itself rather than a copy, so changes made through it
	 * affect what the adapter shows.
	 */
	private List<T> runningData = new ArrayList<T>();

	public PaginationAdapter(ListView listView) {
		this.listView = listView;
	}

	public List<T> getRunningData() {
		return runningData;
	}

	protected abstract void firstPageData();

	protected abstract void nextPageData();

	protected abstract void visibleItems(int startPosition, int endPosition);

	/**
	 * 第一页：整页数据（每页 pageSize 条）加入列表并刷新
	 */
	public void notifyDataSetChanged(List<T> data, int pageSize) {
		// Appends without clearing, so runningData keeps every earlier page.
		runningData.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 下一页：从 data 的 start 处取 count 条追加到列表末尾并刷新
	 */
	public void notifyDataSetChanged(List<T> data, int pageSize, int count, int start) {
		// subList needs 0 <= start and start + count <= data.size(), or it throws
		// IndexOutOfBoundsException. For example, data of 25 items with start 20 and count 5
		// appends items 20 to 24.
		runningData.addAll(data.subList(start, start + count));
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return runningData.size();
	}

	@Override
	public Object getItem(int position) {
		return runningData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
