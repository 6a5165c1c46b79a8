/*
 * Renders a coin-balance badge into an offscreen bitmap and shows that bitmap as the view's
 * background, refreshing the number asynchronously. initialize must run first: it fixes the
 * bounds, allocates a bitmap of that size, paints a "---" placeholder and sends the first request.
 * update registers a listener with CallbackRegistry and sends a JSON request carrying the registry
 * id through JNIProxy. A successful reply repaints the bitmap with the balance. Clicking opens the
 * bank UI, and dismissing it requests the balance again; drawBalance reuses the same bitmap and
 * the cached coin icon on every repaint.
 */
package com.ralnevan.android.jp.widget;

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
import android.graphics.drawable.Drawable;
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

public class JPBalanceButton extends BalanceButton {

	/**
	 * Result of one balance request; only balance is drawn, while state and limitation only go to
	 * the log.
	 */
	public static final class BalanceInfo {
		public String state;
		public int limitation;
		public int balance;
	}

	/**
	 * Receives the outcome of one update request; each instance is registered with
	 * CallbackRegistry, and its registry id goes out as request_id.
	 */
	public static interface BalanceListener {
		void onSuccess(BalanceInfo info);
		void onError(com.ralnevan.android.Error error);
	}

    /**
     * Copy of the bounds given to initialize; drawBalance lays out against its width and height,
     * so it must be set before any repaint.
     */
    Rect bounds;
    /**
     * Text drawn above the balance; drawBalance gives it a default the first time it is still
     * null, and that value then persists across repaints.
     */
    String coinLabel;
    /**
     * Bitmap the size of the bounds that every drawBalance call clears and repaints; getImage
     * hands out this same instance.
     */
    Bitmap balanceImage;

