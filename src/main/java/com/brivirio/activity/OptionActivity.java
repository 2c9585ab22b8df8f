/*
 * Settings screen for five on/off options: vibration, BGM, sound, push and nickname display.
 * onCreate loads each flag from preferences, defaulting to true, and initDisplay checks the
 * matching radio button in each group. onCheckedChanged updates the fields as the user toggles.
 * finish writes all five back, so changes reach preferences when the screen closes through finish,
 * not while toggling.
 */
package com.brivirio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivirio.vfirstloveglo.R;
import com.fentevia.util.UDebug;
import com.fentevia.util.UPreferences;
import com.fentevia.util.UUtil;

public class OptionActivity extends Activity implements RadioGroup.OnCheckedChangeListener{

	private RadioGroup rg_vib,rg_nick,rg_bgm,rg_sound,rg_push;
	private boolean isVib,isSound,isNickName,isBgm,isPush;
	private TextView tv_title;
	private final String TAG = OptionActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		UDebug.debug(TAG,"onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_option);

		isVib=UPreferences.getBoolean(this,getString(R.string.pref_option_vib), true);
		isBgm=UPreferences.getBoolean(this,getString(R.string.pref_option_bgm), true);
		isSound=UPreferences.getBoolean(this,getString(R.string.pref_option_sound), true);
		isPush=UPreferences.getBoolean(this,getString(R.string.pref_option_push), true);
		isNickName=UPreferences.getBoolean(this,getString(R.string.pref_option_nickname), true);

		initDisplay();
	}
	
	/**
	 * Does nothing; a view bound to it takes the tap with no effect.
	 */
	public void onEmptyClicked(View v){}
	
	@Override
	public void finish() {
		super.finish();
		// These writes still run after super.finish, because finish only asks for the activity to
		// close and returns.
		UPreferences.setBoolean(this,getString(R.string.pref_option_vib), isVib);
		UPreferences.setBoolean(this,getString(R.string.pref_option_bgm), isBgm);
		UPreferences.setBoolean(this,getString(R.string.pref_option_sound), isSound);
		UPreferences.setBoolean(this,getString(R.string.pref_option_push), isPush);
		UPreferences.setBoolean(this,getString(R.string.pref_option_nickname), isNickName);

		// Applied after super.finish so the popup-out animation replaces the default close
		// transition.
		overridePendingTransition(0, R.anim.ani_popup_out);
	}
	
	private void initDisplay() {
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.popup_title, getString(R.string.option_title)));
		rg_vib = (RadioGroup)findViewById(R.id.rg_vib);
		rg_bgm = (RadioGroup)findViewById(R.id.rg_bgm);
		rg_sound = (RadioGroup)findViewById(R.id.rg_sound);
		rg_push = (RadioGroup)findViewById(R.id.rg_push);
		rg_nick = (RadioGroup)findViewById(R.id.rg_nickname);


		// Listeners are attached before the check calls below, so each check fires
		// onCheckedChanged and sets its field to the value just loaded.
		rg_vib.setOnCheckedChangeListener(this);
		rg_nick.setOnCheckedChangeListener(this);
		rg_bgm.setOnCheckedChangeListener(this);
		rg_sound.setOnCheckedChangeListener(this);
		rg_push.setOnCheckedChangeListener(this);
		if(isVib){
			rg_vib.check(R.id.rb_vib_on);
		}else{
			rg_vib.check(R.id.rb_vib_off);
		}
		if(isBgm){
			rg_bgm.check(R.id.rb_bgm_on);
		}else{
			rg_bgm.check(R.id.rb_bgm_off);
		}
		if(isSound){
			rg_sound.check(R.id.rb_sound_on);
		}else{
			rg_sound.check(R.id.rb_sound_off);
		}
		if(isPush){
			rg_push.check(R.id.rb_push_on);
		}else{
			rg_push.check(R.id.rb_push_off);
		}
		if(isNickName){
			rg_nick.check(R.id.rb_nickname_on);
		}else{
			rg_nick.check(R.id.rb_nickname_off);
		}

		if(UUtil.getInteger("") == 0){
			findViewById(R.id.lay_nickname).setVisibility(View.GONE);
		}
		
		UDebug.debug(TAG, "initDisplay()");
	}

	public void onBackClicked(View view)
	{
		finish();
	}

	public void onFinishClicked(View view)
	{
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One handler serves all five groups and decides by the checked button id alone; an id
		// outside these ten, such as -1 when a group is cleared, changes nothing.
		if(R.id.rb_vib_on==checkedId){
			isVib=true;
		}else if(R.id.rb_vib_off==checkedId){
			isVib=false;
		}else if(R.id.rb_nickname_on==checkedId){
			isNickName=true;
		}else if(R.id.rb_nickname_off==checkedId){
			isNickName=false;
		}else if(R.id.rb_bgm_on==checkedId){
			isBgm=true;
		}else if(R.id.rb_bgm_off==checkedId){
			isBgm=false;
		}else if(R.id.rb_sound_on==checkedId){
			isSound=true;
		}else if(R.id.rb_sound_off==checkedId){
			isSound=false;
		}else if(R.id.rb_push_on==checkedId){
			isPush=true;
		}else if(R.id.rb_push_off==checkedId){
			isPush=false;
		}
	}
}
