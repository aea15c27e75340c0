/*
 * Singleton whose initFr, given an Activity, asks its AssetManager for the entries under "image",
 * then opens helloworld.txt and hands the stream to readTextFile, logging each IOException under
 * the tag "tag" and carrying on.
 */
package com.app.main.manager;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.app.MainApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetAssets{
  static GetAssets instance;
  MainApplication app;
 

  public static synchronized GetAssets getInstance() {
		if (instance==null) {
			instance=new GetAssets();
		}
		return instance;
	} 
  
  public void initFr(Activity main){
	  Log.d("show main.xml", "ok");
	  AssetManager am = main.getAssets();
	  
	  try {
	      // 返回在此路径下所有的文件，
	      am.list("image");
	  } catch (IOException e) {
	      Log.e("tag", e.getMessage());
	  }
	  InputStream inputStream = null;
	  try {
          inputStream=am.open("helloworld.txt");
      } catch (IOException e) {
          Log.e("tag", e.getMessage());
      }
	  
	  readTextFile(inputStream);
  }
  /**
   * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
   * streams and decodes the bytes with the platform default charset; an IOException part way
   * through is swallowed, so the text read so far is returned.
   */
  private String readTextFile(InputStream inputStream){
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();  
	    byte buf[] = new byte[1024];  
	    int len;  
	    try {  
	    while((len = inputStream.read(buf)) != -1){  
	        outputStream.write(buf, 0, len);  
	    };
	    outputStream.close();  
	    inputStream.close();  
	    }catch (IOException e){}
	  return outputStream.toString();  
	}
}
