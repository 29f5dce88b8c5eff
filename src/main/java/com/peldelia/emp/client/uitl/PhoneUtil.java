/*
 * Collects contact names and mobile numbers from the Android contacts provider into two parallel
 * lists, where index i of the name list belongs to index i of the number list. One constructor
 * scans every contact and queries its phone rows; the other reads the phone rows of one contact
 * id. Both strip "+86" and otherwise keep only all-digit numbers starting with 1.
 */
package com.peldelia.emp.client.uitl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.util.ArrayList;

/**
 * 手机通讯录辅助操作类
 * 
 */
public class PhoneUtil {

	/**
	 * 所有手机号值列表
	 */
	private ArrayList<String> phoneLs;

	/**
	 * 所有通讯录姓名值列表
	 */
	private ArrayList<String> nameLs;

	/**
	 * 通过 手机通讯录 提供上下文对象的方式 获取到的所有的通讯录信息对象
	 * 
	 * @param ctx
	 */
	public PhoneUtil(Context ctx) {
		phoneLs = new ArrayList<String>();
		nameLs = new ArrayList<String>();

		ContentResolver cr = ctx.getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(Contacts.CONTENT_URI, null, null, null, null);
		// The outer cursor is assumed non-null; a null display name is kept as an empty string.
		while (cursor.moveToNext()) {
			// 取得联系人名字
			int nameFieldColumnIndex = cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			String contact = cursor.getString(nameFieldColumnIndex);
			contact = contact == null ? "" : contact.trim();

			// 取得联系人ID
			String contactId = cursor.getString(cursor
					.getColumnIndex(Contacts._ID));
			// Phone rows for this contact, matched on CONTACT_ID; the cursor is closed after its
			// loop so none stays open per contact.
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
					+ " = " + contactId, null, null);
			// 取得电话号码(可能存在多个号码)
			while (phone.moveToNext()) {
				String strPhoneNumber = phone.getString(phone
						.getColumnIndex(Phone.NUMBER)).trim();

				// replace removes every "+86", and a number in this branch skips the digit check:
				// "+86 138" becomes " 138", keeping the space after the prefix.
				if (strPhoneNumber.startsWith("+86")) {
					strPhoneNumber = strPhoneNumber.replace("+86", "");
				} else {
					// The whole string must match: "13800000000" is kept, while "138-0000-0000"
					// and "02012345678" are skipped without touching either list.
					if (!strPhoneNumber.matches("^[1][0-9]+")) {
						continue;   //只保留以1开头的号码
					}
				}
				// Both lists grow together; a contact with two kept numbers appears twice in
				// nameLs.
				nameLs.add(contact);
				phoneLs.add(strPhoneNumber);
			}
			phone.close();
		}
		cursor.close();
	}

	/**
	 * 通过 手机通讯录 提供上下文对象的方式 和 某一通信录 的Id
	 * 
	 * @param ctx
	 * @param contactId 某一通信录 的id
	 */
	public PhoneUtil(Context ctx, String contactId) {
		phoneLs = new ArrayList<String>();
		nameLs = new ArrayList<String>();

		ContentResolver cr = ctx.getContentResolver();
		Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID
				+ " = ?", new String[] { String.valueOf(contactId) }, null);
		// 取得电话号码(可能存在多个号码)
		while (phone.moveToNext()) {
			String strPhoneNumber = phone.getString(
					phone.getColumnIndex(Phone.NUMBER)).trim();
			// Here the name is read from each phone row, so no query on the contacts table is
			// needed.
			String contact = phone.getString(
					phone.getColumnIndex(Phone.DISPLAY_NAME));
			contact = contact == null ? "" : contact.trim();
			
			if (strPhoneNumber.startsWith("+86")) {
				strPhoneNumber = strPhoneNumber.replace("+86", "");
			} else {
				if (!strPhoneNumber.matches("^[1][0-9]+")) {
					continue;   //只保留以1开头的号码
				}
			}
			nameLs.add(contact);
			phoneLs.add(strPhoneNumber);
		}
		phone.close();

	}

	/**
	 * 获取姓名值集合
	 * 
	 * @return
	 */
	public ArrayList<String> getNameLs() {
		// Returns the field itself, so changes made by the caller alter this object's list.
		return nameLs;
	}

	/**
	 * 获取手机号集合
	 * 
	 * @return
	 */
	public ArrayList<String> getPhoneLs() {
		return phoneLs;
	}
}
