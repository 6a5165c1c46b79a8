package com.selrovan.pay.mobile.appchinasecservice.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.os.Looper;


import com.selrovan.pay.mobile.appchinasecservice.callback.RequestListener;
import com.selrovan.pay.mobile.appchinasecservice.utils.DataStore;
import com.selrovan.pay.mobile.appchinasecservice.utils.DesProxy;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.model.Credentials;
import com.selrovan.pay.mobile.protocol.request.ChargeRequest;
import com.selrovan.pay.mobile.protocol.request.LoginRequest;
import com.selrovan.pay.mobile.protocol.response.LoginResponse;
import com.selrovan.pay.mobile.protocol.response.Response;
import com.selrovan.pay.mobile.protocol.response.TransIdResponse;
import com.selrovan.pay.server.PayServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PayRequestServiceTest {
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ResourceUtil.init(app);
		server = PayServer.start(app);
		server.setPaying(false);
		DataStore.getInstance().setDesKey(DesProxy.d());
		DataStore.getInstance().setToken("t" + System.nanoTime());
	}

	/** Sends through the transport and runs the UI thread until the reply arrives. */
	public static <T extends Response> T await(Sender send) throws Exception {
		final Response[] reply = new Response[1];
		send.to(new RequestListener<Response>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onResponse(Response response) {
				reply[0] = response;
			}
		});
		for (int i = 0; i < 2000 && reply[0] == null; i++) {
			Thread.sleep(10);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(reply[0]);
		return (T) reply[0];
	}

	public interface Sender {
		void to(RequestListener listener);
	}

	private LoginRequest login(String user, String pwd) {
		LoginRequest req = new LoginRequest();
		req.type = 2;
		if (user != null) {
			req.account = new Credentials();
			req.account.username = user;
			req.account.password = DesProxy.encrypt(pwd, DataStore.getInstance().getDesKey());
		}
		return req;
	}

	@Test
	public void loginAndChargeGoThroughTheServer() throws Exception {
		server.addAccount("player1", "pass123", 0);
		LoginResponse ok = await(l -> PayRequestService.getInstance().send(null, login("player1", "pass123"), l));
		assertEquals(1, ok.result);
		assertEquals("player1", DesProxy.decrypt(ok.data, DataStore.getInstance().getDesKey()));
		LoginResponse bad = await(l -> PayRequestService.getInstance().send(null, login("player1", "wrong1"), l));
		assertEquals(0, bad.result);

		TransIdResponse trans = await(l -> PayRequestService.getInstance().send(null, new ChargeRequest(), l));
		ChargeRequest charge = new ChargeRequest();
		charge.transId = trans.transId;
		charge.amount = 500;
		TransIdResponse refused = await(l -> PayRequestService.getInstance().sendCharge(null, charge, l));
		assertEquals(0, refused.status);
		assertNotEquals(0, refused.code);
		assertEquals(Integer.valueOf(0), server.balance("player1"));
	}

	@Test
	public void aFailedRequestGivesAnErrorReplyOfItsClass() throws Exception {
		LoginResponse reply = await(l -> PayRequestService.getInstance().send(null, login(null, null), l));
		assertEquals(-1, reply.status);
		assertEquals(-1, reply.code);
		assertNotNull(reply.message);
	}
}
