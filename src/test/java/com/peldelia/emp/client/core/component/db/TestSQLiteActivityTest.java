/*
 * Drives TestSQLiteActivity's student form. enter fills the name, age and native place fields and
 * clicks a button found by its id name, and rows reads the listing in the content TextView after
 * its header line. The sequence inserts two students, updates one, deletes the other and queries
 * the first back into the form.
 */
package com.peldelia.emp.client.core.component.db;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.peldelia.emp.client.uitl.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestSQLiteActivityTest {

	private TestSQLiteActivity screen;

	private EditText field(String id) {
		// Views are looked up by resource name at runtime through ResourceUtil.getId.
		return (EditText) screen.findViewById(ResourceUtil.getId(screen, id));
	}

	private void enter(String name, String age, String home, String button) {
		field("name").setText(name);
		field("age").setText(age);
		field("nativeplace").setText(home);
		screen.findViewById(ResourceUtil.getId(screen, button)).performClick();
	}

	private String rows() {
		String text = ((TextView) screen.findViewById(ResourceUtil.getId(screen, "content"))).getText().toString();
		// Skips past the last header word and its newline, which together are three characters, so
		// only the row lines remain.
		return text.substring(text.indexOf("籍贯\n") + 3);
	}

	@Test
	public void theScreenAddsChangesFindsAndDeletesStudents() throws Exception {
		screen = Robolectric.buildActivity(TestSQLiteActivity.class).setup().get();
		assertEquals("", rows());
		enter("王五", "20", "湖南", "insert");
		// An empty age is stored and listed as 0.
		enter("赵六", "", "江西", "insert");
		assertEquals("王五\t\t20\t\t湖南\n赵六\t\t0\t\t江西\n", rows());
		enter("王五", "21", "湖北", "update");
		// Delete matches by name alone, so the other fields are left empty.
		enter("赵六", "", "", "delete");
		assertEquals("王五\t\t21\t\t湖北\n", rows());
		// A query by name fills the age and native place fields from the stored row.
		enter("王五", "", "", "query");
		assertEquals("21|湖北", field("age").getText() + "|" + field("nativeplace").getText());
	}
}
