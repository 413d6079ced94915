/*
 * Builds a one-button alert dialog whose header color, icon, triangle accent and button style come
 * from an integer type. Type 1 gives the info look and 4 the warning look; other values fall back
 * to the info color and icon, and the button uses sel_btn. Callers set title, content, button
 * text, listener, type and animation through chained setters before the dialog is first shown,
 * because onCreate reads those fields once when it builds the views. onStart plays the entry
 * animation, and dismiss either plays the exit animation and closes when it ends, or closes at
 * once.
 */
package shree.remindme.supports;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import shree.remindme.R;

public class PromptDialog extends Dialog{
	/**
	 * ARGB_8888 keeps an alpha channel, so pixels outside the drawn triangle stay transparent.
	 */
	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private TextView titleView, contentTextView, positiveButton;
	private CharSequence titleText, contentText, positiveText;
	private PromptClickListener positiveListener;
	private AnimationSet inAnimation;
	private AnimationSet outAnimation;
	private View contentView;
	/**
	 * Read only while onCreate builds the views, so changing it after the first show does not
	 * restyle the dialog.
	 */
	private int dialogType;
	/**
	 * When false, onStart plays no entry animation and dismiss closes the dialog directly.
	 */
	private boolean animationEnabled;

	public interface PromptClickListener {
		void onClick(PromptDialog dialog);
	}

	public PromptDialog(Context context) {
		this(context, 0);
	}

	public PromptDialog(Context context, int theme) {
		super(context, R.style.color_dialog);
		// Built here so outAnimation exists before setupListeners attaches its end listener during
		// onCreate.
		initAnimations();
	}

	private int iconForType(int dialogType) {
		switch (dialogType) {
			case 1:
				return R.drawable.ic_info;
			case 4:
				return R.drawable.icon_warning;
			default:
				return R.drawable.ic_info;
		}
	}

