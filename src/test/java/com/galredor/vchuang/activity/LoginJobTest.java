package com.galredor.vchuang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galredor.vchuang.AppTestCase;
import com.galredor.vchuang.MainActivity;
import com.galredor.vchuang.R;
import com.galredor.vchuang.sharedpreferences.SharePreferce;

import org.junit.Test;

public class LoginJobTest extends AppTestCase {
	@Test
	public void registeredNumberLogsInToHome() throws Exception {
		MainActivity home = login("13800000001");
		assertNotNull(home);
		assertEquals("13800000001", SharePreferce.getInstance(home).getString("username"));
	}

	@Test
	public void emptyNumberIsRefused() {
		LoginActivity login = launch();
		click(login, R.id.bt_login);
		assertEquals("请同意条款并确认已输入账号", waitForToast("toast"));
	}
}
