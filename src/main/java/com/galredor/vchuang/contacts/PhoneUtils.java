/*
 * Reads the phone's contacts provider: one method looks up a single number's display name, the
 * other lists all numbered contact rows as sorted ContactInfo items.
 */
package com.galredor.vchuang.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.galredor.vchuang.bean.ContactInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 读取手机通讯录
 */
public class PhoneUtils {

	/**
	 * 号码对应的联系人姓名，找不到时返回 ""
	 */
	public static String getContactNameFromPhoneNum(Context context, String number) {
		String name = "";
		// A null or empty number returns "" without querying.
		if (number == null || number.length() == 0) {
			return name;
		}
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			// Only the first matching row's name is used.
			if (cursor.moveToFirst() && cursor.getString(0) != null) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return name;
	}

	/**
	 * 手机联系人（有号码的），按 A–Z 再 # 排序；号码去掉空格和 "-"
	 */
	public static List<ContactInfo> getContacts(Context context) {
		List<ContactInfo> list = new ArrayList<ContactInfo>();
		Cursor cursor = context.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a number are skipped. Each phone row becomes its own entry, so a
				// contact with two numbers appears twice.
				if (cursor.getString(1) != null) {
					// Whitespace and hyphens are removed, e.g. "12 34-56" becomes "123456".
					list.add(new ContactInfo(cursor.getString(0), cursor.getString(1).replaceAll("[\\s-]", "")));
				}
			}
			cursor.close();
		}
		// Ordering comes from ContactInfo.compareTo. A null cursor yields an empty list.
		Collections.sort(list);
		return list;
	}
}
