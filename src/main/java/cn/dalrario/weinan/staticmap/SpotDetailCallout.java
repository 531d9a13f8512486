/*
 * Builds the callout shown over a map spot. It is a rounded bubble with a grey-to-black gradient,
 * holding a bold white title and a play icon, with a small black triangle drawn under it. The
 * bubble and the triangle are children of this RelativeLayout, and the triangle is placed below
 * the bubble by referring to the bubble's id. Callers set the title and swap the play icon's
 * background through getPlayView. transitionIn grows the whole callout out of its bottom centre
 * while fading it in.
 */
package cn.dalrario.weinan.staticmap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

public class SpotDetailCallout extends RelativeLayout {
	private TextView titleView;
	private ImageView playView;

	public SpotDetailCallout(Context context) {
		super(context);

		LinearLayout bubbleLayout = new LinearLayout(context);
		bubbleLayout.setOrientation(LinearLayout.HORIZONTAL);

		GradientDrawable bubbleDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xe6888888,0xff000000 });
		bubbleDrawable.setCornerRadius(6);
		bubbleDrawable.setStroke(2, 0xdd000000);
		
		// setBackground exists only from API 16 (Jelly Bean), so older releases fall back to the
		// deprecated setBackgroundDrawable with the same drawable.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			bubbleLayout.setBackground(bubbleDrawable);
		} else {
			bubbleLayout.setBackgroundDrawable(bubbleDrawable);
		}
		// The id is what the nub's BELOW rule points at, so it only has to be unique among this
		// layout's children.
		bubbleLayout.setId(1);
		bubbleLayout.setGravity(Gravity.CENTER_VERTICAL);
		bubbleLayout.setPadding(10, 10, 10, 10);

		RelativeLayout.LayoutParams bubbleLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(bubbleLayout, bubbleLayoutParams);

		Nub nub = new Nub(context);
		RelativeLayout.LayoutParams nubLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		nubLayoutParams.addRule(RelativeLayout.BELOW, bubbleLayout.getId());
		nubLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(nub, nubLayoutParams);

		LinearLayout labelLayout = new LinearLayout(context);
		labelLayout.setGravity(Gravity.CENTER_VERTICAL);
		labelLayout.setOrientation(LinearLayout.HORIZONTAL);
		labelLayout.setPadding(10, 10, 10, 10);

		LinearLayout.LayoutParams labelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		labelLayoutParams.setMargins(12, 0, 12, 0);

		// The label row sits inside the bubble, so the bubble's 10 px padding and the row's own
		// padding and 12 px side margins add up around the title.
		bubbleLayout.addView(labelLayout, labelLayoutParams);

		titleView = new TextView(getContext());
		titleView.setTextColor(0xffffffff);
		titleView.setTextSize(15);
		// Titles wider than 250 px wrap onto more lines instead of widening the bubble.
		titleView.setMaxWidth(250);
		titleView.setTypeface(android.graphics.Typeface.SANS_SERIF,
				android.graphics.Typeface.BOLD);
		titleView.setText("");
		labelLayout.addView(titleView);

		playView = new ImageView(getContext());
		// The icon is set as a background, not an image, because that is the property the activity
		// later swaps between play and stop drawables.
		playView.setBackgroundResource(R.drawable.spot_control_play);
		labelLayout.addView(playView);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * Hands out the play icon so the owner can switch it between play and stop states while this
	 * callout stays on screen.
	 */
	public View getPlayView() {
		return playView;
	}

	public void transitionIn() {
		// Scales both axes from 0 to 1 around a pivot at half the width and the full height, the
		// bottom centre where the nub points, so the callout grows out of its anchor point.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				1);
		scaleAnimation.setInterpolator(new OvershootInterpolator(1.2f));
		scaleAnimation.setDuration(250);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
		alphaAnimation.setDuration(200);
		// Passing false lets each child keep its own timing: the scale overshoots with tension 1.2
		// over 250 ms, while the fade finishes earlier at 200 ms.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(alphaAnimation);
		startAnimation(animationSet);
	}

	/**
	 * Fixed-size view that draws a filled, anti-aliased black triangle pointing down from the
	 * bubble toward the spot.
	 */
	private static class Nub extends View {
		private Paint paint = new Paint();
		private Path path = new Path();

		public Nub(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xff000000);
			paint.setAntiAlias(true);

			// The path starts at (0,0), runs to the top-right corner (20,0) and down to the tip
			// (10,15), then closes back to the start.
			path.lineTo(20, 0);
			path.lineTo(10, 15);
			path.close();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The size ignores the measure specs and matches the path's 20 by 15 px bounds, so the
			// whole triangle is drawn and nothing more.
			int width = 20;
			int height = 15;
			setMeasuredDimension(width, height);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
			super.onDraw(canvas);
		}
	}

}
