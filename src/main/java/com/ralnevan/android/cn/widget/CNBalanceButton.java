/*
 * Draws a balance badge into an offscreen bitmap sized to the bounds given to initialize, and
 * shows that bitmap as the view's background. initialize must run first, because it sets the
 * bounds and image that drawBalance and getImage use. It draws a "---" placeholder and then calls
 * update. update sends a balance request through JNIProxy, tagged with a callback id from
 * CallbackRegistry, and a successful answer redraws the badge with the new number. Regaining
 * window focus and dismissing the bank dialog opened by a click both call update again.
 */
package com.ralnevan.android.cn.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Platform;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import org.json.JSONObject;

public class CNBalanceButton extends BalanceButton {
	
	/**
	 * Offscreen ARGB bitmap the size of bounds, which drawBalance clears and repaints on every
	 * call; it is null until initialize runs.
	 */
	Bitmap image;

	/**
	 * A copy of the rect passed to initialize, so later changes to the caller's rect don't move
	 * the view; its width and height size both image and the layout frame.
	 */
	Rect bounds;
	
	public CNBalanceButton(Context context) {
		super(context);
	}
	
	public CNBalanceButton(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	
	public CNBalanceButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void initialize(Rect bounds) {
		// set member variable
		this.bounds = new Rect(bounds);
		
		// set view param
		int left, top, right, bottom;
		left = this.bounds.left;
		top  = this.bounds.top;
		right  = this.bounds.right;
		bottom = this.bounds.bottom;
		this.setFrame(left, top, right, bottom);
		// 229 out of 255 is roughly 90 percent opacity; drawBalance uses the same value for the
		// background shape.
		this.setAlpha(229);
		
		// initialize image
		this.image = Bitmap.createBitmap(this.bounds.width(), this.bounds.height(), Bitmap.Config.ARGB_8888);
		// The placeholder gives the badge content before any balance arrives; a successful update
		// callback replaces it.
		this.drawBalance("---");
		this.update();
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		OnClickListener l = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the bank UI and refreshes the balance when it is dismissed, so the badge
				// shows the balance as it stands when the dialog closes.
				Service.showBankUi(new Service.OnDialogComplete() {
					
					@Override
					public void onDismiss() {
						CNBalanceButton.this.update();
					}
				});
			}
		};
		this.setOnClickListener(l);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Only gaining focus triggers a refresh; losing focus does nothing beyond the superclass.
		if (hasFocus) {
			Log2.verbose("CNBalanceButton", "update in onWindowFocusChanged");
			this.update();
		}
	}

	// call native APIs
	@Override
	public void update() {
		// On success the badge is redrawn with the integer balance; errors are only logged, so the
		// previous text stays.
		final OnGetBalanceComplete balanceCallback = new OnGetBalanceComplete() {
			
			@Override
			public void onSuccess(Balance balance) {
				Log2.debug("CNBalanceButton", "getBalance is successed! balance=" + balance.balance + ", limitation=" + balance.limitation + ", state=" + balance.state);
				CNBalanceButton.this.drawBalance(Integer.toString(balance.balance));
			}
			
			@Override
			public void onError(com.ralnevan.android.Error error) {
				Log2.error("CNBalanceButton", "getBalance error:" + error.toString());
			}
		};
		
		// Each update registers a new callback. The id the registry returns is sent as the
		// request_id string, alongside the namespace and the method number.
		int callbackId = CallbackRegistry.getInstance().register(balanceCallback);
		
		try {
			JSONObject request = new JSONObject();
			request.put("request_id", Integer.toString(callbackId));
			request.put("namespace", "Bank.Cn.Balance");
			// The method is sent as the enum ordinal, so reordering SocialAPIs changes the number
			// that is sent.
			request.put("method", JNIProxy.SocialAPIs.BANK_CN_BALANCE_GET_BALANCE.ordinal());
				
			Log2.verbose("CNBalanceButton", "sending social api request:" + request.toString());
			JNIProxy.sendSocialAPIRequest(request.toString());
		}
		catch (Exception ex) {
			// A failure while building or sending the JSON is logged at info level, and the badge
			// keeps its current text.
			Log2.info("CNBalanceButton", "json serialize error:", ex);
		}
	}
	
	// for Button
	@Override
	public Bitmap getImage() {
		// Returns the same bitmap that drawBalance paints into; it is null before initialize.
		return this.image;
	}

	/**
	 * Coin icon decoded on the first drawBalance and reused afterwards, together with a source
	 * rect covering the whole icon.
	 */
	Bitmap iconBitmap = null;
	Rect iconSrcRect = null;
	/**
	 * A value set before the first drawBalance is drawn instead of the default label.
	 */
	String currencyLabel;

	/**
	 * Parsed balance reply: the amount, a limit and a state string.
	 */
	static public class Balance {
		
		public int balance;

		public int limitation;

		public String state;

		public static Balance createFromJson(JSONObject json) {
			Balance bal = new Balance();
			bal.setFromJson(json);
			return bal;
		}

		/**
		 * optInt gives 0 for a missing or non-numeric field, so a partial reply yields zeros
		 * rather than an exception.
		 */
		public void setFromJson(JSONObject json) {
			this.state = json.optString("state");
			this.limitation = json.optInt("limitation");
			this.balance = json.optInt("balance");
		}

	}
	
	/**
	 * Callback for update: onSuccess receives the parsed Balance, and onError receives the
	 * platform error.
	 */
	public interface OnGetBalanceComplete {
	    public void onSuccess(Balance balance);
	    public void onError(com.ralnevan.android.Error error);
	}
	
	final class BalanceStyle {
		/**
		 * Dimensions of one cell, designed for a frame 148 units wide and resized by scale.
		 */
		public final class BoxSpec {
			public float textSize = 0.0f;
			public float width = 0.0f;
			public float height = 0.0f;
			public RectF padding;
			
			BoxSpec() {
				this.padding = new RectF();
			}
			
			/**
			 * Multiplies the text size, width, height and all four paddings by one ratio; calling
			 * it twice compounds the ratio.
			 */
			final public void scale(float ratio) {
				this.textSize *= ratio;
				this.width *= ratio;
				this.height *= ratio;
				this.padding.top *= ratio;
				this.padding.left *= ratio;
				this.padding.bottom *= ratio;
				this.padding.right *= ratio;
			}
		}

		public BoxSpec balanceBox;
		public BoxSpec iconBox;
		public BoxSpec currencyBox;
		public BoxSpec limitBox;
		public float cornerRadius;
		public int strokeWidth;

		BalanceStyle() {
			this.balanceBox = new BoxSpec();
			this.iconBox = new BoxSpec();
			this.currencyBox = new BoxSpec();
			this.limitBox = new BoxSpec();
		}
	}
	
	/**
	 * set* keeps the left or top edge and fixes the size; grow* adds to the far edge, and a
	 * negative value shrinks it.
	 */
	static private void setWidth(Rect rect, int value) {
		rect.right = rect.left + value;
	}
	
	static private void growWidth(Rect rect, int value) {
		rect.right += value;
	}
	
	static private void setHeight(Rect rect, int value) {
		rect.bottom = rect.top + value;
	}
	
	static private void growHeight(Rect rect, int value) {
		rect.bottom += value;
	}
	
	/**
	 * Cuts from into two side-by-side rects. A positive width puts that many left-hand pixels in
	 * first and the rest in second. A negative width puts the rightmost width-magnitude pixels in
	 * first. Example: left 0, right 100 and width -30 give first 70..100 and second 0..70.
	 */
	static private Rect[] splitHorizontal(Rect from, int width) {
		Rect first, second;
		second = new Rect(from);
		first = new Rect(from);
		if (width < 0) {
			setWidth(first, -width);
			growWidth(second, width);
			first.offset(second.width(), 0);
		} else {
			setWidth(first, width);
			second.offset(width, 0);
			growWidth(second, -width);
		}
		return new Rect[] {first, second};
	}

	/**
	 * Same split along the vertical axis: a positive height puts the top strip in first, and a
	 * negative one puts the bottom strip of that magnitude in first.
	 */
	static private Rect[] splitVertical(Rect from, int height) {
		Rect first, second;
		second = new Rect(from);
		first = new Rect(from);
		if (height < 0) {
			setHeight(first, -height);
			growHeight(second, height);
			first.offset(0, second.height());
		} else {
			setHeight(first, height);
			second.offset(0, height);
			growHeight(second, -height);
		}
		return new Rect[] {first, second};
	}
	
	static private void createColorPaint(int color) {
		Paint p = new Paint();
		p.setColor(color);
		p.setAlpha(51);
	}
	
	private void drawBalance(String balanceString) {
		Canvas canvas = new Canvas(this.image);
		
		final String fontName = "DroidSansJapanese";
		final String boldFontName = "DroidSans-Bold";
		final String defaultCurrency = "M\u5e01";

		// Layout values for the 148-wide design; a new object is built on each call, so the
		// scaling below never compounds.
		final BalanceStyle styleMini = new BalanceStyle();
		styleMini.balanceBox.width = 85.0f;
		styleMini.balanceBox.height = 40.0f;
		styleMini.balanceBox.padding.left = 5.0f;
		styleMini.balanceBox.padding.bottom = 2.0f;
		styleMini.balanceBox.padding.right = 3.0f;
		styleMini.balanceBox.padding.top = 3.0f;

		styleMini.iconBox.width = 42.0f;
		styleMini.iconBox.height = 42.0f;
		styleMini.iconBox.padding.top = 3.0f;
		styleMini.iconBox.padding.right = 5.0f;
		styleMini.iconBox.padding.bottom = 1.0f;

		styleMini.currencyBox.height = 15.0f;
		styleMini.currencyBox.padding.bottom = 3.0f;
		styleMini.currencyBox.textSize = 8.0f;

		styleMini.limitBox.textSize = 11.0f;
		styleMini.cornerRadius = 6.0f;
		styleMini.strokeWidth = 2;
		
		final Rect priceFrame = this.bounds;

		int boundsHeight = priceFrame.height();
		int boundsWidth = priceFrame.width();
		int frameWidth, frameHeight;
		
		// Fits the largest 3:1 frame into the bounds. Example: 300x60 gives a frame of 180 by 60;
		// 148x100 gives 148 by 49, because 148 / 3 truncates to 49.
		if (boundsHeight * 3 > boundsWidth) {
			frameWidth = boundsWidth;
			frameHeight = frameWidth / 3;
		} else {
			frameHeight = boundsHeight;
			frameWidth = boundsHeight * 3;
		}
		
		Rect defaultFrame = new Rect();
		// Centres the frame; for 148x100 the top is (100 - 49) / 2 = 25 and the left is 0.
		defaultFrame.top = (boundsHeight - frameHeight) / 2;
		defaultFrame.left = (boundsWidth - frameWidth) / 2;
		defaultFrame.bottom = defaultFrame.top + frameHeight;
		defaultFrame.right = defaultFrame.left + frameWidth;
		float defaultFrameWidth = defaultFrame.width();
		
		final float defaultWidth = 148.0f;
		// A 148-wide frame gives a ratio of 1.0; a 180-wide frame gives about 1.216.
		final float scaleRatio = defaultFrameWidth / defaultWidth;
		final BalanceStyle style = styleMini;

		style.balanceBox.scale(scaleRatio);
		style.iconBox.scale(scaleRatio);
		style.currencyBox.scale(scaleRatio);
		style.limitBox.scale(scaleRatio);
		style.cornerRadius *= scaleRatio;
		// Truncated after scaling: 2 times 1.216 is 2.43, which becomes 2.
		style.strokeWidth = (int)(style.strokeWidth * scaleRatio);

		Rect frame = defaultFrame;
		Rect tmpRect[] ;

		// determin cell distination rect
		tmpRect = splitHorizontal(frame, (int)Math.floor(style.balanceBox.padding.left + style.balanceBox.width + style.balanceBox.padding.right));
		// With ratio 1.0 and a frame of (0,25)-(148,74), the left cell is 93 wide (5 + 85 + 3,
		// floored), and the right cell, 93..148, holds the icon.
		Rect leftCell = tmpRect[0]; Rect rightCell = tmpRect[1];

		tmpRect = splitHorizontal(leftCell, (int)Math.floor(style.balanceBox.padding.left + style.balanceBox.width));
		leftCell = tmpRect[0];

		tmpRect = splitVertical(leftCell, (int)Math.floor(style.balanceBox.padding.top + style.balanceBox.height));
		leftCell = tmpRect[0];

		tmpRect = splitHorizontal(leftCell, (int)Math.floor(style.balanceBox.padding.left));
		tmpRect = splitVertical(tmpRect[1], (int)Math.floor(style.balanceBox.padding.top));
		// In that example the left cell is trimmed to 90 wide and 43 high, then the 5-pixel left
		// and 3-pixel top paddings are removed, leaving (5,28)-(90,68), an 85x40 box.
		final Rect balanceDstRect = tmpRect[1];

		tmpRect = splitHorizontal(rightCell, (int)Math.floor(style.iconBox.width));
		rightCell = tmpRect[0];
		
		tmpRect = splitVertical(rightCell, (int)Math.floor(style.iconBox.padding.top + style.iconBox.width));
		tmpRect = splitVertical(tmpRect[0], (int)Math.floor(style.iconBox.padding.top));
		// In the same example the icon lands at (93,28)-(135,70), which is 42x42.
		final Rect iconDstRect = tmpRect[1];
		
		tmpRect = splitVertical(balanceDstRect, (int)Math.floor(style.currencyBox.height + style.currencyBox.padding.bottom));
		// The part of the balance box below currency height plus bottom padding (18 in the
		// example) becomes limitDstRect, (5,46)-(90,68).
		final Rect limitDstRect = tmpRect[1];

		tmpRect = splitVertical(tmpRect[0], (int)Math.floor(style.currencyBox.height));
		// The currency row is the top 15 pixels of the balance box, (5,28)-(90,43) in the example.
		final Rect currencyDstRect = tmpRect[0];
		
		// font size
		final int currencyFontSize = (int)style.currencyBox.textSize;
		// Font sizes are truncated to int; 11 scaled by 1.216 gives 13.
		final int limitFontSize = (int)style.limitBox.textSize;

		createColorPaint(Color.BLACK);
		createColorPaint(Color.RED);
		createColorPaint(Color.BLUE);
		createColorPaint(0xFFFF6600);
		createColorPaint(0xFFFFCC00);

		final Rect imageFrame = priceFrame;
		final float cornerRadius = style.cornerRadius;
		final int strokeWidth = style.strokeWidth;

		// Clears the reused bitmap to transparent so earlier text and corners don't show through
		// the new drawing.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		// generate rounded rect drawable
		GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[] {0xFF2359AF, 0xFF1D3760});
		background.setCornerRadius(cornerRadius);
		background.setStroke(strokeWidth, 0xFF000A15);
		// The background covers the whole bitmap from (0,0), not the centred frame; only the cells
		// use the frame.
		Rect bounds = new Rect(0, 0, imageFrame.width(), imageFrame.height());
		background.setBounds(bounds);
		background.setAlpha(229);
		background.draw(canvas);

		if (this.iconBitmap == null) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			this.iconBitmap = BitmapFactory.decodeResource(SdkContext.getInstance().getActivity().getResources(),
					Platform.getInstance().getCoinWhiteDrawableId(), opt);
			// The source rect spans the whole decoded icon, so drawBitmap scales the icon into the
			// scaled iconDstRect.
			this.iconSrcRect  = new Rect(0, 0, this.iconBitmap.getWidth(), this.iconBitmap.getHeight());
			
		}
		// Filtering and dithering smooth the icon when it is scaled.
		Paint drawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
		canvas.drawBitmap(this.iconBitmap, this.iconSrcRect, iconDstRect, drawPaint);

		final String typeNameString;
		// Falls back to defaultCurrency the first time and keeps that label afterwards.
		if (this.currencyLabel != null) {
			typeNameString = this.currencyLabel;
		} else {
			this.currencyLabel = defaultCurrency;
			typeNameString = this.currencyLabel;
		}

		Paint currencyTextPaintClosure = new Paint(
				Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		currencyTextPaintClosure.setColor(Color.WHITE); 
		currencyTextPaintClosure.setTextSize(currencyFontSize);
		currencyTextPaintClosure.setTypeface(Typeface.create(fontName,Typeface.NORMAL)); 
		
		// fontMetrics.bottom is positive; subtracting it from the row's bottom raises the baseline
		// so the lowest glyph pixels end on that edge.
		Paint.FontMetricsInt fontMetrics = currencyTextPaintClosure.getFontMetricsInt();
		// bottom mergin in place by specify letter to draw
		canvas.drawText(typeNameString, currencyDstRect.left, currencyDstRect.bottom - fontMetrics.bottom, currencyTextPaintClosure);

		// draw
		Paint limitTextPaintClosure = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		// The balanceString argument is drawn with this paint into limitDstRect.
		limitTextPaintClosure.setColor(0xFFF7DA10); 
		limitTextPaintClosure.setTextSize(limitFontSize); 
		limitTextPaintClosure.setTypeface(Typeface.create(boldFontName, Typeface.BOLD)); 
		
		// limitFontMetrics.top is negative. Subtracting it lowers the baseline so the tallest glyphs
		// start at the rect's top edge.
		Paint.FontMetricsInt limitFontMetrics = limitTextPaintClosure.getFontMetricsInt();
		// top mergin in place by specify letter to draw
		canvas.drawText(balanceString, limitDstRect.left, limitDstRect.top - limitFontMetrics.top, limitTextPaintClosure);

		// Each draw wraps the updated bitmap in a new BitmapDrawable that uses the activity's
		// resources, and sets it as the background so the view shows the new content.
		BitmapDrawable drawable = new BitmapDrawable(SdkContext.getInstance().getActivity().getResources(), this.image);
		this.setBackgroundDrawable(drawable);
	}
}