    public JPBalanceButton(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public JPBalanceButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public JPBalanceButton(final Context context) {
        super(context);
    }

    @Override
    public void initialize(final Rect bounds) {
        // Copied so later changes to the caller's Rect do not move the layout.
        this.bounds = new Rect(bounds);
        this.setFrame(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        this.setAlpha(0xe5);
        // ARGB_8888 keeps an alpha channel, which the transparent clear and the rounded corners in
        // drawBalance depend on.
        this.balanceImage = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        // Placeholder shown until the first successful reply; if every request fails it stays.
        this.drawBalance("---");
        this.update();
        this.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        // The click itself only opens the bank UI; the balance is re-requested once that dialog
        // reports it was dismissed.
        this.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                 Service.showBankUi(new Service.OnDialogComplete() {
                    @Override
                    public void onDismiss() {
                        update();
                    }
                 });
            }
        });
    }

    @Override
    public void update() {
        // A new listener is built on every call, so each request gets its own registry id.
        BalanceListener listener = new BalanceListener() {

            @Override
            public void onSuccess(final BalanceInfo info) {
                Log2.debug("JPBalanceButton", "getBalance is successed!"
                        + " balance=" + info.balance
                        + ", limitation=" + info.limitation
                        + ", state=" + info.state);
                // Draws the raw integer, e.g. a balance of 1200 appears as "1200" with no
                // grouping.
                drawBalance(Integer.toString(info.balance));
            }

            @Override
            public void onError(final com.ralnevan.android.Error error) {
                // Errors only log; the bitmap keeps what it last showed, "---" if no request has
                // succeeded yet.
                Log2.error("JPBalanceButton", "getBalance error:" + error.toString());
            }

        };
        // The returned id is the only link between the reply and this listener, so it must go into
        // request_id.
        int rid = CallbackRegistry.getInstance().register(listener);

        try {
        JSONObject jsonObj = new JSONObject();

        jsonObj.put("request_id", Integer.toString(rid));
        jsonObj.put("namespace", "Bank.Jp.Balance");
        // The method is sent as the enum's ordinal, so reordering the SocialAPIs constants changes
        // the value on the wire.
        jsonObj.put("method", JNIProxy.SocialAPIs.BANK_JP_BALANCE_GET_BALANCE.ordinal());

        String request = jsonObj.toString();
        Log2.verbose("JPBalanceButton", "sending social api request:" + request);
        JNIProxy.sendSocialAPIRequest(request);
        } catch (Exception ex) {
            Log2.info("JPBalanceButton", "json serialize error:", ex);
        }
    }

    @Override
    public Bitmap getImage() {
        return balanceImage;
    }

    /**
     * Decoded on the first draw and reused afterwards; coinIconBounds holds the icon's full source
     * rectangle.
     */
    Bitmap coinIcon = null;
    Rect coinIconBounds = null;

    private void drawBalance(final String text) {
        // Drawing goes into the shared balanceImage; the view picks up the result only when it is
        // wrapped as the background at the end.
        final Canvas canvas = new Canvas(balanceImage);
        // A fresh config is built on every call, with values in pixels for a 148-pixel-wide
        // content box; they are scaled to the real size below.
        final LayoutConfig config = new LayoutConfig();
        {
            config.balanceSpec.width = 85;
            config.balanceSpec.height = 40;
            config.balanceSpec.padding.left = 5;
            config.balanceSpec.padding.bottom = 2;
            config.balanceSpec.padding.right = 3;
            config.balanceSpec.padding.top = 3;
        }
        {
            config.iconSpec.width  = 42;
            config.iconSpec.height = 42;
            config.iconSpec.padding.top = 3;
            config.iconSpec.padding.right = 5;
            config.iconSpec.padding.bottom = 1;
        }
        {
            config.labelSpec.height = 15;
            config.labelSpec.padding.bottom = 3;
            config.labelSpec.textSize = 8;
        }
        {
            config.titleSpec.textSize = 11;
        }
        config.cornerRadius = 6;
        config.strokeWidth = 2;
        final Rect inner = this.bounds;
        final int inner_height = inner.height();
        final int inner_width = inner.width();
        int content_height;
        int content_width;
        // fit a centered 3:1 box into the bounds
        if (inner_height * 3 > inner_width) {
            content_height = (inner_width / 3);
            content_width  = inner_width;
        } else {
            content_height = inner_height;
            content_width  = (inner_height * 3);
        }

        final Rect contentBounds = new Rect();
        contentBounds.top = (inner_height - content_height) / 2;
        contentBounds.left = ((inner_width - content_width) / 2);
        contentBounds.bottom = contentBounds.top + content_height;
        contentBounds.right = contentBounds.left + content_width;
        // all layout values are given for a content width of 148
        final float scale = contentBounds.width() / 148.0f;
        config.balanceSpec.scale(scale);
        config.iconSpec.scale(scale);
        config.labelSpec.scale(scale);
        config.titleSpec.scale(scale);
        config.cornerRadius *= scale;
        // strokeWidth is an int, so the compound assignment truncates: 2 × 1.216 gives 2, and any
        // scale below 0.5 gives 0.
        config.strokeWidth *= scale;
        // Traced at scale 1 with bounds of 148x60 (box 148x49 at top 5): this is 93, so
        // balanceGaugeBounds spans x 93 to 148.
        final float balanceWidth = (float) Math.floor(0
                + config.balanceSpec.padding.left
                + config.balanceSpec.width
                + config.balanceSpec.padding.right);
        Rect[] rectAry = splitHorizontal(contentBounds, (int) balanceWidth);
        final Rect balanceGaugeBounds = rectAry[1];
        final float balanceWidthWithoutArrow = (float) Math.floor(0
                + config.balanceSpec.padding.left
                + config.balanceSpec.width);
        rectAry = splitHorizontal(rectAry[0], (int) balanceWidthWithoutArrow);
        final float balanceHeight = (float) Math.floor(0
                + config.balanceSpec.padding.top
                + config.balanceSpec.height);
        rectAry = splitVertical(rectAry[0], (int) balanceHeight);
        rectAry = splitHorizontal(rectAry[0], (int) Math.floor(config.balanceSpec.padding.left));
        rectAry = splitVertical(rectAry[1], (int) Math.floor(config.balanceSpec.padding.top));
        // Continuing the trace, the splits strip the right padding, the area below the balance and
        // then the left and top padding, leaving balanceBounds at x 5..90, y 8..48, exactly 85x40.
        final Rect balanceBounds = rectAry[1];
        // Although it is named a width, this is the icon's top padding plus its width and is used
        // as a vertical length: 3 + 42 = 45 at scale 1.
        final float gaugeWidth = (float) Math.floor(0
            + config.iconSpec.padding.top
            + config.iconSpec.width);
        rectAry = splitHorizontal(balanceGaugeBounds, (int)Math.floor(config.iconSpec.width));
        rectAry = splitVertical(rectAry[0], (int)gaugeWidth);
        rectAry = splitVertical(rectAry[0], (int)Math.floor(config.iconSpec.padding.top));
        // In the trace the icon lands at x 93..135, y 8..50, a 42x42 square. This local shadows
        // the field of the same name, which holds the source rectangle.
        final Rect coinIconBounds = rectAry[1];
        // Takes a strip of label height plus bottom padding (18 at scale 1) off the top of
        // balanceBounds; the rest below it, y 26..48 in the trace, holds the balance text.
        rectAry = splitVertical(balanceBounds, (int)Math.floor(0
            + config.labelSpec.height
            + config.labelSpec.padding.bottom));
        final Rect coinTitleBounds = rectAry[1];
        rectAry = splitVertical(rectAry[0], (int)Math.floor(0
            + config.labelSpec.height));
        // The label takes the first 15 pixels of that strip, y 8..23 in the trace.
        final Rect coinLabelBounds = rectAry[0];

        makeTintPaint(Color.BLACK);
        makeTintPaint(Color.RED);
        makeTintPaint(Color.BLUE);
        makeTintPaint(0xffff6600);
        makeTintPaint(0xffffcc00);

        // The background covers the whole bitmap rather than the 3:1 content box, so the centered
        // content sits inside a full-size frame.
        final Rect outerBounds = new Rect(0, 0, bounds.width(), bounds.height());
        final float cornerRadius = config.cornerRadius;
        final int strokeWidth = config.strokeWidth;

        // CLEAR erases every pixel including alpha; without it the previous number would show
        // through the translucent background on a repaint.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // background.
        {
            GradientDrawable bgDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int [] {0xff2359af, 0xff1d3760});

            bgDrawable.setCornerRadius(cornerRadius);
            bgDrawable.setStroke(strokeWidth, 0xff000a15);
            bgDrawable.setBounds(outerBounds);
            bgDrawable.setAlpha(0xe5);
            bgDrawable.draw(canvas);
        }
        // coinicon
        {
            if (this.coinIcon == null) 
            {
		        BitmapFactory.Options opts = new BitmapFactory.Options();
		        this.coinIcon = BitmapFactory.decodeResource(SdkContext.getInstance().getActivity().getResources(), Platform.getInstance().getCoinWhiteDrawableId(), opts);
		        this.coinIconBounds = new Rect(0, 0, this.coinIcon.getWidth(), this.coinIcon.getHeight());
    		}
            Paint coinIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
            // Scales the whole source bitmap into the destination box whatever size was decoded;
            // the filter flag smooths that resize.
            canvas.drawBitmap(this.coinIcon, this.coinIconBounds, coinIconBounds,coinIconPaint);
        }

        // coinlabel
        {
            // Truncated to whole pixels: 8 at a scale of 1.216 gives 9.73, which becomes 9.
            final int labelTextSize = (int)config.labelSpec.textSize;
            if (this.coinLabel != null) {
            } else {
                this.coinLabel = "コイン";
            }
            final Paint labelPaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(0xffffffff);
            labelPaint.setTextSize(labelTextSize);
            labelPaint.setTypeface(Typeface.create("DroidSansJapanese", Typeface.NORMAL));
            final Paint.FontMetricsInt fontMetrics = labelPaint.getFontMetricsInt();
            // Places the baseline so the font's lowest extent touches the bottom of the label box.
            canvas.drawText(this.coinLabel,
                            coinLabelBounds.left,
                            coinLabelBounds.bottom - fontMetrics.bottom,
                            labelPaint);
        }

        // cointitle
        {
            final int textSize = (int)config.titleSpec.textSize;
            final Paint titlePaint = new Paint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            titlePaint.setColor(0xfff7da10);
            titlePaint.setTextSize(textSize);
            titlePaint.setTypeface(Typeface.create("DroidSans-Bold", Typeface.BOLD));
            final Paint.FontMetricsInt fontMetrics = titlePaint.getFontMetricsInt();
            // fontMetrics.top is negative, so subtracting it lowers the baseline until the tallest
            // glyph extent meets the top of the box.
            canvas.drawText(
                text,
                coinTitleBounds.left,
                coinTitleBounds.top - fontMetrics.top,
                titlePaint);
        }

        // Each repaint wraps the same bitmap in a new BitmapDrawable; setting it as the background
        // is what makes the view show the new pixels.
        final Drawable drawable = new BitmapDrawable(SdkContext.getInstance().getActivity().getResources(), balanceImage);
        setBackgroundDrawable(drawable);
    }

    /**
     * These helpers move only the right or bottom edge and never clamp, so a length past the
     * opposite edge yields a negative size.
     */
    private static void setWidth(final Rect bounds, final int width) {
        bounds.right = bounds.left + width;
    }

    private static void growWidth(final Rect bounds, final int deltawidth) {
        bounds.right += deltawidth;
    }

    private static void setHeight(final Rect bounds, final int height) {
        bounds.bottom = bounds.top + height;
    }

    private static void growHeight(final Rect bounds, final int deltaheight) {
        bounds.bottom += deltaheight;
    }

    /**
     * Holds the layout values for one drawBalance call; because each call builds a new instance,
     * scaling never builds up across repaints.
     */
    final class LayoutConfig {
        public final class LayoutSpec {
            public float textSize = 0.0f;
            public float width = 0.0f;
            public float height = 0.0f;
            public RectF padding = new RectF();
            /**
             * Multiplies every size and padding in place; calling it twice on one spec would apply
             * the factor twice.
             */
            public final void scale(float f) {
                this.textSize *= f;
                this.width *= f;
                this.height *= f;
                this.padding.top *= f;
                this.padding.left *= f;
                this.padding.bottom *= f;
                this.padding.right *= f;
            }
        }
        public LayoutSpec balanceSpec  = new LayoutSpec();
        public LayoutSpec iconSpec  = new LayoutSpec();
        public LayoutSpec labelSpec = new LayoutSpec();
        public LayoutSpec titleSpec = new LayoutSpec();
        public float cornerRadius;
        public int strokeWidth;
    }


    // Cuts a strip of |length| off the left side (the right side if negative); returns {strip, remainder}.
    private static Rect[] splitHorizontal(final Rect rect, final int length) {
        // Example: x 0..100 with length 30 gives strip 0..30 and remainder 30..100; length -30
        // gives strip 70..100 and remainder 0..70. With length 120 the remainder becomes 120..100,
        // a negative width.
        final Rect rightRect = new Rect(rect);
        final Rect leftRect = new Rect(rect);
        if (length < 0) {
            setWidth(leftRect, -length);
            growWidth(rightRect, length);
            leftRect.offset(rightRect.width(), 0);
            return new Rect[] {leftRect, rightRect};
        } else {
            setWidth(leftRect, length);
            rightRect.offset(length, 0);
            growWidth(rightRect, -length);
            return new Rect[] {leftRect, rightRect};
        }
    }

    // Cuts a strip of |length| off the top (the bottom if negative); returns {strip, remainder}.
    private static Rect[] splitVertical(final Rect rect, final int length) {
        // Same arithmetic on y: y 0..50 with length 10 gives strip 0..10 and remainder 10..50.
        final Rect bottomRect = new Rect(rect);
        final Rect topRect = new Rect(rect);
        if (length < 0) {
            setHeight(topRect, -length);
            growHeight(bottomRect, length);
            topRect.offset(0, bottomRect.height());
            return new Rect[] {topRect, bottomRect};
        } else {
            setHeight(topRect, length);
            bottomRect.offset(0, length);
            growHeight(bottomRect, -length);
            return new Rect[] {topRect, bottomRect};
        }
    }

    /**
     * Uses the given color at alpha 51 of 255, which is 20%; setAlpha after setColor replaces the
     * color's own alpha, so 0xffff6600 also ends up at 51.
     */
    private static android.graphics.Paint makeTintPaint(final int color) {
        final Paint tintPaint = new Paint();
        tintPaint.setColor(color);
        tintPaint.setAlpha(51);
        return tintPaint;
    }

}
