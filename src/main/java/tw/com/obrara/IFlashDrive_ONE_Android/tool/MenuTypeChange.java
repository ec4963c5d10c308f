/*
 * Switches a title bar and a bottom bar between four modes by showing, hiding, relabelling,
 * restyling and animating buttons in the activity it is given. setup must run first, because
 * changeType reads the stored activity and the AnimationHelper that setup creates. Button ids are
 * collected with setButtonArray, and their order matters: visibility is chosen by view id, but
 * text, backgrounds and animations are applied by position in the list. changeType also records
 * the chosen mode in MenuActivity.NOW_TYPE, a static field that other code can read.
 */
package tw.com.obrara.IFlashDrive_ONE_Android.tool;

import android.app.Activity;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tw.com.obrara.IFlashDrive_ONE_Android.MenuActivity;
import tw.com.obrara.IFlashDrive_ONE_Android.R;

/**
 * this class is change buttons in the title bar
 * 
 */
public class MenuTypeChange {
	/**
	 * Mode codes passed to changeType; any other value only updates MenuActivity.NOW_TYPE and
	 * leaves every view untouched.
	 */
	public final static int MENU_TYPE = 0;//main menu
	public final static int DATA_TYPE = 1;//file data type
	public final static int EDIT_TYPE = 2;//file edit type
	public final static int LOCK_TYPE = 3;//file lock type
	
	private final String TAG ="I-Flash.TypeChang";
	
	private Activity activity;
	/**
	 * Scratch reference reused for each cast before setText; afterwards it holds whichever button
	 * was labelled last.
	 */
	private Button button;//Btn in MenuBar
	
	private AnimationHelper animation;//button animation
	
	/**
	 * Positions are fixed by the order of setButtonArray calls; EDIT_TYPE reads up to index 7, so
	 * with fewer than eight ids get throws IndexOutOfBoundsException.
	 */
	private List<Integer> button_list = new ArrayList<Integer>();
	
	/**
	 * setup AnimaionHelper
	 * @param act  activity context
	 */
	public void setup(Activity act){
		this.activity = act;
		// A new helper is created on each call, so calling setup again replaces the previous one.
		animation = new AnimationHelper();
		animation.setup(act);
	}
	
	/**
	 * set every button id
	 * @param btnID  button id
	 */
	public void setButtonArray(int btnID){
		button_list.add(btnID);
	}
	
	/**
	 * Delete every button id
	 */
	public void clearButtonArray(){
		// After clearing, the ids must be added again in the same order before changeType runs, or
		// the wrong views get relabelled.
		button_list.clear();
	}
	
