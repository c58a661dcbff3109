/*
 * One phone contact that derives an uppercase pinyin string and a group letter from the name, and
 * orders itself by them for the sorted contact list.
 */
package com.galredor.vchuang.bean;

import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;

/**
 * 手机联系人（A–Z 列表的一行）：姓名、号码和分组字母
 */
public class ContactInfo implements Comparable<ContactInfo> {
	private String name;
	private String phone;
	/**
	 * All pinyin tokens of the trimmed name are concatenated in uppercase. It stays "" for a null
	 * name.
	 */
	private String pinyin = "";
	/**
	 * "#" is kept unless the first pinyin character is an uppercase letter, e.g. a name whose
	 * pinyin starts with "1".
	 */
	private String sortLetters = "#";

	public ContactInfo(String name, String phone) {
		this.name = name;
		this.phone = phone;
		if (name != null) {
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.trim());
			for (HanziToPinyin.Token token : tokens) {
				pinyin += token.target.toUpperCase();
			}
		}
		// 拼音首字母 A–Z，其余归入 "#"
		if (pinyin.length() > 0 && pinyin.substring(0, 1).matches("[A-Z]")) {
			sortLetters = pinyin.substring(0, 1);
		}
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * A–Z 在前（按拼音），"#" 在后
	 */
	@Override
	public int compareTo(ContactInfo another) {
		// Entries under "#" always sort after lettered ones. Inside each group, entries are
		// ordered by the full pinyin string.
		if (sortLetters.equals("#") != another.sortLetters.equals("#")) {
			return sortLetters.equals("#") ? 1 : -1;
		}
		return pinyin.compareTo(another.pinyin);
	}
}
