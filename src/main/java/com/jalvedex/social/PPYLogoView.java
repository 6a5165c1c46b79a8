package com.jalvedex.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jalvedex.si.S;
import com.jalvedex.si.W;
import com.jalvedex.si.bU;
import com.jalvedex.si.bV;
import com.jalvedex.si.bp;
import com.jalvedex.si.br;
import com.jalvedex.si.cJ;
import com.jalvedex.si.ce;
import com.jalvedex.si.ci;
import com.jalvedex.si.s;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PPYLogoView extends ImageView implements cJ.b, PPYSocial.Delegate {

	private Context context;
	private Drawable currentDrawable = null;
	private Drawable pressedDrawable = null;
	private int badgeSize = 12;
	private Paint paint;
	private Bitmap bitmap = null;
	private int textSize = 12;
	private int count = 0;
	private boolean showBadge = false;
	private boolean requestPending = false;
	private String badgeText = "1";
	
	public void onAccountChanged(int newState, int oldState) {
		bV.w("onAccountChanged!!");
		showRegister();
		startRequest();
	}
	
	/**
	* Constructor of the logo view.
	* @param context The context.
	*/
	public PPYLogoView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	/**
	* Constructor of logo view, used when inflating from an xml file.
	* @param context The context.
	* @param attrs Attribute set.
	*/
	public PPYLogoView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		currentDrawable = this.getDrawable();
		badgeSize = ce.rp(12);
		textSize = ce.rp(12);
		init();		
	}

	public PPYLogoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		currentDrawable = this.getDrawable();
		badgeSize = ce.rp(12);
		textSize = ce.rp(12);
		init();
	}
	
	private void init() {
		paint = new Paint();
		bitmap = BitmapFactory.decodeResource(getResources(), W.drawableID("banner_notification"));
		PPYSocial.addDelegate(this);
		final PPYLogoView logoView = this; 
		this.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				s.openPRIALink(logoView.getContext(), "static_home", "home");				
			}
		});
		
		startRequest();
	}
	
	private void setPress() {
		final PPYLogoView logoView = this;
		this.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					logoView.currentDrawable = logoView.pressedDrawable;
					logoView.invalidate();
				} else
				if (event.getAction() == MotionEvent.ACTION_UP) {
					logoView.currentDrawable = logoView.getDrawable();
					logoView.invalidate();					
				}
				return false;
			}
		});
		return;
	}
	
	private void showRegister(){
		int times = bp.getInstance().jn;
		bV.d("times = " + times);
		if(times == 5 || (times %10 == 0 && times > 0))
			ce.showRegister(context, 1, true);
	}

	/**
	* Sets the pressed image.
	* @param resId Resource id of the pressed image.
	*/
	public void setPressedImage(int resId) {
		InputStream iStream = this.getContext().getResources().openRawResource(resId);
		pressedDrawable = new BitmapDrawable(iStream);
		setPress();
	}

	/**
	* Sets the pressed image.
	* @param imageBitmap Bitmap of the pressed image.
	*/
	public void setPressedImage(Bitmap imageBitmap) {
		pressedDrawable = new BitmapDrawable(imageBitmap);
		setPress();
	}
	
	private void drawBitmap(Canvas canvas){
		canvas.drawBitmap(bitmap, null, new RectF(new Rect(this.getWidth()-2*badgeSize,0,this.getWidth(),2*badgeSize)), paint);
	}
	
	private void drawText(Canvas canvas){
		paint.setTextSize(textSize);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();

		int baseLineY = (int) (Math.ceil(fm.bottom - fm.top) / 2 - fm.bottom);         
		canvas.drawText(badgeText, this.getWidth()-badgeSize, baseLineY+badgeSize-1, paint);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int left = 0,top = badgeSize*2*1/4,right = this.getWidth() - badgeSize*2*1/4,bottom = this.getHeight();		
		if (currentDrawable != null) {
			currentDrawable.setBounds(left, top, right, bottom);
			currentDrawable.draw(canvas);
		}
		
		if(showBadge){
			drawBitmap(canvas);
			drawText(canvas);
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		this.currentDrawable = getDrawable();
		this.invalidate();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		this.currentDrawable = getDrawable();
		this.invalidate();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		this.currentDrawable = getDrawable();
		this.invalidate();
	}
	
	@Override
	public void onSessionUpdated() {
		bV.w("onSessionUpdated!!");
		showRegister();
		startRequest();
	}

	@Override
	public void onScoreUpdated() {}
	
	private void startRequest(){
		if(br.getInstance().isConnected()){
			String  url = S.cR + "getunread_Notifications_amt?uid=" + PPYSession.getInstance().getUID();
			if(!this.requestPending){
				cJ request = new cJ(ci.createURL(url), false);
				request.setDelegate(this);
				request.start(true);
				this.requestPending = true;
			}
		}
	}
	
	@Override
	public void requestFailed(cJ request, int statusCode) {	
		this.requestPending = false;
		bV.w("requestFailed statuscode = %d " , statusCode);
	}

	@Override
	public void requestFinished(cJ request) {
		this.requestPending = false;
		String content = bU.utf8String(request.getData(), null);		
		bV.d("finished content = %s", content);
		
		JSONObject jsonResponse = ci.parseJsonObject(content);
		try {
			count = jsonResponse.getInt("notificationCnt");
		} catch (JSONException e){
			bV.e("logo view get data from json error");
		}
		if (count > 99){
			count = 99;
		} else if (count<0){
			count = 0;
		}
		badgeText = Integer.valueOf(count).toString();
		if(count<=0){
			showBadge = false;
		} else {
			showBadge = true;
		}
		invalidate();
	}
}
