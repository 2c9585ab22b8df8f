/*
 * Builds an alert window for an Activity that shows text, a progress bar or a remotely loaded
 * image, with zero to three buttons and an optional checkbox, and reports taps and cancellation
 * through a callback interface. The setters only record the title, labels, content kind and
 * checkbox state in fields. showDialog then re-inflates the layout into a fresh inner Dialog,
 * copies those fields into the views and shows it. The inner Dialog, not this object, is what
 * appears on screen, so isShowing, dismiss and cancel are redirected to it. Callers configure
 * first and call showDialog last; the shorter progress setters can also update the visible bar
 * afterwards.
 */
package com.brivirio.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivirio.vfirstloveglo.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.fentevia.util.UDebug;

/**
 * Registers itself as the click listener of all six buttons and as the cancel listener of both
 * itself and mDialog, so all user input ends in onClick or onCancel.
 */
public class UDialog extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnCancelListener{
	private final String TAG = UDialog.class.getSimpleName();
	private Activity activity = null;
	/**
	 * The window actually shown; initView replaces it with a new Dialog each time, so a reference
	 * taken before showDialog points at a discarded window.
	 */
	private Dialog mDialog = null;
	
	private LinearLayout lay_dialog = null;
	private TextView tv_title = null;
	private RelativeLayout lay_button = null;
	private LinearLayout lay_button_two = null;
	private LinearLayout lay_button_three = null;
	private Button bt_ok = null;
	private Button bt_yes = null;
	private Button bt_no = null;
	private Button bt_one = null;
	private Button bt_two = null;
	private Button bt_three = null;
	
	private LinearLayout lay_checkbox;
	private CheckBox cb;
	private TextView tv_cb;
	
	private TextView tv_content_text_text = null;
	
	private LinearLayout lay_content_progress = null;
	private TextView tv_content_progress_text = null;
	/**
	 * Like the other view fields it is reassigned by every initView, so a reference kept across
	 * showDialog points at the old layout.
	 */
	public ProgressBar upb_progress = null;
	private TextView tv_content_progress_help = null;
	
	private ImageView iv_Image;
	
	
	
	/**
	 * These values are what btypebutton holds.
	 */
	public static final byte BUTTON_COUNT_ONE = 0;
	public static final byte BUTTON_COUNT_TWO = 1;
	public static final byte BUTTON_COUNT_THREE = 2;
	/**
	 * ZERO is 3, not 0; setButton(byte) maps anything outside 0..3 to it.
	 */
	public static final byte BUTTON_COUNT_ZERO = 3;
	
	/**
	 * These values are what btype holds.
	 */
	public static final byte TYPE_TEXT = 0;
	public static final byte TYPE_PROGRESS = 1;
	public static final byte TYPE_IMAGE = 2;
	
	/**
	 * Codes passed as which to UDialogClickListener.onClick; BUTTON_CANCEL comes from onCancel
	 * rather than from a view.
	 */
	public final static int BUTTON_YES = 1;
	public final static int BUTTON_NO = 2;
	public final static int BUTTON_OK = 3;
	public final static int BUTTON_ONE = 4;
	public final static int BUTTON_TWO = 5;
	public final static int BUTTON_THREE = 6;
	public final static int BUTTON_CANCEL = 7;
	
	private byte btype = TYPE_TEXT;
	private byte btypebutton = BUTTON_COUNT_ONE;
	public final static byte STYLE_FULL = 0;
	public final static byte STYLE_NOBUTTON = 1;
	
	
	
	
	/**
	 * Defaults shown until setTitle or a setButton overload replaces them; strOk, strYes/strNo and
	 * strOne..strThree each belong to one button layout.
	 */
	private String strTitle = "알림";
	private String strOk = "확인";
	private String strYes = "예";
	private String strNo = "아니오";
	private String strOne = "ONE";
	private String strTwo = "TWO";
	private String strThree = "THREE";
	private String strCheckBox = "";
	private boolean isSelected = false;
	private String strTextText="";
	private String strProgressText0="";
	private String strProgressText1="";
	private int nProgress = 0;
	private int nMax = 100;
	/**
	 * Read only where initView calls setCancelable, so setCancel takes effect at the next
	 * showDialog, which rebuilds the window.
	 */
	private boolean isCancel = false;
	
