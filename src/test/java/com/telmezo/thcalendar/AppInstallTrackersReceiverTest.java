/*
 * Checks that an install-referrer broadcast results in a POST to the feed URL. A local HTTP server
 * records the first line of each body it receives in a queue. The test points Feed_Info_URL at
 * that server, sends the broadcast and runs the main looper. It then compares the posted body with
 * the id the app saved and checks that the receiver went async.
 */
package com.telmezo.thcalendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppInstallTrackersReceiverTest {
	@Test
	public void broadcastPostsReferrerWithSavedId() throws Exception {
		LinkedBlockingQueue<String> Posted = new LinkedBlockingQueue<>();
		// Port 0 lets the system choose a free port, which the next lines read back.
		HttpServer Server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		Server.createContext("/referrer/", exchange -> {
			Posted.add(new Scanner(exchange.getRequestBody()).nextLine());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		Server.start();
		// The handler listens only under /referrer/, so the post is found only if the receiver
		// adds that path to this base.
		CommonFunction.Feed_Info_URL = "http://127.0.0.1:" + Server.getAddress().getPort() + "/";
		Application context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=a&b c"));
		ShadowLooper.idleMainLooper();
		String Id = context.getSharedPreferences("Prefs_Install_Referrer", 0).getString("Install_Referrer_Response", null);
		// The referrer is form-encoded: "=" becomes %3D, "&" becomes %26 and the space becomes
		// "+". The poll waits up to 20 seconds because the post finishes off the main thread.
		assertEquals("referrer=utm_source%3Da%26b+c&Package_Name=" + context.getPackageName() + "&referrer_unique_id=" + Id, Posted.poll(20, TimeUnit.SECONDS));
		assertTrue(shadowOf(shadowOf(context).getRegisteredReceivers().get(0).broadcastReceiver).wentAsync());
		Server.stop(0);
	}
}
