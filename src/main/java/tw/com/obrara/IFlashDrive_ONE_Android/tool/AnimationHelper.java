/*
 * Runs slide and fade animations on an activity's menu screen and builds state-dependent
 * backgrounds. setup must run first: it stores the activity, finds the menu layout and adds a
 * hidden ListView whose adapter reads this helper's own list, which addList and clearList change.
 * changePage slides the header controls and that overlay list. When the animation ends it hides
 * the overlay and, except for ON_MENU, copies the helper's list into MenuActivity's static list
 * before refreshing MenuActivity's adapter.
 */
package tw.com.obrara.IFlashDrive_ONE_Android.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.obrara.IFlashDrive_ONE_Android.MenuActivity;
import tw.com.obrara.IFlashDrive_ONE_Android.R;

public class AnimationHelper {
	public static final int RIGHT_IN = 0;
	public static final int RIGHT_OUT = 1;
	public static final int LEFT_IN = 2;
	public static final int LEFT_OUT = 3;
	public static final int FADE_IN = 4;
	public static final int FADE_OUT = 5;
	public static final int PUSH_UP_IN = 6;
	private Context context;
	private Activity myActivity;
	/**
	 * Duration in milliseconds set on every animation started here, replacing any duration from
	 * the animation resources; 300 unless setAnimationTime changes it.
	 */
	private int ANIMATION_TIME = 300;
	/**
	 * Backs the overlay ListView's adapter and is copied into MenuActivity.list when a NEXT or ONA
	 * page change ends.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private GroupListAdapter adapter = null;
	private ListView listView;
	public RelativeLayout menu;
	
	/**
	 * Page-change types for changePage, separate from the animation type constants above.
	 */
	public static final int NEXT  = 0;
	public static final int ONA  = 1;
	public static final int ON_MENU  = 2;
	
	public void setup(Activity mActivity){
		myActivity = mActivity;
		context = myActivity;
		menu = (RelativeLayout) myActivity.findViewById(R.id.menu);
		newListView();
	}
	
	public void setAnimationTime(int time) {
		this.ANIMATION_TIME = time;
	}
	
