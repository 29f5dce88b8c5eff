/*
 * Demo screen that keeps people in a student table of a separate database, test_db, opened through
 * DatabaseHelper. Four buttons read the name, age and home fields. Insert, delete and update
 * change the table and then call showData, which redraws the whole table and empties the fields.
 * Query instead copies the first row matching the name back into the fields. All handlers share
 * the db handle opened in onCreate.
 */
package com.peldelia.emp.client.core.component.db;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.meltadex.SalesForcesPhone.R;
import com.peldelia.emp.client.uitl.ResourceUtil;

public class TestSQLiteActivity extends Activity {

	private EditText name;
	private EditText age;
	private EditText nativeplace;
	private TextView content;
	/**
	 * Opened once in onCreate and shared by every click handler and by showData.
	 */
	private SQLiteDatabase db = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "test_sqlite"));
		name = (EditText) findViewById(ResourceUtil.getId(this, "name"));
		age = (EditText) findViewById(ResourceUtil.getId(this, "age"));
		nativeplace = (EditText) findViewById(ResourceUtil.getId(this, "nativeplace"));
		content = (TextView) findViewById(R.id.content);
		DatabaseHelper dbHelper = new DatabaseHelper(this, "test_db");
		// The handlers write through this handle too; SQLiteOpenHelper returns a writable database
		// here unless opening for writing fails.
		db = dbHelper.getReadableDatabase();
		// student is not part of DatabaseHelper's schema, so it is created here on each start, and
		// "if not exists" lets repeat runs pass.
		db.execSQL("create table if not exists student(name varchar(20), age integer, home varchar(20))");
		showData();

		Button insert = (Button) findViewById(ResourceUtil.getId(this, "insert"));
		insert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				// An empty age field is stored as 0; any other text must parse as an int, so "abc"
				// makes Integer.parseInt throw NumberFormatException.
				int ageInt = 0;
				if (!age.getText().toString().equals("")) {
					ageInt = Integer.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", ageInt);
				values.put("home", nativeplace.getText().toString());
				db.insert("student", null, values);
				showData();
			}
		});

		Button delete = (Button) findViewById(ResourceUtil.getId(this, "delete"));
		delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removes every row whose name equals the field, since name is not a key.
				String whereClause = "name=?";
				String[] whereArgs = { name.getText().toString() };
				db.delete("student", whereClause, whereArgs);
				showData();
			}
		});

		Button update = (Button) findViewById(ResourceUtil.getId(this, "update"));
		update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentValues values = new ContentValues();
				int ageInt = 0;
				if (!age.getText().toString().equals("")) {
					ageInt = Integer.parseInt(age.getText().toString());
				}
				values.put("name", name.getText().toString());
				values.put("age", ageInt);
				values.put("home", nativeplace.getText().toString());
				// Rows are matched on the same name that is written back, so only age and home
				// change, and they change for every row with that name.
				db.update("student", values, "name=?", new String[] { name.getText().toString() });
				showData();
			}
		});

		Button query = (Button) findViewById(ResourceUtil.getId(this, "query"));
		query.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Cursor cur = db.query("student", new String[] { "name", "age", "home" }, "name=?",
						new String[] { name.getText().toString() }, null, null, null);
				// Only the first matching row is shown; an unknown name leaves the fields as
				// typed.
				if (cur != null && cur.moveToFirst()) {
					String nameStr = cur.getString(0);
					String ageStr = cur.getString(1);
					String homeStr = cur.getString(2);
					name.setText(nameStr);
					age.setText(ageStr);
					nativeplace.setText(homeStr);
				}
			}
		});
	}

	public void showData() {
		// Rebuilds the text from scratch on each call, so the view shows the whole current table.
		content.setText("数据库内容：\n");
		content.append("姓名\t\t年龄\t\t籍贯\n");
		Cursor cur = db.query("student", new String[] { "name", "age", "home" }, null, null, null, null, null);
		int count = cur.getCount();
		if (cur != null && count > 0) {
			if (cur.moveToFirst()) {
				do {
					String nameStr = cur.getString(0);
					// Age is read with getString, so SQLite turns the stored integer into text; 25
					// becomes "25".
					String ageStr = cur.getString(1);
					String homeStr = cur.getString(2);
					content.append(nameStr + "\t\t" + ageStr + "\t\t" + homeStr + "\n");
				} while (cur.moveToNext());
			}
		}
		// Clearing the fields here leaves the form empty after every insert, delete and update.
		name.setText("");
		age.setText("");
		nativeplace.setText("");
	}
}
