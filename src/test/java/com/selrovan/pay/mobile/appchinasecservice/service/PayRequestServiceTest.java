/*
 * Sends a sign-in with no account through PayRequestService to the locally started PayServer,
 * waits for the listener's reply, and checks that the failure still arrives as a LoginResponse
 * with status and code -1 and a message.
 */
package com.selrovan.pay.mobile.appchinasecservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Looper;

import com.selrovan.pay.mobile.appchinasecservice.callback.RequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.request.LoginRequest;
import com.selrovan.pay.mobile.protocol.response.LoginResponse;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.server.PayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PayRequestServiceTest {
	/** The SDK's callbacks read the reply without a null check, so a failed request must still give one. */
	@Test
	public void aFailedRequestGivesAnErrorReplyOfItsClass() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResourceUtil.init(app);
		PayServer.start(app);
		// A one-element array, because the anonymous listener can only capture effectively final
		// locals.
		final Response[] reply = new Response[1];
		// A sign-in without an account is one the server cannot read.
		PayRequestService.getInstance().send(app, new LoginRequest(), new RequestListener<Response>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(Response response) {
				reply[0] = response;
			}
		});
		// Polls at most 2000 rounds of 10 ms, about 20 s, and stops as soon as a reply is in;
		// idling the main looper runs whatever was posted to it.
		for (int i = 0; i < 2000 && reply[0] == null; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		// With no reply in time, casting null passes and the next line fails with a
		// NullPointerException; a reply of another Response class fails the cast itself.
		LoginResponse failed = (LoginResponse) reply[0];
		assertEquals(-1, failed.status);
		assertEquals(-1, failed.code);
		assertNotNull(failed.message);
	}
}
