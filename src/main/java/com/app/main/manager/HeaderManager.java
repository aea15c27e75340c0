/*
 * Builds and caches the custom headers the app sends with its HTTP requests, along with the
 * device-activation record that describes this install. iniHeaders resolves the server base
 * address and the channel into Constants, reads the package version once, and replaces the header
 * list. getHeaders builds the list on first use; after that it only refreshes the x-sid entry from
 * UsersManager. setHeadersData and resetHeadersData clear the shared AsyncHttpClient and copy the
 * list onto it. The instance is a lazily created singleton without locking.
 */
package com.app.main.manager;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.app.MainApplication;
import com.app.constants.Constants;
import com.app.util.RegexUtils;
import com.app.util.Util;
import com.app.util.net.HttpClientUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.lanbetia.model.ModeDeviceActive;
import com.lanbetia.model.ModeVersion2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HeaderManager {

	private static HeaderManager instance;
	
	private ModeDeviceActive active;

	private HeaderManager() {
		 
	}

	public static HeaderManager getInstance() {

		if (instance == null) {
			instance = new HeaderManager();

		}
		return instance;
	}
	
	
	private List<BasicNameValuePair> headers=new ArrayList<BasicNameValuePair>();

	private String _x_versionname = "";
	private String _x_versioncode = "";

	int versionCode = -1;
	ModeVersion2 version = null;
	/**
	 * Caches the package version after the first successful lookup; when the package lookup
	 * throws, that call returns null.
	 */
	public ModeVersion2 getVersion(){
		if(version==null)
		{
			try{
				version = new ModeVersion2();
				PackageInfo pkg = MainApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo(MainApplication.getInstance().getPackageName(),
								0);
				version.setVersionCode(pkg.versionCode);
				version.setVersionName(pkg.versionName);
			}catch(Exception ex){
				return null;
			}
		}
		return version;
	}
	/**
	 * Caches versionCode once it is positive; after a failed lookup this returns -1 and retries on
	 * the next call.
	 */
	public int getVersionCode() {
		if (versionCode > 0) {
			return versionCode;
		} else {
			try {
				PackageInfo pkg = MainApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo(MainApplication.getInstance().getPackageName(),
								0);

				versionCode = pkg.versionCode;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}

	/**
	 * All lookups share one try block, so a failure there still yields a full header list, built
	 * from whatever Constants and the cached version fields hold at that moment.
	 */
	public void iniHeaders(String sid) {

		List<BasicNameValuePair> _headerList = new LinkedList<BasicNameValuePair>();

		try {
			String __fr = Util.getChannel();
			String __url = Util.getUrl();
			if (__url != null && !__url.equals("") && __url.contains("http://"))
				Constants.ResetIP(__url);

			if (Constants.get_IP() == null || Constants.get_IP().equals("")
					|| !Constants.get_IP().contains("http://"))
				Constants.ResetIP("http://api.app.example");

			Logg.i("", " -流程- __fr=" + __fr + "__url=" + __url + " Constants._IP = " + Constants.get_IP());

			ModeDeviceActive ac = MainApplication.getInstance()
					.getDataMagager().getActive();
			// A stored activation record's fr takes priority over Util.getChannel; if neither is
			// non-empty, Constants._X_FR keeps its previous value.
			if (ac == null) {
				if (__fr != null && !__fr.equals("")) {
					Constants._X_FR=__fr;
				}
			} else {
				if (ac.getFr() != null && !ac.getFr().equals("")) {
					Constants._X_FR=ac.getFr();
				}
			}
			if (_x_versionname == null || _x_versioncode == null
					|| _x_versionname.equals("") || _x_versioncode.equals("")) {
				PackageInfo pkg = MainApplication
						.getInstance()
						.getPackageManager()
						.getPackageInfo(MainApplication.getInstance().getPackageName(),
								0);
				 _x_versionname = pkg.versionName;
				 _x_versioncode = pkg.versionCode + "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		_headerList
				.add(new BasicNameValuePair("x-code", Constants._X_CODE)); // 渠道号加密内容
		_headerList.add(new BasicNameValuePair("x-platform", "android")); // 平台标志
		_headerList.add(new BasicNameValuePair("x-platform-version",
				Build.VERSION.RELEASE)); // 操作系统版本
		_headerList.add(new BasicNameValuePair("x-soft-version", _x_versionname)); // APP应用版本名称
		_headerList.add(new BasicNameValuePair("x-api-version",
				Constants._X_API_VERSION)); // 接口版本号
		_headerList.add(new BasicNameValuePair("x-sid", sid)); // 用户签名 根据相同规则生成的用户签名

		// x-ua is added only when the device model passes RegexUtils.CheckAllowString; otherwise
		// the header is left out entirely.
		if (RegexUtils.CheckAllowString(Build.MODEL)) {
			_headerList.add(new BasicNameValuePair("x-ua", Build.MODEL)); // 设备型号
		}
		_headerList.add(new BasicNameValuePair("x-fr", Constants._X_FR)); // 渠道号

		// The activation record is filled only on the first call, so later calls do not refresh it
		// even if the channel or version has changed.
		if (active == null) {
			active = new ModeDeviceActive();
			active.setUa(Build.MODEL);
			active.setFr(Constants._X_FR);
			active.setCode(Constants._X_CODE);
			active.setPlatform("android");
			active.setPlatform_version(Build.VERSION.RELEASE);
			active.setVersion_code(_x_versioncode);
			active.setVersion_name(_x_versionname);
		}

		setHeaders(_headerList);

	}

	/**
	 * On an empty list this rebuilds through setHeadersData, which calls iniHeaders and then this
	 * method again. By then the list is non-empty, so the second pass takes the else branch and
	 * the recursion stops after one level, with the headers also pushed to the client.
	 */
	public List<BasicNameValuePair> getHeaders() {
		try {
			String sid = UsersManager.getInstance().getSid();
			if (headers == null || headers.size() == 0)
				setHeadersData(sid);
			else {
				for (int i = 0; i < headers.size(); i++)
					if (headers.get(i).getName().equals("x-sid"))
						headers.set(i, new BasicNameValuePair("x-sid", sid));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return headers;
	}

	public void setHeaders(List<BasicNameValuePair> headers) {
		this.headers = headers;
	}
	
	public void setHeadersData(String sid) {
		AsyncHttpClient client = HttpClientUtil.getClient();
	
		client.removeAllHeaders();

		iniHeaders(sid);
		List<BasicNameValuePair> list = getHeaders();
		for (BasicNameValuePair vp : list) {

			client.addHeader(vp.getName(), vp.getValue());
		}

	}
	
	/**
	 * Unlike setHeadersData, this does not rebuild the list; it clears the client and re-adds the
	 * current headers, with x-sid refreshed by getHeaders.
	 */
	public void resetHeadersData() {
		AsyncHttpClient client = HttpClientUtil.getClient();
		client.removeAllHeaders();
		List<BasicNameValuePair> list = getHeaders();
		for (BasicNameValuePair vp : list) {

			client.addHeader(vp.getName(), vp.getValue());
		}
	}

	public ModeDeviceActive getActive() {
		// iniHeaders(null) also replaces the header list with an x-sid of null; the next
		// getHeaders call overwrites that entry with the current sid.
		if (active == null) {
			iniHeaders(null);
		}
		return active;
	}

	public void setActive(ModeDeviceActive active) {
		this.active = active;
	}

}
