/*
 * Shows a list of users with four drop-down filters (province, age, height, income) above a
 * pull-to-refresh list. Each filter change stores new criteria in this activity's fields, sets
 * reset, and asks SearchPaginationAdapter for data with its flag set to true. Pulling down also
 * loads with the flag true, while pulling up loads with it false. The adapter is built with this
 * activity, from which the package-private criteria fields, the reset flag and listRefreshComplete
 * are reachable. onResume triggers a load whenever the list is still empty.
 */
package com.lanbetia.tab2.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.BaseListActivity;
import com.app.camera.CameraManager;
import com.app.constants.Constants;
import com.app.main.manager.AppGlobal;
import com.app.main.manager.Show;
import com.app.main.manager.UsersManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lanbetia.main.R;

public final class Search extends BaseListActivity {
	private final String LOG_TAG = this.getClass().getSimpleName();
	private PullToRefreshListView mPullRefreshListView;
	// 筛选条件变化后为真
	private boolean reset = false;
	/**
	 * Index 0 is the spinner's header label and index 1 means no limit; from index 2 on, the
	 * position minus one becomes province_id, so 北京 at position 2 is sent as "1".
	 */
	String provinces[] = { "省份", "不限", "北京", "上海", "天津", "重庆", "河北", "山西",
			"河南", "辽宁", "吉林", "黑龙江", "内蒙古", "江苏", "山东", "安徽", "浙江", "福建",
			"湖北", "湖南", "广东", "广西", "江西", "四川", "海南", "贵州", "云南", "西藏",
			"陕西", "甘肃", "青海", "宁夏", "新疆", "台湾", "香港", "澳门" };
	String income[] = { "收入", "不限", "小于2000元", "2000-5000元", "5000-10000元",
			"10000-20000元", "20000以上" };

	String height[] = { "身高", "不限", "小于160cm", "160-165cm", "166-170cm",
			"171-175cm", "176-180cm", "180cm以上" };
	/**
	 * Unlike the other arrays this one has no header label: index 0 is no limit and each later
	 * entry is parsed as a min-max age range.
	 */
	String age[] = { "不限", "18-25岁", "26-35岁",
			"36-45岁", "46-55岁", "56-65岁" };
	/**
	 * -1 means the bound is unset; the height filter also uses it for an open end, e.g. the lowest
	 * band sets only max_height to 160.
	 */
	int min_height = -1;
	int max_height = -1;
	int min_age = -1;
	int max_age = -1;
	/**
	 * null leaves income or province unfiltered; otherwise each holds its option's position minus
	 * one as text.
	 */
	String min_income = null;
	String province_id = null;

	/**
	 * Replaced in onCreate with the signed-in user's id from UsersManager; "0" is only the value
	 * before that.
	 */
	String uidOwner = "0";

	SearchPaginationAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		initWebPannel(Constants.getAd());
		initSpinner();
		uidOwner = UsersManager.getInstance().getUid();
		this.setmPullRefreshListView((PullToRefreshListView) this
				.findViewById(R.id.pull_refresh_list));
		ListView actualListView = this.getmPullRefreshListView()
				.getRefreshableView();
		adapter = new SearchPaginationAdapter(actualListView,
				this.getLayoutInflater(), Search.this);
		this.getmPullRefreshListView().setOnRefreshListener(
				new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新时，需要重置所有数据，需要获取最新的
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						/** 下拉刷新时 把 flag 设置为true */

						adapter.setFlag(true);
						adapter.getData();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up passes false, the opposite of pull-down, so the adapter can tell
						// a further-page load from a full reload.
						adapter.setFlag(false);
						adapter.getData();
					}

				});

		this.getmPullRefreshListView().setAdapter(adapter);
		actualListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

					}
				});
		// BOTH enables the pull-up gesture as well as pull-down, so both refresh callbacks above
		// can fire.
		this.getmPullRefreshListView().setMode(PullToRefreshBase.Mode.BOTH);
		AppGlobal.getInstance().topBanner(this, "搜缘");
	}

	public void listRefreshComplete() {
		// Stops the pull-to-refresh indicator once a load has finished.
		mPullRefreshListView.onRefreshComplete();
	}

	private void initSpinner() {
		Spinner s1 = (Spinner) findViewById(R.id.search_spinner_item1);
		SpinnerAdapter adapter1 = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, provinces);
		s1.setAdapter(adapter1);

		Spinner s2 = (Spinner) findViewById(R.id.search_spinner_item2);
		SpinnerAdapter adapter2 = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, age);
		s2.setAdapter(adapter2);

		Spinner s3 = (Spinner) findViewById(R.id.search_spinner_item3);
		SpinnerAdapter adapter3 = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, height);
		s3.setAdapter(adapter3);

		Spinner s4 = (Spinner) findViewById(R.id.search_spinner_item4);
		SpinnerAdapter adapter4 = new SpinnerAdapter(this,
				android.R.layout.simple_spinner_item, income);
		s4.setAdapter(adapter4);

		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header label, so selecting it fetches nothing; position 1
				// clears the province filter and still reloads.
				if (position > 0) {
					if (position > 1) {
						province_id = position - 1 + "";
					} else {
						province_id = null;
					}
					reset = true;
					adapter.setFlag(true);
					adapter.getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		s2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					if (position >= 1) {
						// Strips the 岁 suffix and splits on the dash, e.g. "26-35岁" gives min_age
						// 26 and max_age 35; an entry without a dash leaves both unchanged.
						String[] ages=age[position].replace("岁", "").split("-");
						if(ages.length==2){
							min_age=Integer.parseInt(ages[0]);
							max_age=Integer.parseInt(ages[1]);
						}
					} else {
						min_age = -1;
						max_age = -1;
					}
					reset = true;
					adapter.setFlag(true);
					adapter.getData();
				}else if (min_age > 0) {
					min_age = -1;
					max_age = -1;
					reset = true;
					adapter.setFlag(true);
					adapter.getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		s3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					if (position > 1) {
						// Each band maps to bounds with -1 for an open end: position 2 sets only
						// max 160, position 3 sets 160 to 165, and position 7 sets only min 180.
						if (position == 2) {
							min_height = -1;
							max_height = 160;
						}
						if (position == 3) {
							min_height = 160;
							max_height = 165;
						}
						if (position == 4) {
							min_height = 165;
							max_height = 170;
						}
						if (position == 5) {
							min_height = 170;
							max_height = 175;
						}
						if (position == 6) {
							min_height = 175;
							max_height = 180;
						}

						if (position == 7) {
							min_height = 180;
							max_height = -1;
						}
					} else {
						min_height = -1;
						max_height = -1;
					}
					reset = true;
					adapter.setFlag(true);
					adapter.getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		s4.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (position > 0) {
					if (position > 1) {
						// Position minus one, e.g. 小于2000元 at position 2 becomes "1"; 不限 at
						// position 1 clears the filter.
						min_income = position - 1 + "";
					} else {
						min_income = null;
					}
					reset = true;
					adapter.setFlag(true);
					adapter.getData();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Sleeps a few milliseconds off the main thread, then ends the refresh indicator in
	 * onPostExecute, which runs on the main thread.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {

			getmPullRefreshListView().onRefreshComplete();

			super.onPostExecute(result);
		}
	}

	/**
	 * Same as GetDataTask but also shows a "no more data" toast once the indicator stops.
	 */
	private class NoDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getmPullRefreshListView().onRefreshComplete();
			Show.ToastMakeText(Search.this, "没有数据了!", false);

			super.onPostExecute(result);
		}
	}

	/**
	 * Gives each filter two looks: the closed spinner shows the label with a ▼ in small text from
	 * the app's own row layout, while the open list uses the platform drop-down row with larger
	 * text.
	 */
	private class SpinnerAdapter extends ArrayAdapter<String> {
		Context context;
		String[] items = new String[] {};

		public SpinnerAdapter(final Context context,
				final int textViewResourceId, final String[] objects) {
			super(context, textViewResourceId, objects);
			items = objects;
			this.context = context;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			// A recycled row is only relabeled; a new row is inflated only when none is passed in.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(
						android.R.layout.simple_spinner_dropdown_item, parent,
						false);
			}
			TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
			tv.setText(items[position]);
			tv.setTextSize(20);
			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.search_drop_item,
						parent, false);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.search_drop_textview_item);
			tv.setText(items[position]+"▼");
			tv.setTextSize(12);
			return convertView;
		}
	}

	/**
	 * Opens UserDetails for the given user, passing the id as the "uid" extra.
	 */
	void transfer(String uid) {
		Intent intent = new Intent();
		Bundle bndl = new Bundle();
		bndl.putString("uid", uid);
		intent.putExtras(bndl);
		intent.setClass(this, UserDetails.class);
		startActivity(intent);
	}

	public PullToRefreshListView getmPullRefreshListView() {
		return mPullRefreshListView;
	}

	public void setmPullRefreshListView(
			PullToRefreshListView mPullRefreshListView) {
		this.mPullRefreshListView = mPullRefreshListView;
	}

	/**
	 * Set to true by each filter change that triggers a load; exposed so other code can read and
	 * clear it.
	 */
	public boolean isReset() {
		return reset;
	}

	public void setReset(boolean reset) {
		this.reset = reset;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads only when the list has no rows, so returning to a filled list keeps what was
		// already shown.
		if (adapter.getCount() <= 0) {
			adapter.setFlag(true);
			adapter.getData();
		}
		Constants.isAvateDialogShow = false;
		new CameraManager(this);
	}
}