	/**
	 * ColorStateList uses the first matching state set, so order matters. With
	 * createButtonTextColor: a pressed enabled button gets the pressed gray, an enabled focused
	 * one gets black, an enabled unfocused one gets the type color, and the empty last set catches
	 * everything else.
	 */
	private ColorStateList createColorStateList(int enable, int pressed, int focused, int defaultColor) {
		int[] colors = new int[] { pressed, focused, enable, focused, defaultColor, enable };
		int[][] states = new int[6][2];
		states[0] = new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled };
		states[1] = new int[] { android.R.attr.state_enabled, android.R.attr.state_focused };
		states[2] = new int[] { android.R.attr.state_enabled };
		states[3] = new int[] { android.R.attr.state_focused };
		states[4] = new int[] { android.R.attr.state_window_focused };
		states[5] = new int[] { };
		ColorStateList colorStateList = new ColorStateList(states, colors);
		return colorStateList;
	}

	private Bitmap createTypedTriangleBitmap(int width, int height) {
		// Bitmap.createBitmap rejects non-positive sizes, so null is returned instead of a bitmap.
		if (width <= 0 || height <= 0) {
			return null;
		}
		return createTriangleBitmap(width, height, getContext().getResources().getColor(colorForType(dialogType)));
	}

	private Bitmap createTriangleBitmap(int width, int height, int color) {
		Bitmap result = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// Draws a downward-pointing triangle whose top edge spans the full width, e.g. width 700
		// and height 30 gives corners (0,0), (700,0) and (350,30).
		Path path = new Path();
		path.moveTo(0, 0);
		path.lineTo(width, 0);
		path.lineTo(width / 2, height);
		path.close();
		canvas.drawPath(path, paint);
		return result;
	}

	/**
	 * Returns a color resource id; callers turn it into a color with getColor.
	 */
	private int colorForType(int dialogType) {
		switch (dialogType) {
			case 1:
				return R.color.color_type_info;
			case 4:
				return R.color.color_type_warning;
			default:
				return R.color.color_type_info;
		}
	}

	private ColorStateList createButtonTextColor(int normal, int pressed) {
		return createColorStateList(normal, pressed, Color.BLACK, Color.BLACK);
	}

	private void initAnimations() {
		inAnimation = AnimationHelper.getInAnimation(getContext());
		outAnimation = AnimationHelper.getOutAnimation(getContext());
	}

	private void applyRoundedBackground(View view) {
		int corner = DisplayUtils.dp2px(getContext(), 6);
		// Radii go in pairs for top-left, top-right, bottom-right and bottom-left, so only the
		// bottom corners are rounded, matching the header rounded on top.
		float[] outerR = new float[] {0, 0, 0, 0, corner, corner, corner, corner};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setColor(Color.WHITE);
		drawable.getPaint().setStyle(Style.FILL);
		view.setBackgroundDrawable(drawable);
	}

	private int buttonBackgroundForType(int dialogType) {
		int result = R.drawable.sel_btn;
		if (dialogType != 0) {
			if (dialogType == 1) {
				result = R.drawable.sel_btn_info;
			} else if (dialogType == 4) {
				result = R.drawable.sel_btn_warning;
			}
		}
		return result;
	}
	private void styleButton(TextView button) {
		button.setTextColor(createButtonTextColor(getContext().getResources().getColor(colorForType(dialogType)),
				getContext().getResources().getColor(R.color.color_dialog_gray)));
		button.setBackgroundDrawable(getContext().getResources().getDrawable(buttonBackgroundForType(dialogType)));
	}

	private void animateIn(boolean animate) {
		if (animate) {
			contentView.startAnimation(inAnimation);
		}
	}

	private void animateOut(boolean animate) {
		if (animate) {
			contentView.startAnimation(outAnimation);
		} else {
			super.dismiss();
		}
	}

	private void initViews() {
		View rootView = View.inflate(getContext(), R.layout.layout_promptdialog, null);
		setContentView(rootView);
		// Sets the window width to 70% of the screen width, e.g. 756 px on a 1080 px wide screen.
		setDialogWidth();

		// The window's content frame, so the entry and exit animations move the whole dialog, not
		// just rootView.
		contentView = getWindow().getDecorView().findViewById(android.R.id.content);
		titleView = (TextView)rootView.findViewById(R.id.tvTitle);
		contentTextView = (TextView)rootView.findViewById(R.id.tvContent);
		positiveButton = (TextView)rootView.findViewById(R.id.btnPositive);
		View llBtnGroup = findViewById(R.id.llBtnGroup);

		ImageView ivLogo = (ImageView) rootView.findViewById(R.id.logoIv);
		ivLogo.setBackgroundResource(iconForType(dialogType));
		// Add a triangle in the type color below the header
		LinearLayout topLayout = (LinearLayout)rootView.findViewById(R.id.topLayout);
		ImageView triangleIv = new ImageView(getContext());
		triangleIv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dp2px(getContext(), 10)));
		// Same 70% width as the dialog window and the same 10dp height as the ImageView, so the
		// triangle spans the header.
		triangleIv.setImageBitmap(createTypedTriangleBitmap((int) (DisplayUtils.getScreenSize(getContext()).x * 0.7), DisplayUtils.dp2px(getContext(), 10)));
		topLayout.addView(triangleIv);

		styleButton(positiveButton);
		applyRoundedBackground(llBtnGroup);

		int radius = DisplayUtils.dp2px(getContext(), 6);
		// Only the four top radii are set, rounding the header's top corners to sit above the
		// button group's rounded bottom.
		float[] outerR = new float[] {radius, radius, radius, radius,0,0,0,0};
		RoundRectShape rr = new RoundRectShape(outerR, null, null);
		ShapeDrawable drawable = new ShapeDrawable(rr);
		drawable.getPaint().setStyle(Style.FILL);
		drawable.getPaint().setColor(getContext().getResources().getColor(colorForType(dialogType)));

		LinearLayout llTop = (LinearLayout)findViewById(R.id.llTop);
		llTop.setBackgroundDrawable(drawable);

		// The texts are applied only here, so later setter calls do not change a dialog that was
		// already created.
		titleView.setText(titleText);
		contentTextView.setText(contentText);
		positiveButton.setText(positiveText);
	}
	private void setDialogWidth() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = (int) (DisplayUtils.getScreenSize(getContext()).x * 0.7);
		getWindow().setAttributes(lp);
	}

	private void setupListeners() {
		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener the button does nothing, and it never dismisses by itself; the
				// listener must call dismiss.
				if (positiveListener != null) {
					positiveListener.onClick(PromptDialog.this);
				}
			}
		});
		setupExitAnimationListener();
	}

	private void setupExitAnimationListener() {
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Posting runs the real dismissal on a later message instead of inside the
				// animation callback.
				contentView.post(new Runnable() {
					@Override
					public void run() {
						dismissImmediately();
					}
				});
			}
		});
	}

	/**
	 * Calls the base dismiss directly, because the overridden dismiss would start the exit
	 * animation again instead of closing.
	 */
	private void dismissImmediately() {
		super.dismiss();
	}

	@Override
	public void dismiss() {
		// With animation on, this only starts the exit animation; the end listener does the actual
		// close.
		animateOut(animationEnabled);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		setupListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		animateIn(animationEnabled);
	}

	/**
	 * Each setter returns this so calls can be chained before show.
	 */
	public PromptDialog setAnimationEnable(boolean enabled) {
		animationEnabled = enabled;
		return this;
	}

	public PromptDialog setContentText(CharSequence content) {
		contentText = content;
		return this;
	}

	public PromptDialog setDialogType(int dialogType) {
		this.dialogType = dialogType;
		return this;
	}

	public PromptDialog setPositiveListener(CharSequence text, PromptClickListener listener) {
		positiveText = text;
		// Stores the button text and then delegates, so both overloads set the listener the same
		// way.
		return setPositiveListener(listener);
	}

	public PromptDialog setPositiveListener(PromptClickListener listener) {
		positiveListener = listener;
		return this;
	}

	public PromptDialog setTitleText(CharSequence title) {
		titleText = title;
		return this;
	}
}
