// Stands in for com.dropbox.client2.android.AndroidAuthSession, the Android part of the Dropbox SDK
// (not served). Sign-in completes at once with a locally made token pair, and every request goes
// as plain http to the local server named by system property dropbox.server (host:port).
package com.dropbox.client2.android;

import java.util.Random;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.protocol.HttpContext;

import android.content.Context;

import com.dropbox.client2.session.AbstractSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession extends AbstractSession {
	private boolean authenticated;
	private HttpClient client;

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type) {
		super(appKeyPair, type);
	}

	public AndroidAuthSession(AppKeyPair appKeyPair, AccessType type,
			AccessTokenPair accessTokenPair) {
		super(appKeyPair, type, accessTokenPair);
	}

	/** The user signs in at once: no browser, the sign-in is waiting to be finished. */
	public void startAuthentication(Context context) {
		// The context is ignored here, whereas the Dropbox SDK uses it to open its sign-in screen.
		authenticated = true;
	}

	public boolean authenticationSuccessful() {
		return authenticated;
	}

	/** Sets a new token pair (the local server takes any) and returns the user id. */
	public String finishAuthentication() {
		authenticated = false;
		Random random = new Random();
		setAccessTokenPair(new AccessTokenPair(Long.toHexString(random.nextLong()),
				Long.toHexString(random.nextLong())));
		return "1";
	}

	private static String[] server() {
		return System.getProperty("dropbox.server", "127.0.0.1:8089").split(":");
	}

	@Override
	public String getAPIServer() {
		return server()[0];
	}

	@Override
	public String getContentServer() {
		return server()[0];
	}

	@Override
	public String getWebServer() {
		return server()[0];
	}

	/** The client asks for https://host:443; every request is sent as http to host:port. */
	@Override
	public synchronized HttpClient getHttpClient() {
		if (client == null)
			client = new DefaultHttpClient() {
				@Override
				protected ClientConnectionManager createClientConnectionManager() {
					SchemeRegistry registry = new SchemeRegistry();
					registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					return new ThreadSafeClientConnManager(getParams(), registry);
				}

				@Override
				protected HttpRoutePlanner createHttpRoutePlanner() {
					return new HttpRoutePlanner() {
						public HttpRoute determineRoute(HttpHost target, HttpRequest request,
								HttpContext context) {
							String[] s = server();
							return new HttpRoute(new HttpHost(s[0], Integer.parseInt(s[1])));
						}
					};
				}
			};
		return client;
	}
}
