/*
 * Checks that launch shows the login screen with the application, the image loader and the crash
 * handler in place, that a registered number logs in and stores its username and IM id, and that
 * an empty number, unticked terms or an unregistered number keep the user on the login screen with
 * a toast.
 */
package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.application.MyApplication;
import com.galredor.vchuang.sharedpreferences.SharePreferce;
import com.galredor.vchuang.utils.CrashHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Start and log in, and the login's errcode branches. */
public class LoginJobTest extends AppTestCase {
	@Test
	public void startOpensLoginScreenWithLoaderAndCrashHandlerReady() {
		LoginActivity login = launch();
		assertEquals("登录", ((TextView) login.findViewById(R.id.text_base_title)).getText().toString());
		assertSame(login.getApplication(), MyApplication.getInstance());
		assertTrue(ImageLoader.getInstance().isInited());
		// The crash handler must already be the default handler for uncaught exceptions once the
		// screen is up.
		assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
		// the IM stand-in starts signed out; the login screen sets its defaults
		assertEquals("", MyApplication.getInstance().getUserName());
		SharePreferce prefs = SharePreferce.getInstance(login);
		assertEquals("0", prefs.getString("validate_mode"));
		assertTrue(prefs.getBoolean("checkClause"));
	}

	@Test
	public void registeredNumberLogsInToHome() throws Exception {
		MainActivity home = login("13800000001");
		SharePreferce prefs = SharePreferce.getInstance(home);
		assertEquals("13800000001", prefs.getString("username"));
		// The IM id is the phone number with a u prefix, kept both in preferences and in the
		// application.
		assertEquals("u13800000001", prefs.getString("im_hx_id"));
		assertEquals("u13800000001", MyApplication.getInstance().getUserName());
	}

	@Test
	public void emptyNumberOrUncheckedTermsIsRefused() {
		LoginActivity login = launch();
		// With nothing typed, the toast is the same one as for unticked terms, so one message
		// covers both failures.
		click(login, R.id.bt_login);
		assertEquals("请同意条款并确认已输入账号", waitForToast("toast"));
		type(login, R.id.editname, "13800000001");
		// Tapping the check image unticks the terms, which start ticked per checkClause, so this
		// attempt is refused even with a number typed.
		click(login, R.id.image_check);
		click(login, R.id.bt_login);
		// Waits until two toasts have been shown, because the text alone would already match the
		// first toast.
		waitFor("second toast", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("请同意条款并确认已输入账号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void loginErrcodeOtherThanZeroOrTwoToastsServerMessage() {
		LoginActivity login = launch();
		// No account with this number is registered in this test, so the server answers with an
		// errcode other than 0 or 2 and its message is shown as it stands.
		type(login, R.id.editname, "13800000009");
		click(login, R.id.bt_login);
		assertEquals("该号码还未注册，请先注册", waitForToast("server message"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