	/**
	 * A StateListDrawable uses the first state set that matches, so the pressed sets come before
	 * the enabled one and the empty set last catches everything else. A pressed view that is
	 * disabled still gets the pressed drawable through the second entry.
	 */
	public StateListDrawable changeBackgroundDrawable(Drawable normal,Drawable pressed){
		StateListDrawable sd = new StateListDrawable();
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled },pressed);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}
	
	/**
	 * A value of -1 leaves that state with no drawable; since opaque white is also -1 as an int,
	 * it cannot be passed as a colour here.
	 */
	public StateListDrawable changeBackgroundColor(int fistColor,int SecondColor){
		StateListDrawable sd = new StateListDrawable();
		Drawable normal = fistColor == -1 ? null : new ColorDrawable(fistColor);
		Drawable pressed = SecondColor == -1 ? null : new ColorDrawable(
				SecondColor);
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}
	
	/**
	 * Needs setup to have set context; -1 leaves that state with no drawable.
	 */
	public StateListDrawable changeBackgroundResource(int fistResource,int SecondResource) {
		StateListDrawable sd = new StateListDrawable();
		Drawable normal = fistResource == -1 ? null : context.getResources()
				.getDrawable(fistResource);
		Drawable pressed = SecondResource == -1 ? null : context.getResources()
				.getDrawable(SecondResource);
		sd.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);
		sd.addState(new int[] { android.R.attr.state_pressed }, pressed);
		sd.addState(new int[] { android.R.attr.state_enabled }, normal);
		sd.addState(new int[] {}, normal);
		return sd;
	}

	/**
	 * The animation runs on whichever view the activity finds by obj's id, so obj must be a View
	 * with an id in the activity's hierarchy. Only the seven type constants pick an animation
	 * resource.
	 */
	public void animation(Object obj,int AnimationType){
		View view = (View) obj;
		Animation anim = null;
		switch (AnimationType) {
			case RIGHT_IN:
				anim = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
				break;
			case RIGHT_OUT:
				anim = AnimationUtils.loadAnimation(context, R.anim.push_right_out);
				break;
			case LEFT_IN:
				anim = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
				break;
			case LEFT_OUT:
				anim = AnimationUtils.loadAnimation(context, R.anim.push_left_out);
				break;
			case FADE_IN:
				anim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
				break;
			case FADE_OUT:
				anim = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				break;
			case PUSH_UP_IN:
				anim = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
				break;
		}
		anim.setDuration(ANIMATION_TIME);
		myActivity.findViewById(view.getId()).startAnimation(anim);
	}
	
	public void animation(Object obj,Animation animation){
		View view = (View) obj;
		animation.setDuration(ANIMATION_TIME);
		myActivity.findViewById(view.getId()).startAnimation(animation);
	}

	/**
	 * Only NEXT, ONA and ON_MENU choose an animation for the overlay list; each first shows the
	 * list so its slide is visible.
	 */
	public void changePage(int type) {
		Animation anim = null;

		switch (type) {
			case NEXT:
				animation(myActivity.findViewById(R.id.top_Left_Btn), AnimationHelper.LEFT_IN);
				animation(myActivity.findViewById(R.id.top_Right_Btn), AnimationHelper.LEFT_IN);
				animation(myActivity.findViewById(R.id.menu_ListView), AnimationHelper.LEFT_OUT);
				animation(myActivity.findViewById(R.id.menu_Title), AnimationHelper.LEFT_IN);
				listView.setVisibility(View.VISIBLE);
				anim = AnimationUtils.loadAnimation(context,R.anim.push_left_in);
				break;
			case ONA:
				animation(myActivity.findViewById(R.id.top_Left_Btn), AnimationHelper.RIGHT_IN);
				animation(myActivity.findViewById(R.id.top_Right_Btn), AnimationHelper.RIGHT_IN);
				animation(myActivity.findViewById(R.id.menu_ListView), AnimationHelper.RIGHT_OUT);
				animation(myActivity.findViewById(R.id.menu_Title), AnimationHelper.RIGHT_IN);
				listView.setVisibility(View.VISIBLE);
				anim = AnimationUtils.loadAnimation(context,R.anim.push_right_in);
				break;
			case ON_MENU:
				animation(myActivity.findViewById(R.id.menu_ListView), AnimationHelper.RIGHT_IN);
				animation(myActivity.findViewById(R.id.menu_Title), AnimationHelper.RIGHT_IN);
				MenuActivity.adapter.notifyDataSetChanged();
				listView.setVisibility(View.VISIBLE);
				anim = AnimationUtils.loadAnimation(context,R.anim.push_right_out);
				break;
		}
		anim.setDuration(ANIMATION_TIME);
		listView.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			// The overlay list is hidden again once its slide finishes, and MenuActivity's list
			// then shows the new content. ON_MENU leaves MenuActivity.list as it is and only
			// refreshes it.
			public void onAnimationEnd(Animation animation) {
				listView.setVisibility(View.GONE);
				if (type != ON_MENU) {
					MenuActivity.list.clear();
					MenuActivity.list.addAll(list);
				}
				MenuActivity.adapter.notifyDataSetChanged();
			}
		});

	}
	
	/**
	 * Call after addList or clearList so the overlay list shows the change.
	 */
	public void notifyDataSetChanged(){
		adapter.notifyDataSetChanged();
	}
	
	public void addList(HashMap<String, Object> map){
		list.add(map);
	}
	
	public void clearList(){
		list.clear();
	}
	
	private void newListView(){
		listView = new ListView(context);
		listView.setId(0);
		adapter = new GroupListAdapter(myActivity, list);
		listView.setAdapter(adapter);
		// The list fills the space between the top and bottom bars inside the menu layout and
		// stays hidden until changePage shows it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.top_Bar);
		layoutParams.addRule(RelativeLayout.ABOVE, R.id.btm_Bar);
		listView.setLayoutParams(layoutParams);
		menu.addView(listView);
		listView.setVisibility(View.GONE);
	}
}
