/*
 * Runs on whichever executor it is submitted to, as RequestExecutor does in PluginReinitTask; it
 * sends the body as UTF-8 text and reads the whole reply into memory before publishing it.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

/**
 * POSTs one request to the vpay server and puts the reply into the one reply slot
 * (MicopaymentGlobalInfo.responseXml), unless the request was cancelled meanwhile. The read
 * times out before the waiting task gives up (about 40 s), so no late reply reaches the next
 * task.
 */
public class HttpRequest extends CallbackTask {
	/**
	 * Read only once, after the reply has arrived, so a cancelled request still makes its full
	 * network round trip; it just leaves the slot alone.
	 */
	public boolean cancelled;
	private final String url;
	private final String body;

	public HttpRequest(String url, String body) {
		// PluginReinitTask reads the outcome by polling the shared slot, not through a callback.
		super(null);
		this.url = url;
		this.body = body;
	}

	@Override
	public Object compute() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Up to 10 s to connect plus 30 s for a read, against the waiter's 201 polls of 200
			// ms, which is 40.2 s.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				in.transferTo(reply);
			}
			// The text is returned as well as stored, so a runner that gets the task result does
			// not have to read the slot.
			String text = new String(reply.toByteArray(), StandardCharsets.UTF_8);
			if (!cancelled) {
				MicopaymentGlobalInfo.responseXml = text;
			}
			return text;
		} catch (Exception e) {
			// Any failure, including an HTTP error status that makes getInputStream throw, sets
			// failed and rethrows the cause wrapped; the slot keeps its previous value.
			failed = true;
			throw new IllegalStateException(e);
		}
	}
}
