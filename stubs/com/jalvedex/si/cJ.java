// Stand-in for the closed Papaya social SDK jar: an HTTP GET whose end is told on the main thread.
package com.jalvedex.si;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class cJ
{
	public interface b
	{
		void requestFailed(cJ request, int statusCode);

		void requestFinished(cJ request);
	}

	private final URL url;
	private final boolean useCaches;
	private b delegate;
	private byte[] data;

	public cJ(URL url, boolean useCaches)
	{
		this.url = url;
		this.useCaches = useCaches;
	}

	public void setDelegate(b delegate)
	{
		this.delegate = delegate;
	}

	public byte[] getData()
	{
		return data;
	}

	public void start(boolean async)
	{
		if (async) new Thread(() -> new Handler(Looper.getMainLooper()).post(fetch())).start();
		else fetch().run();
	}

	/** Makes the request and returns the telling of its end. */
	private Runnable fetch()
	{
		int status;
		try
		{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(useCaches);
			status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK)
			{
				try (InputStream in = conn.getInputStream())
				{
					data = in.readAllBytes();
				}
				return () -> delegate.requestFinished(this);
			}
		}
		catch (IOException e)
		{
			status = -1;
		}
		final int failed = status;
		return () -> delegate.requestFailed(this, failed);
	}
}
