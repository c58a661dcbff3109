package com.galredor.vchuang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galredor.vchuang.activity.Brand;
import com.galredor.vchuang.activity.LoginActivity;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.broadcastreceiver.CallPhoneReceiver;
import com.easemob.chatuidemo.DemoHXSDKHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigInteger;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Shared set-up of the app's tests: the stand-in server on a free loopback port, with the JVM's
 * HTTP proxy setting pointing the app's fixed server addresses at it, and helpers that drive
 * the app as a user does and wait for Volley's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	protected static final String HOST = "http://203.0.113.10:1015";
	protected StubServer server;
	private DeviceRows contacts;

	/** Stand-in for the device's contacts and call-log providers (Robolectric has neither): rows in memory. */
	public static class DeviceRows extends ContentProvider {
		public final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(new ContentValues(values));
			return ContentUris.withAppendedId(uri, rows.size());
		}

		/** Only the "delete all" ("1=1") the app sends. */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int n = rows.size();
			rows.clear();
			return n;
		}

		/** Phone lookups match the number; a sort order means the call log's newest first. */
		@Override
		public Cursor query(Uri uri, String[] cols, String selection, String[] args, String order) {
			List<ContentValues> l = new ArrayList<ContentValues>(rows);
			if (order != null)
				Collections.sort(l, (a, b) -> Long.compare(b.getAsLong(CallLog.Calls.DATE), a.getAsLong(CallLog.Calls.DATE)));
			MatrixCursor c = new MatrixCursor(cols);
			for (ContentValues v : l) {
				if (uri.getPath().startsWith("/phone_lookup") && !uri.getLastPathSegment().equals(v.getAsString(Phone.NUMBER)))
					continue;
				Object[] row = new Object[cols.length];
				for (int i = 0; i < cols.length; i++)
					row[i] = v.get(cols[i]);
				c.addRow(row);
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void startServer() throws Exception {
		// static state of the app that outlives one test's Application (one process per test here)
		CallPhoneReceiver.manager = null;
		MainActivity.imInfoByPhone.clear();
		MainActivity.imInfoByHxId.clear();
		MyApplication.hxSDKHelper = new DemoHXSDKHelper();
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what other threads posted to the main looper until the condition holds (15 s at most). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > deadline)
				fail("timed out waiting for: " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for the latest toast and returns its text. */
	protected static String waitForToast(String what) {
		waitFor(what, () -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Starts the activity the given one started, as the framework would, and returns it. */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A next(Activity from, Class<A> expected) {
		Intent[] holder = new Intent[1];
		waitFor(expected.getSimpleName() + " started", () -> (holder[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), holder[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, holder[0]).setup().get();
	}

	/** Opens the launcher activity through the manifest's MAIN/LAUNCHER intent. */
	protected LoginActivity launch() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull(launch);
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view " + id, v);
		v.performClick();
	}

	/** Registers the number on the server from this device, as the register screen does. */
	protected String register(String phone) throws Exception {
		String reply = post("/api/quickreg", "appid=31&username=" + phone);
		if (!reply.contains("\"errcode\":0"))
			fail(reply);
		return phone;
	}

	/** Logs a registered number in from the launcher screen and returns the home screen it opens. */
	protected MainActivity login(String phone) throws Exception {
		register(phone);
		LoginActivity login = launch();
		type(login, R.id.editname, phone);
		click(login, R.id.bt_login);
		return next(login, MainActivity.class);
	}

	/** POSTs a form to the server with this device's User-Agent, through the proxy setting. */
	protected String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(HOST + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("User-Agent", MyApplication.getInstance().getPhoneImei());
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		in.close();
		return body;
	}

	/** Adds a contact to the device's contacts (name and number), as a contacts app does. */
	protected void contact(String name, String phone) {
		if (contacts == null)
			contacts = Robolectric.setupContentProvider(DeviceRows.class, ContactsContract.AUTHORITY);
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, phone);
		context().getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Starts the Brand page the screen opened; checks its title and returns its URL. */
	protected static String page(Activity from, String title) {
		Brand brand = next(from, Brand.class);
		assertEquals(title, brand.getIntent().getStringExtra("url_title"));
		return brand.getIntent().getStringExtra("url_key");
	}

	/** The errmsg of a server reply. */
	protected static String msg(String reply) throws Exception {
		return new JSONObject(reply).getString("errmsg");
	}

	/** MD5 hex, worked out here rather than by the app's own helper. */
	protected static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
	}

	/** Volley's network dispatcher threads alive now: each new request queue starts four more. */
	protected static long volleyThreads() {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
	}

	protected static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
