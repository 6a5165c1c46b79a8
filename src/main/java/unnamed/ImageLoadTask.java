/*
 * Downloads an image from a URL on a background thread. Then, on the UI thread, it sets the image
 * as a button's background, shows the button, marks the captcha as shown and hides the progress
 * bar. The drawable field carries the image from doInBackground to onPostExecute.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;
import cn.torsazo.vpay.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 异步加载图片类
 */
public class ImageLoadTask extends AsyncTask<String, String, String> {

	/** 网络图片路径 */
	private String imageUrl;
	/** 进度条UI */
	private ProgressBar progressBar;
	/** 按钮UI */
	private Button button;
	/** 背景 */
    private Drawable drawable;

	/**
	 * 初始化页面UI，图片地址
	 * 
	 * @param button
	 *            背景按钮
	 * @param imageUrl
	 *            图片URL
	 */
	public ImageLoadTask(Button button, String imageUrl, ProgressBar progressBar) {
		super();
		this.button = button;
		this.imageUrl = imageUrl;
		this.progressBar = progressBar;
	}

	/**
	 * 异步加载图片
	 */
	@Override
	protected String doInBackground(String... params) {
		// params are ignored, since the URL comes from the constructor. On a malformed URL or a
		// failed read the error is printed and drawable stays null. The method always returns
		// null.
		try {
		 	drawable = Drawable.createFromStream(new URL(imageUrl).openStream(), "test");
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		// This runs even when the download failed: the button then gets a null background but is
		// still shown, and captchaShown is still set.
		MicopaymentGlobalInfo.captchaShown = true;
		MicopaymentGlobalInfo.captchaRow.setBackgroundResource(Utils
				.getResourceId(Utils.context, "drawable",
						"vpay_input_bg"));
		button.setBackgroundDrawable(drawable);
		// setWidth takes pixels, so 80 is a fixed pixel width whatever the screen density.
		button.setWidth(80);
		button.setVisibility(View.VISIBLE);
		if (progressBar != null) {
			progressBar.setVisibility(View.GONE);
		}
	}
}
