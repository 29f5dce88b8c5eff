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

	/**
	 * Robolectric has no contacts provider: this one keeps raw contacts and their data rows in SQLite and
	 * answers the URIs the bridge uses (contacts, data, data/phones, data/emails, raw_contacts).
	 */
	public static class ContactsStore extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table raw_contacts(_id integer primary key autoincrement, account_name, account_type)");
			db.execSQL("create table data(_id integer primary key autoincrement, raw_contact_id integer, mimetype,"
					+ " data1, data2, data3, data4, data5, data6)");
			db.execSQL("create view data_v as select *, raw_contact_id as contact_id from data");
			db.execSQL("create view contacts as select r._id as _id, (select coalesce(data3, '') || coalesce(data2, '')"
					+ " from data where raw_contact_id = r._id and mimetype = 'vnd.android.cursor.item/name') as display_name,"
					+ " (select count(*) from data where raw_contact_id = r._id and mimetype = 'vnd.android.cursor.item/phone_v2')"
					+ " as has_phone_number from raw_contacts r");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			String path = uri.getPath();
			if (path.equals("/contacts")) {
				selection = selection == null ? null : selection.replace("sort_key", "display_name");
				return db.query("contacts", projection, selection, args, null, null, sort == null ? null : "display_name");
			}
			String kind = path.equals("/data/phones") ? "phone_v2" : path.equals("/data/emails") ? "email_v2" : null;
			if (kind != null) {
				selection = "mimetype = 'vnd.android.cursor.item/" + kind + "' and (" + selection + ")";
			}
			return db.query("data_v", projection, selection, args, null, null, null);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, db.insert(uri.getLastPathSegment(), null, values));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private StartUpActivity page;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(ContactsStore.class, ContactsContract.AUTHORITY);
		page = Pages.start();
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "function c(m, v) { Emp.on(v.funcId, function(l) { P.put(v.funcId, JSON.stringify(l)); });"
				+ "  Emp.on(v.funcId + 'Success', function() { P.put(v.funcId, 'saved'); });"
				+ "  empBridge.fireBridgeMethod('contactsBridge', JSON.stringify({method:m, value:v})); }");
	}

	@Test
	public void aPageSavesAContactAndFindsItAgain() throws Exception {
		Pages.eval(page, "c('saveContact', {funcId:'save', contact:{firstName:'三', lastName:'张', nickName:'小张',"
				+ " phone:{phone0:'13800000001', phone1:'010-6000'}, email:{email0:'z@x.cn'}, birthday:'1990-01-02',"
				+ " companyName:'东方', departmentName:'销售部', jobTitle:'经理', note:'老客户'}});");
		assertEquals("saved", Pages.probe("save"));
		Pages.eval(page, "c('asyncFindByName', {funcId:'found', name:'张'}); c('findByName', {funcId:'none', name:'李'});");
		JSONObject found = JSONArray.parseArray(Pages.probe("found")).getJSONObject(0);
		assertEquals("三|张|小张|1990-01-02|东方|销售部|经理|老客户", found.getString("firstName") + "|" + found.getString("lastName")
				+ "|" + found.getString("nickName") + "|" + found.getString("birthday") + "|" + found.getString("companyName")
				+ "|" + found.getString("departmentName") + "|" + found.getString("jobTitle") + "|" + found.getString("note"));
		assertEquals("{\"phone0\":\"13800000001\",\"phone1\":\"010-6000\"}", found.getJSONObject("phone").toJSONString());
		assertEquals("z@x.cn", found.getJSONObject("email").getString("email0"));
		assertEquals("[]", Pages.probe("none"));
		Pages.eval(page, "c('findAll', {funcId:'all'});");
		assertEquals(found, JSONArray.parseArray(Pages.probe("all")).getJSONObject(0));
	}

	@Test
	public void aWorkPhoneOrAnOtherEmailIsNoBirthday() throws Exception {
		// a contact another app saved: work phone (type 3), other e-mail (type 3), no birthday
		ContentValues account = new ContentValues();
		account.put("account_name", "other");
		long id = ContentUris.parseId(page.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, account));
		for (String[] row : new String[][] { { "name", "四", "李" }, { "phone_v2", "010-8888", "3" }, { "email_v2", "l@x.cn", "3" } }) {
			ContentValues v = new ContentValues();
			v.put("raw_contact_id", id);
			v.put("mimetype", "vnd.android.cursor.item/" + row[0]);
			v.put(row[0].equals("name") ? "data2" : "data1", row[1]);
			v.put(row[0].equals("name") ? "data3" : "data2", row[2]);
			page.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
		}
		Pages.eval(page, "c('findAll', {funcId:'all'}); c('asyncFindAll', {funcId:'async'});");
		JSONObject all = JSONArray.parseArray(Pages.probe("all")).getJSONObject(0);
		assertEquals("010-8888", all.getJSONObject("phone").getString("phone0"));
		assertNull(all.getString("birthday"));
		assertNull(JSONArray.parseArray(Pages.probe("async")).getJSONObject(0).getString("birthday"));
	}
}
