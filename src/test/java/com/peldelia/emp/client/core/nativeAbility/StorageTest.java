/*
 * Exercises the Storage native ability in two ways. One is through page script, as a model object
 * created with empBridge.createNativeObject under modelId 'db'. The other calls a Storage instance
 * directly. In the first test the asynchronous calls are chained through events:
 * asynExecUpdateBatch fires dbonSuccessAsynExecuteBatch, whose handler starts asynExecQuery, whose
 * rows arrive on dbonSuccessAsynExecute. Each event name is the modelId followed by the event. The
 * second test uses the sql helper to check parameter binding, the shape of the results and
 * failures that come back as JSON status.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	@Test
	public void aPageKeepsRowsInSQLiteAndQueriesThemInTheBackground() throws Exception {
		StartUpActivity page = Pages.start();
		// f sends {method, value} JSON to fireModelMethod on the 'db' object. openDatabase and the
		// create table run first, so the table exists when the batch inserts into it.
		Pages.eval(page, "var P = Packages.com.peldelia.emp.client.core.Probe;"
				+ "empBridge.createNativeObject(JSON.stringify({modelId:'db', content:{constructionInfo:"
				+ "{model:'com.peldelia.emp.client.core.nativeAbility.Storage'}}}));"
				+ "function f(m, v) { return empBridge.fireModelMethod('db', JSON.stringify({method:m, value:v})); }"
				+ "P.put('open', f('openDatabase', {dbName:'shop'}));"
				+ "f('executeSql', {sql:'create table item(name text, price integer)', params:[]});"
				+ "Emp.on('dbonSuccessAsynExecuteBatch', function(m) { P.put('batch', m);"
				+ "  f('asynExecQuery', {sql:'select name, price from item where price > ? order by name', params:['2']}); });"
				+ "Emp.on('dbonSuccessAsynExecute', function(rows) {"
				+ "  P.put('rows', rows.map(function(r) { return r.name + '=' + r.price; }).join()); });"
				+ "f('asynExecUpdateBatch', {sql:JSON.stringify([\"insert into item values('pen', 3)\","
				+ " \"insert into item values('ink', 1)\", \"insert into item values('cap', 5)\"]), params:[]});");
		// openDatabase returns a JSON string whose status field is "true" on success.
		assertEquals("true", JSONObject.parseObject(Pages.probe("open")).getString("status"));
		assertEquals("插入成功", Pages.probe("batch"));
		// With the bound value '2', only pen (3) and cap (5) pass price > ?; ink (1) is dropped,
		// and order by name puts cap first.
		assertEquals("cap=5,pen=3", Pages.probe("rows"));
		// The database file is named after dbName with ".db" appended, inside the database
		// directory.
		assertTrue(new File(ResourceManager.getDatabaseDir() + "shop.db").exists());
	}

	@Test
	public void sqlTakesItsValuesAsParametersAndFailuresComeBackAsResults() throws Exception {
		// setContext hands Storage the started activity before any database is opened.
		Storage s = new Storage();
		s.setContext(Pages.start());
		s.openDatabase("{dbName:'rules'}");
		sql(s, "create table t(a text, b integer)");
		sql(s, "insert into t values(?, ?)", "it's", "7");
		sql(s, "insert into t values('n', null)");
		// the quote travels as a value, numbers come back as text and NULL as JSON null
		assertEquals("[{\"b\":\"7\"}]", sql(s, "select b from t where a = ?", "it's").getString("data"));
		assertEquals("[{}]", sql(s, "select b from t where a = 'n'").getString("data"));
		// The quote-laden text is bound as one value, so it matches no row and the result is an
		// empty array.
		assertEquals("[]", sql(s, "select * from t where a = ?", "x' or '1'='1").getString("data"));
		assertEquals("false", sql(s, "select * from nothing").getString("status"));
		// A call with no params also comes back as a result with status "false" rather than as an
		// exception.
		assertEquals("false", JSONObject.parseObject(s.executeSql("{sql:'select * from t'}")).getString("status"));
		// a batch stops at its first bad statement, keeping what ran before it
		assertTrue(s.executeBatchSql("{sql:\"['insert into t values(1, 2)', 'bad sql']\", params:[]}").contains("\"false\""));
		// The count is 3: the two inserts made earlier plus the batch's first insert, which ran
		// before 'bad sql' stopped the batch.
		assertEquals("[{\"count(*)\":\"3\"}]", sql(s, "select count(*) from t").getString("data"));
		// a name may not leave the database directory; sd:// names go to the sd card
		assertTrue(s.openDatabase("{dbName:'../escape'}").contains("\"false\""));
		assertTrue(s.openDatabase("{dbName:'sd://onsd'}").contains("\"true\""));
		assertTrue(new File(ResourceManager.getSdcarDir() + "onsd.db").exists());
	}

	/**
	 * Builds {sql, params} with fastjson, passing the varargs array as params (empty when no value
	 * is given). It then parses the reply so callers can read status and data.
	 */
	private static JSONObject sql(Storage s, String sql, String... params) {
		JSONObject args = new JSONObject();
		args.put("sql", sql);
		args.put("params", params);
		return JSONObject.parseObject(s.executeSql(args.toJSONString()));
	}
}
