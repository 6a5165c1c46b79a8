/*
 * Drives the native engine from GLSurfaceView's render thread. Surface creation and size changes
 * go straight to native code. Every other call from outside that thread is queued as a Runnable,
 * and the queue is run at the start of the next onDrawFrame, before nativeRender. The
 * SetNeedCallBack_* methods and GameView's touch handling use this queue, so their native calls
 * run only on the GL thread and in the order they were posted.
 */
package com.oblaza.urbanchaserdl;

import android.opengl.GLSurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs the native game engine on the GL thread. The SDK results reach it here from the UI thread:
 * each SetNeedCallBack_* holds its result until the next frame hands it to the engine.
 */
public class GameRenderer implements GLSurfaceView.Renderer
{
	static
	{
		// Loads the engine library when the class initializes, before any native method can be
		// called.
		System.loadLibrary("urbanchaser");
	}

	public static native void nativeInit();
	public static native void nativeResize(int width, int height);
	public static native void nativeRender();
	public static native void nativeTouch(int action, float x, float y);
	public static native void nativeAmazonProductCount(int count);
	public static native void nativeAmazonProductInfo(int index, String sku, String price);
	public static native void nativeAmazonGetProductListFinished();
	public static native void nativeAmazonPurchaseFinished(int result);
	public static native void nativeDianJinGetUpdatePoints(int points);
	public static native void nativeDianJinGetUpdatePointsFailed(int result);
	public static native void nativeMogabePurchaseFinished(int result);
	public static native void nativePapayaPurchaseFinished(int result);
	public static native void nativeUCLogInFinish(int code);
	public static native void nativeUCChargeReturn(int code, float amount);

	/**
	 * Guarded by this renderer's monitor: post adds to it, and onDrawFrame copies and empties it.
	 */
	private final ArrayList<Runnable> mPending = new ArrayList<Runnable>();

	synchronized void post(Runnable r)
	{
		mPending.add(r);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeInit();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		nativeResize(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl)
	{
		Runnable[] pending;
		synchronized (this)
		{
			// The queue is copied and cleared under the lock, then run outside it. A task that
			// posts again therefore lands in the next frame rather than in this loop, and posters
			// never wait on native work.
			pending = mPending.toArray(new Runnable[0]);
			mPending.clear();
		}
		for (Runnable r : pending)
		{
			r.run();
		}
		// Queued results reach the engine before the frame that may react to them is drawn.
		nativeRender();
	}

	/**
	 * Each method captures its arguments and defers the native call to the next frame. While the
	 * view is paused no frames are drawn, so posted results wait until rendering resumes.
	 */
	public void SetNeedCallBack_Amazon_ProductCount(int count) { post(new Runnable() { public void run() { nativeAmazonProductCount(count); } }); }
	public void SetNeedCallBack_Amazon_ProductInfo(int index, String sku, String price) { post(new Runnable() { public void run() { nativeAmazonProductInfo(index, sku, price); } }); }
	public void SetNeedCallBack_Amazon_GetProductListFinished() { post(new Runnable() { public void run() { nativeAmazonGetProductListFinished(); } }); }
	public void SetNeedCallBack_Amazon_PurchaseFinished(int result) { post(new Runnable() { public void run() { nativeAmazonPurchaseFinished(result); } }); }
	public void SetNeedCallBack_DianJin_GetUpdatePoints(int points) { post(new Runnable() { public void run() { nativeDianJinGetUpdatePoints(points); } }); }
	public void SetNeedCallBack_DianJin_GetUpdatePointsFailed(int result) { post(new Runnable() { public void run() { nativeDianJinGetUpdatePointsFailed(result); } }); }
	public void SetNeedCallBack_Mogabe_PurchaseFinished(int result) { post(new Runnable() { public void run() { nativeMogabePurchaseFinished(result); } }); }
	public void SetNeedCallBack_Papaya_PurchaseFinished(int result) { post(new Runnable() { public void run() { nativePapayaPurchaseFinished(result); } }); }
	public void SetNeedCallBack_UC_LogInFinish(int code) { post(new Runnable() { public void run() { nativeUCLogInFinish(code); } }); }
	public void SetNeedCallBack_UC_ChargeReturn(int code, float amount) { post(new Runnable() { public void run() { nativeUCChargeReturn(code, amount); } }); }
}
