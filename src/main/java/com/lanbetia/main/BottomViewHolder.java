/*
 * Holds references to a question prompt's views (avatar, question text, three answer buttons and a
 * progress bar), plus a Crouton and its timing and visibility settings, so other code can reach
 * and update them without looking them up again. It has no logic of its own: each private field is
 * reached through a plain getter or setter, and stays null, zero or false until its setter is
 * called.
 */
package com.lanbetia.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.keyboardsurfer.android.widget.crouton.Crouton;

public class BottomViewHolder
{
  private Button _answer1;
  private Button _answer2;
  private Button _answer3;
  private ImageView _avatar;
  private TextView _question;
  private Crouton crouton;
  private ProgressBar pBar;
  /**
   * mainView has no getter or setter and is package-private, so only classes in this package can
   * read or assign it.
   */
  View mainView;
  private int showTime;
  private int interval;
  private boolean show;

  public ProgressBar getpBar()
  {
	return pBar;
  }

  public void setpBar(ProgressBar pBar)
  {
	this.pBar = pBar;
  }

  public void set_avatar(ImageView avatar)
  {
    this._avatar = avatar;
  }

  public void set_question(TextView question)
  {
    this._question = question;
  }

  public void set_answer1(Button answer)
  {
    this._answer1 = answer;
  }

  public void set_answer2(Button answer)
  {
    this._answer2 = answer;
  }
  
  public Button get_answer1()
  {
	  return _answer1;
  }
  
  public Button get_answer2()
  {
	  return _answer2;
  }
  public Button get_answer3()
  {
	  return _answer3;
  }

  public void set_answer3(Button answer)
  {
    this._answer3 = answer;
  }

  public ImageView get_avatar()
  {
    return this._avatar;
  }

  public TextView get_question()
  {
    return this._question;
  }

public Crouton getCrouton() {
	return crouton;
}

public void setCrouton(Crouton crouton) {
	this.crouton = crouton;
}

public int getShowTime() {
	return showTime;
}

public void setShowTime(int showTime) {
	this.showTime = showTime;
}

public int getInterval() {
	return interval;
}

public void setInterval(int interval) {
	this.interval = interval;
}

public boolean isShow() {
	return show;
}

public void setShow(boolean show) {
	this.show = show;
}
}
