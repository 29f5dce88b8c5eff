/*
 * Drives contactsBridge from page script against an in-memory contacts provider registered under
 * the contacts authority. ContactsStore maps the contract URIs onto SQLite tables and views. setUp
 * registers it and defines c, which calls a bridge method and records either the list its funcId
 * event delivers or "saved" on its Success event. One test round-trips a full contact. The other
 * writes rows directly and checks that type 3 on phone or e-mail rows is not read as a birthday.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactsBridgeTest {

	/** Robolectric has no contacts provider: this one keeps raw contacts and data rows in SQLite. */
	public static class ContactsStore extends ContentProvider {
		private SQLiteDatabase db;

		public boolean onCreate() {
			// In-memory database from create(null); it lasts only as long as this provider
			// instance.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts(_id integer primary key, account_name, account_type)");
			db.execSQL("create table data(_id integer primary key, raw_contact_id integer, mimetype, data1, data2, data3, data5, data6)");
			// View that repeats raw_contact_id as contact_id, so queries by either id read the
			// same rows.
			db.execSQL("create view data_v as select *, raw_contact_id as contact_id from data");
			// display_name joins data3 and data2 of the name row (family name then given name), so
			// lastName 张 and firstName 三 give 张三; has_phone_number counts phone rows.
			db.execSQL("create view contacts as select r._id as _id, (select data3 || data2 from data where raw_contact_id = r._id"
					+ " and mimetype like '%/name') as display_name, (select count(*) from data where raw_contact_id = r._id"
					+ " and mimetype like '%/phone_v2') as has_phone_number from raw_contacts r");
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String sort) {
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				// The store has no sort_key column, so a filter on it is rewritten to
				// display_name.
				return db.query("contacts", columns, where == null ? null : where.replace("sort_key", "display_name"), args, null, null, null);
			}
			// Paths under /data/ ending in phones select phone rows; every other one selects
			// e-mail rows.
			if (path.startsWith("/data/")) {
				where = "mimetype like '%" + (path.endsWith("phones") ? "/phone_v2" : "/email_v2") + "' and " + where;
			}
			// Other paths, such as the data URI, read the data view filtered only by the given
			// where.
			return db.query("data_v", columns, where, args, null, null, null);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// The last path segment names the table, so raw_contacts and data URIs insert into the
			// matching tables; the new row id is appended to the URI.
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), "_id", values));
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	private StartUpActivity page;

	@Before
	public void setUp() throws Exception {
		// Registers the provider under the contacts authority, so resolver calls for contacts URIs
		// reach it.
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		page = Pages.start();
		// c subscribes to funcId for a result list and to funcId plus Success for a save, and
		// records whichever fires under funcId.
		Pages.eval(page, "function c(m, v) { Emp.on(v.funcId, function(l) {"
				+ "  Packages.com.peldelia.emp.client.core.Probe.put(v.funcId, JSON.stringify(l)); });"
				+ "  Emp.on(v.funcId + 'Success', function() { Packages.com.peldelia.emp.client.core.Probe.put(v.funcId, 'saved'); });"
				+ "  empBridge.fireBridgeMethod('contactsBridge', JSON.stringify({method:m, value:v})); }");
	}

	@Test
	public void aPageSavesAContactAndFindsItAgain() throws Exception {
		// Phones and e-mails are maps keyed phone0, phone1 and email0.
		Pages.eval(page, "c('saveContact', {funcId:'save', contact:{firstName:'三', lastName:'张', nickName:'小张',"
				+ " phone:{phone0:'13800000001', phone1:'010-6000'}, email:{email0:'z@x.cn'}, birthday:'1990-01-02',"
				+ " companyName:'东方', departmentName:'销售部', jobTitle:'经理', note:'老客户'}});");
		assertEquals("saved", Pages.probe("save"));
		// 李 matches no stored name, so that search yields an empty list.
		Pages.eval(page, "c('asyncFindByName', {funcId:'found', name:'张'}); c('findByName', {funcId:'none', name:'李'});"
				+ "c('findAll', {funcId:'all'});");
		JSONObject found = JSONArray.parseArray(Pages.probe("found")).getJSONObject(0);
		// Compared as parsed JSON objects, so key order does not matter.
		assertEquals(JSONObject.parseObject("{birthday:'1990-01-02', companyName:'东方', departmentName:'销售部', email:{email0:'z@x.cn'},"
				+ " firstName:'三', jobTitle:'经理', lastName:'张', nickName:'小张', note:'老客户', phone:{phone0:'13800000001',"
				+ " phone1:'010-6000'}}"), found);
		assertEquals("[]", Pages.probe("none"));
		// findAll returns the same contact object as the name search.
		assertEquals(found, JSONArray.parseArray(Pages.probe("all")).getJSONObject(0));
	}

	@Test
	public void aWorkPhoneOrAnOtherEmailIsNoBirthday() throws Exception {
		// a contact another app saved: work phone and other e-mail (both type 3, as a birthday is), no birthday
		long id = ContentUris.parseId(page.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		for (String kind : new String[] { "phone_v2", "email_v2" }) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", id);
			v.put("mimetype", "vnd.android.cursor.item/" + kind);
			// data1 becomes p-1 or e-1, from the first letter of the kind.
			v.put("data1", kind.charAt(0) + "-1");
			v.put("data2", 3);
			page.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
		}
		Pages.eval(page, "c('findAll', {funcId:'all'}); c('asyncFindAll', {funcId:'async'});");
		JSONObject all = JSONArray.parseArray(Pages.probe("all")).getJSONObject(0);
		assertEquals("p-1", all.getJSONObject("phone").getString("phone0"));
		// Both the plain and the async listing leave birthday out.
		assertNull(all.getString("birthday"));
		assertNull(JSONArray.parseArray(Pages.probe("async")).getJSONObject(0).getString("birthday"));
	}
}
