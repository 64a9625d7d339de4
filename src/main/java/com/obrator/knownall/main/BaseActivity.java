/*
 * Base for activities with a sliding side menu. onCreate places a MenuFragment behind the content
 * and hands it mMenuClickListener, which opens the favorite, alarm, game set, about or feedback
 * screen or the exit dialog, then toggles the menu. The back key asks for exit confirmation
 * through a managed dialog, and the menu key toggles the side menu.
 */
package com.obrator.knownall.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.obrator.knownall.R;
import com.obrator.knownall.alarm.AlarmSetActivity;
import com.obrator.knownall.fragment.MenuFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.fb.ui.SendFeedback;

public class BaseActivity extends SlidingFragmentActivity{
	//退出确认对话框的ID
	private static final int ID_EXIT = 1;
	protected SherlockFragment mFrag;
	protected MainApplication mApplication;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies when the window is built.
		setTheme(R.style.Theme_Sherlock_Light_DarkActionBar);
		super.onCreate(savedInstanceState);
		
		mApplication = (MainApplication)getApplication();
		setBehindContentView(R.layout.menu_frame);
		FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
		// The fragment binds this listener in onActivityCreated; the field already holds it
		// because field initializers run at construction, before onCreate.
		mFrag = new MenuFragment(mMenuClickListener);
		t.replace(R.id.menu_frame, mFrag);
		t.commit();
		
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		// DISPLAY_SHOW_CUSTOM alone clears the other display options, so the title and home icon
		// are hidden.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	private View.OnClickListener mMenuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_favorite:
				Intent favorite_intent = new Intent(getApplication(), FavoriteActivity.class);
				startActivity(favorite_intent);
				break;
			case R.id.menu_alarm:
				Intent alarm_intent = new Intent(getApplication(), AlarmSetActivity.class);
				startActivity(alarm_intent);
				break;
			case R.id.menu_gameset:
				Intent game_intent = new Intent(getApplication(), GameSetActivity.class);
				startActivity(game_intent);
				break;
			case R.id.menu_about:
				Intent about_intent = new Intent(getApplicationContext(),AboutActivity.class);
				startActivity(about_intent);	
				break;
			case R.id.menu_feedback:
				Intent feedback_intent = new Intent(getApplication(), SendFeedback.class);
				startActivity(feedback_intent);
				break;
			case R.id.menu_exit:
				showDialog(ID_EXIT);
				break;
			}
			// Runs after every item, exit included, so the menu toggles once per click.
			getSlidingMenu().toggle();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press, not to auto-repeat while the key is
		// held.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(ID_EXIT);
			return true;
		}else if(keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() ==0){
			getSlidingMenu().toggle();
		}
		// Other keys still reach super; back was consumed above, so only the exit dialog finishes
		// the activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case ID_EXIT:
			// showDialog builds this once and reuses it; OK finishes the activity, and Cancel,
			// having no listener, only dismisses.
			dlg = new AlertDialog.Builder(this).setMessage(R.string.exit_confirm).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,int id) {
							finish();
						}
					}).setNegativeButton(R.string.cancel, null).create();
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}

}