	private boolean isCheckBox = false;
	
	



	/**
	 * Kept so that the rebuild in showDialog uses the same theme the constructor chose.
	 */
	private boolean isFull = false;
	
	

	
	public UDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		initView(false);
	}

	public UDialog(Activity activity,boolean bFullScreen) {
		super(activity);
		this.activity = activity;
		initView(bFullScreen);
		
		
	}

	public void setTitle(String strTitle) {
		this.strTitle = strTitle;
	}
	/**
	 * Example: (byte)2 selects BUTTON_COUNT_THREE, while (byte)-1 or (byte)7 fails the range check
	 * and hides the whole button row.
	 */
	public void setButton(byte btypebutton) {
		if(btypebutton>=0&&btypebutton<=3)
			this.btypebutton = btypebutton;
		else
			this.btypebutton = BUTTON_COUNT_ZERO;
	}
	
	/**
	 * Each label overload also switches btypebutton, so whichever setButton call comes last
	 * decides which buttons showDialog reveals.
	 */
	public void setButton(String strOk) {
		this.strOk = strOk;
		this.btypebutton = BUTTON_COUNT_ONE;
	}
	
	public void setButton(String strYes,String strNo) {
		this.strYes = strYes;
		this.strNo = strNo;
		this.btypebutton = BUTTON_COUNT_TWO;
	}
	
	public void setButton(String strOne,String strTwo,String strThree) {
		this.strOne = strOne;
		this.strTwo = strTwo;
		this.strThree = strThree;
		
		
		this.btypebutton = BUTTON_COUNT_THREE;
	}
	
	/**
	 * dismiss clears isCheckBox, so the checkbox has to be requested again before each later
	 * showDialog.
	 */
	public void setCheckBox(boolean isChecked , String strCheckbox) {
		this.isCheckBox = true;
		this.strCheckBox = strCheckbox;
		this.isSelected = isChecked;
	}
	
	/**
	 * Like setImage and the four-argument setProgress, this overwrites btype, so the last of these
	 * calls picks the content shown.
	 */
	public void setText(String strText) {
		this.strTextText = strText;
		this.btype = TYPE_TEXT;
	}
	
	/**
	 * The image loads asynchronously and the callback shows mDialog itself once the bitmap
	 * arrives, and only if the activity is not finishing. A failed load leaves the dialog unshown.
	 * A cached image arrives inside this call, so it is applied after the showDialog that follows.
	 */
	public void setImage( String url ) {
		
		Glide.with(activity).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {

			@Override
			public void onResourceReady(final Bitmap bitmap,
					GlideAnimation<? super Bitmap> glideAnimation) {
				// Posts to the main looper so view changes and show run on the UI thread; iv_Image
				// and mDialog are read when the runnable runs, so it targets the window showDialog
				// built most recently.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						iv_Image.setImageBitmap(bitmap);
						iv_Image.setVisibility(View.VISIBLE);
						if( !mDialog.isShowing() && !activity.isFinishing() )
							mDialog.show();
					}
				});
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				
			}
			
		});
		this.btype = TYPE_IMAGE;
	}
	
	/**
	 * Only stores values; nothing reaches the views until showDialog, and unlike setProgress(int)
	 * the progress is not clamped here.
	 */
	public void setProgress(String strText0, String strText1,int nProgress,int nMax) {
		this.strProgressText0 = strText0;
		this.strProgressText1 = strText1;
		this.nProgress = nProgress;
		this.nMax = nMax;
		
		this.btype = TYPE_PROGRESS;
	}
	
	public void setProgress(String strText1,int nProgress ) {
		this.strProgressText1 = strText1;
		// Updates the visible help text at once when the view exists, besides storing it for the
		// next showDialog.
		if( tv_content_progress_help != null )
			tv_content_progress_help.setText( strProgressText1 );
		setProgress(nProgress);
	}
	
	public void setProgress(int nProgress) {
		this.nProgress = nProgress;
		
		// Clamps only from above: with nMax 100, 150 becomes 100, while -5 passes through
		// unchanged.
		if( nMax < this.nProgress )
			this.nProgress = nMax;
		
		if( upb_progress != null ) 
			upb_progress.setProgress(this.nProgress);
	}
	
	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}
	
	private void initView(boolean bFullScreen) {
		
		isFull = bFullScreen;
		// Each call inflates a fresh copy of the layout, so all view fields below are replaced and
		// earlier text, visibility and checkbox state are lost.
		LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.udialog, null);
		// The translucent themes let the background of lay_dialog show over the activity; the
		// Fullscreen variant also hides the status bar.
		int nStyle = android.R.style.Theme_Translucent_NoTitleBar;
		if( bFullScreen ) nStyle = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
		
		mDialog = new Dialog( activity, nStyle );
		mDialog.setOnCancelListener(this);

		lay_dialog = (LinearLayout) view.findViewById(R.id.lay_dialog);
		// ARGB with alpha 0x88, roughly 53 percent opaque black, acting as a dim overlay.
		lay_dialog.setBackgroundColor(0x88000000);

		tv_title = (TextView) view.findViewById(R.id.udialog_tv_title);
		
		lay_button = (RelativeLayout) view.findViewById(R.id.udialog_layout_button);
		lay_button_two = (LinearLayout) view.findViewById(R.id.udialog_layout_button_two);
		lay_button_three = (LinearLayout) view.findViewById(R.id.udialog_layout_button_three);
		
		bt_yes = (Button) view.findViewById(R.id.udialog_bt_yes);
		bt_no = (Button) view.findViewById(R.id.udialog_bt_no);
		bt_ok = (Button) view.findViewById(R.id.udialog_bt_ok);
		bt_one = (Button) view.findViewById(R.id.udialog_bt_one);
		bt_two = (Button) view.findViewById(R.id.udialog_bt_two);
		bt_three = (Button) view.findViewById(R.id.udialog_bt_three);
		
		bt_yes.setOnClickListener(this);
		bt_no.setOnClickListener(this);
		bt_ok.setOnClickListener(this);
		bt_one.setOnClickListener(this);
		bt_two.setOnClickListener(this);
		bt_three.setOnClickListener(this);
		
		tv_content_text_text = (TextView) view.findViewById(R.id.udialog_tv_content_text);
		
		lay_checkbox = (LinearLayout)	 view.findViewById(R.id.udialog_lay_checkbox);
		cb = (CheckBox) view.findViewById(R.id.cb_autonoti);
		tv_cb    = (TextView) view.findViewById(R.id.tv_checkbox);
		
		lay_content_progress = (LinearLayout)view.findViewById(R.id.udialog_content_load);
		tv_content_progress_text  = (TextView) view.findViewById(R.id.udialog_tv_load_text);
		
		iv_Image = (ImageView) view.findViewById(R.id.udialog_iv_image);
		
		upb_progress = (ProgressBar) view.findViewById(R.id.udialog_download);
		tv_content_progress_help  = (TextView) view.findViewById(R.id.udialog_tv_load_help);
		
		// Uses isCancel as it stands now; the call from a constructor always sees false.
		mDialog.setCancelable(isCancel);
		
		mDialog.addContentView(view, new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Registers onCancel on the outer Dialog too, so a cancel of either window reaches the
		// listener.
		setOnCancelListener(this);
	}

	public void showDialog() {
		// Returns early while the current window is visible, so a second call cannot rebuild it
		// underneath the user.
		if(isShowing()) return;

		// Rebuilds views and mDialog, so the settings below start from the inflated layout's
		// defaults.
		initView(isFull);
		
		tv_title.setText(strTitle);

		if (btypebutton == BUTTON_COUNT_THREE) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.VISIBLE);
			lay_button_two.setVisibility(View.GONE);
			bt_ok.setVisibility(View.GONE);

			bt_one.setText(strOne);
			bt_two.setText(strTwo);
			bt_three.setText(strThree);
		} else if (btypebutton == BUTTON_COUNT_TWO) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.VISIBLE);
			bt_ok.setVisibility(View.GONE);

			bt_yes.setText(strYes);
			bt_no.setText(strNo);
		} else if (btypebutton == BUTTON_COUNT_ONE) {
			lay_button.setVisibility(View.VISIBLE);
			lay_button_three.setVisibility(View.GONE);
			lay_button_two.setVisibility(View.GONE);
			bt_ok.setVisibility(View.VISIBLE);
			bt_ok.setText(strOk);
		} else if( btypebutton == BUTTON_COUNT_ZERO ) {
			// Only the outer row is hidden; the inner rows keep whatever visibility the freshly
			// inflated layout gives them.
			lay_button.setVisibility(View.GONE);
			
		}

		if (btype == TYPE_TEXT) {
			iv_Image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.VISIBLE);
			lay_content_progress.setVisibility(View.GONE);
			tv_content_text_text.setText(strTextText);
		} else if (btype == TYPE_PROGRESS) {
			iv_Image.setVisibility(View.GONE);
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.VISIBLE);
			tv_content_progress_text.setText(strProgressText0);
			upb_progress.setProgress(nProgress);
			upb_progress.setMax(nMax);
			tv_content_progress_help.setText(strProgressText1);
		} else if (btype==TYPE_IMAGE) {
			tv_content_text_text.setVisibility(View.GONE);
			lay_content_progress.setVisibility(View.GONE);

			// The bitmap itself is set by the setImage callback, not here; iv_Image stays empty
			// until it arrives.
			iv_Image.setVisibility(View.VISIBLE);
			
		}

		if (isCheckBox) {
			lay_checkbox.setVisibility(View.VISIBLE);
			tv_cb.setText(strCheckBox);
			cb.setChecked(isSelected);
		} else {
			lay_checkbox.setVisibility(View.GONE);
		}
		
		// Image dialogs are shown once the image has finished loading
		if( btype!=TYPE_IMAGE && !mDialog.isShowing() && (!activity.isFinishing()) )
			mDialog.show();
		
	}

	/**
	 * Reports the inner window, which is what is actually shown; the outer Dialog's own state is
	 * ignored.
	 */
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	public void dismiss() { 
		// Reset before the null check, so even a dismiss without a window hides the checkbox on
		// the next showDialog.
		isCheckBox = false;
		UDebug.debug(TAG , " dismiss ");
		if( mDialog == null ) return;
		
		if( isShowing() )
			mDialog.dismiss();
	}
	
	public void cancel() {
		// Cancels the outer Dialog and then mDialog; both have onCancel as their cancel listener.
		super.cancel();
		if( mDialog != null )
			mDialog.cancel();
		UDebug.debug(TAG , " cancel ");
	}

	public void exit() {
		// Unlike dismiss, leaves isCheckBox set and dismisses without checking isShowing.
		mDialog.dismiss();
		UDebug.debug(TAG , " exit ");
	}

	private UDialogClickListener mUDialogClickListener;

	public void setUDialogClickListener(UDialogClickListener l) {
		mUDialogClickListener = l;
	}

	public boolean getChecked() {
		// Reads the checkbox of the latest inflated layout; it still holds the user's choice
		// inside a listener callback, because the dismiss in onClick does not replace the views.
		return cb.isChecked();
	}

	public interface UDialogClickListener {
		public void onClick(UDialog dialog, int which);
	}

	/**
	 * dismiss() closes the dialog before the listener is told which button was pressed; unlike
	 * cancel() it sends no BUTTON_CANCEL, so a tap is handled once.
	 */
	@Override
	public void onClick(View v) { 
		
		dismiss();
		if (mUDialogClickListener == null) return;

		// Matches by view id, so only the six buttons wired in initView produce a code; any other
		// view only dismisses.
		if (v.getId() == R.id.udialog_bt_yes) {
			mUDialogClickListener.onClick(this, BUTTON_YES);
		} else if (v.getId() == R.id.udialog_bt_no) {
			mUDialogClickListener.onClick(this, BUTTON_NO);
		} else if (v.getId() == R.id.udialog_bt_ok) {
			mUDialogClickListener.onClick(this, BUTTON_OK);
		} else if (v.getId() == R.id.udialog_bt_one) {
			mUDialogClickListener.onClick(this, BUTTON_ONE);
		} else if (v.getId() == R.id.udialog_bt_two) {
			mUDialogClickListener.onClick(this, BUTTON_TWO);
		} else if (v.getId() == R.id.udialog_bt_three) {
			mUDialogClickListener.onClick(this, BUTTON_THREE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// BUTTON_CANCEL is sent for any cancel of either window, such as a back press once
		// setCancel(true) has been applied, or a call to cancel().
		if( mUDialogClickListener==null ) return;
			
		mUDialogClickListener.onClick(this, BUTTON_CANCEL);
	}
	
}
