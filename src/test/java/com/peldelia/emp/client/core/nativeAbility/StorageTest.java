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
		assertEquals("true", JSONObject.parseObject(Pages.probe("open")).getString("status"));
		assertEquals("插入成功", Pages.probe("batch"));
		assertEquals("cap=5,pen=3", Pages.probe("rows"));
		assertTrue(new File(ResourceManager.getDatabaseDir() + "shop.db").exists());
	}

	@Test
	public void sqlTakesItsValuesAsParametersAndFailuresComeBackAsResults() throws Exception {
		StartUpActivity page = Pages.start();
		Storage s = new Storage();
		s.setContext(page);
		s.openDatabase("{\"dbName\":\"rules\"}");
		s.executeSql("{\"sql\":\"create table t(a text, b integer)\",\"params\":[]}");
		s.executeSql("{\"sql\":\"insert into t values(?, ?)\",\"params\":[\"it's\", \"7\"]}");
		s.executeSql("{\"sql\":\"insert into t values('n', null)\",\"params\":[]}");
		// the quote travels as a value, numbers come back as text and NULL as JSON null
		assertEquals("[{\"b\":\"7\"}]", data(s.executeSql("{\"sql\":\"select b from t where a = ?\",\"params\":[\"it's\"]}")));
		assertEquals("[{}]", data(s.executeSql("{\"sql\":\"select b from t where a = 'n'\",\"params\":[]}")));
		assertEquals("[]", data(s.executeSql("{\"sql\":\"select * from t where a = ?\",\"params\":[\"x' or '1'='1\"]}")));
		assertEquals("false", status(s.executeSql("{\"sql\":\"select * from nothing\",\"params\":[]}")));
		assertEquals("false", status(s.executeSql("{\"sql\":\"select * from t\"}")));
		assertEquals("false", status(s.executeBatchSql("{\"sql\":\"[\\\"insert into t values(1, 2)\\\", \\\"bad sql\\\"]\",\"params\":[]}")));
		assertEquals("[{\"count(*)\":\"3\"}]", data(s.executeSql("{\"sql\":\"select count(*) from t\",\"params\":[]}")));
		// a name may not leave the database directory; sd:// names go to the sd card
		assertEquals("false", status(s.openDatabase("{\"dbName\":\"../escape\"}")));
		assertEquals("true", status(s.openDatabase("{\"dbName\":\"sd://onsd\"}")));
		assertTrue(new File(ResourceManager.getSdcarDir() + "onsd.db").exists());
	}

	private static String status(String result) {
		return JSONObject.parseObject(result).getString("status");
	}

	private static String data(String result) {
		return JSONObject.parseObject(result).getJSONArray("data").toJSONString();
	}
}