	/**
	 * Change menu type by parameter  __change_type
	 * @param __change_type  button show status
	 */
	public void changeType(int __change_type){
		
		
		// Stored before any view work, so the mode is recorded even if a lookup below throws.
		MenuActivity.NOW_TYPE = __change_type;
		
		// Anchor index for the bottom-bar slots: btm_first-1 is index 1, btm_first is index 2,
		// btm_first+1 is index 3, and btm_first+2 to btm_first+5 are indices 4 to 7.
		int btm_first = 2;
		switch(__change_type){
	    case MENU_TYPE://Main Menu
	    	
	    	//Set button show or hidden
	    	for(int item :button_list){
	    		switch(item){
	    			case R.id.btm_Left_Btn:
	    				activity.findViewById(item).setVisibility(View.VISIBLE);
	    				break;
	    			default:
	    				activity.findViewById(item).setVisibility(View.INVISIBLE);
	    				break;
	    		}
	    	}
	    	// Index 2 gets the settings icon whether or not it is btm_Left_Btn, the only id made
	    	// visible above.
	    	activity.findViewById(button_list.get(btm_first)).setBackgroundResource(R.drawable.settings);
	    	
	    	break;
	    case DATA_TYPE://Image and File
    	
    	//Set button show or hidden
    	for(int item :button_list){
    		switch(item){
    			case R.id.top_Left_Btn:
    			case R.id.top_Right_Btn:
    			case R.id.btm_Left_Btn:
    			case R.id.btm_Right_btn:
    				activity.findViewById(item).setVisibility(View.VISIBLE);
    				break;
    			default:
    				activity.findViewById(item).setVisibility(View.INVISIBLE);
    				break;
    		}
    	}
    	
    	//insert text and background to 'Edit' Btn
    	button = (Button)activity.findViewById(button_list.get(btm_first-1));
    	button.setText(R.string.edit);
    	activity.findViewById(button_list.get(btm_first-1)).setBackgroundResource(R.drawable.button_back_navy);
    	
    	//insert background to 'add' Btn
    	activity.findViewById(button_list.get(btm_first)).setBackgroundResource(R.drawable.add);
    	
    	//hidden add menu in Btm Bar (animation type 4)
		animation.animation(activity.findViewById(button_list.get(btm_first)), 4);
		animation.animation(activity.findViewById(button_list.get(btm_first+1)), 4);
    	
    	
	    		break;
	    	case EDIT_TYPE:
		    	
		    	for(int item :button_list){
		    		switch(item){
		    			case R.id.top_Left_Btn:
		    			case R.id.top_Right_Btn:
		    			case R.id.btm_FirstBtn:
		    			case R.id.btm_SecBtn:
		    			case R.id.btm_ThirdBtn:
		    			case R.id.btm_LastBtn:
		    				activity.findViewById(item).setVisibility(View.VISIBLE);
		    				break;
		    			default:
		    				activity.findViewById(item).setVisibility(View.INVISIBLE);
		    				break;
		    		}
		    	}
		    	
		    	//set BottomBar button status 
		    	ColorMatrix matrix = new ColorMatrix();
				// A saturation of 0.3 keeps 30 percent of the colour, so the four action buttons
				// look greyed while they are disabled.
				matrix.setSaturation(0.3f);
		    	
		    	// With btm_first at 2, i runs from 0 to 3 and reaches indices 4, 5, 6 and 7, the
		    	// same slots labelled Delete, Move, Copy and Mail below; getBackground must not be
		    	// null for them.
		    	for(int i=0;i<4;i++){
					activity.findViewById(button_list.get(i+btm_first+2)).setEnabled(false);
					activity.findViewById(button_list.get(i+btm_first+2)).getBackground().setColorFilter(new ColorMatrixColorFilter(matrix));
		    	}
		    	
		    	//insert text to button
		    	button = (Button)activity.findViewById(button_list.get(0));
		    	button.setText(R.string.select_all);
		    	button = (Button)activity.findViewById(button_list.get(1));
		    	button.setText(R.string.cancelbtn);
		    	button = (Button)activity.findViewById(button_list.get(btm_first+2));
		    	button.setText(R.string.delete);
		    	button = (Button)activity.findViewById(button_list.get(btm_first+3));
		    	button.setText(R.string.move);
		    	button = (Button)activity.findViewById(button_list.get(btm_first+4));
		    	button.setText(R.string.copy);
		    	button = (Button)activity.findViewById(button_list.get(btm_first+5));
		    	button.setText(R.string.mail);
		    	
		    	//insert background to 'Cancel' Btn
		    	activity.findViewById(button_list.get(btm_first-1)).setBackgroundResource(R.drawable.button_back_blue);	
		    	
		    	//hidden add menu in Btm Bar (animation type 5)
				animation.animation(activity.findViewById(button_list.get(btm_first)), 5);
				animation.animation(activity.findViewById(button_list.get(btm_first+1)), 5);
				
				// Indices 2 and 3 run animation type 5, while indices 4 to 7 run type 4, the type
				// that DATA_TYPE gives to 2 and 3.
				animation.animation(activity.findViewById(button_list.get(btm_first+2)), 4);
				animation.animation(activity.findViewById(button_list.get(btm_first+3)), 4);
				animation.animation(activity.findViewById(button_list.get(btm_first+4)), 4);
				animation.animation(activity.findViewById(button_list.get(btm_first+5)), 4);
				
	    		break;
	    	case LOCK_TYPE:
		    	
		    	for(int item :button_list){
		    		switch(item){
		    			case R.id.top_Left_Btn:
		    			case R.id.top_Right_Btn:
		    			case R.id.btm_FirstBtn:
		    			case R.id.btm_LastBtn:
		    				activity.findViewById(item).setVisibility(View.VISIBLE);
		    				break;
		    			// GONE also removes these two buttons from the layout, while INVISIBLE
		    			// ones keep their space.
		    			case R.id.btm_SecBtn:
		    			case R.id.btm_ThirdBtn:
		    				activity.findViewById(item).setVisibility(View.GONE);
		    				break;
		    			default:
		    				activity.findViewById(item).setVisibility(View.INVISIBLE);
		    				break;
		    		}
		    	}
		    	
		    	//set BottomBar button default text
		    	button = (Button)activity.findViewById(button_list.get(1));
		    	button.setText(R.string.cancelbtn);
		    	button = (Button)activity.findViewById(button_list.get(btm_first+2));
		    	button.setText(R.string.lock);
		    	// Only indices 4 and 7 are relabelled Lock and Unlock and animated below, so these
		    	// labels land on the buttons shown above only if the list holds btm_FirstBtn at
		    	// index 4 and btm_LastBtn at index 7.
		    	button = (Button)activity.findViewById(button_list.get(btm_first+5));
		    	button.setText(R.string.unlock);
		    	
		    	//insert background to 'Cancel' Btn
		    	activity.findViewById(button_list.get(1)).setBackgroundResource(R.drawable.button_back_blue);	
		    	
		    	//hidden add menu in Btm Bar
				animation.animation(activity.findViewById(button_list.get(btm_first)), 5);
				animation.animation(activity.findViewById(button_list.get(btm_first+1)), 5);
				animation.animation(activity.findViewById(button_list.get(btm_first+2)), 4);
				animation.animation(activity.findViewById(button_list.get(btm_first+5)), 4);
				
	    		break;
		}
	}

}
