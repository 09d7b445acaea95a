/*
 * Checks how JSONFunctions merges two object arrays by a key field and deletes objects by key,
 * with and without consuming the listed values.
 */
package pl.renvivo.extended_library.json;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONFunctionsTest {

	@Test
	public void mergeReplacesByIdAndAppendsTheRest() throws Exception {
		// Id 2 appears in both arrays. The second array's object replaces it in place, and id 3 is
		// appended, giving 1:a, 2:B, 3:c.
		JSONArray merged = JSONFunctions.appendJSONArraysObjects(
				new JSONArray("[{\"id\":\"1\",\"v\":\"a\"},{\"id\":\"2\",\"v\":\"b\"}]"),
				new JSONArray("[{\"id\":\"2\",\"v\":\"B\"},{\"id\":\"3\",\"v\":\"c\"}]"), "id");
		assertEquals("[{\"id\":\"1\",\"v\":\"a\"},{\"id\":\"2\",\"v\":\"B\"},{\"id\":\"3\",\"v\":\"c\"}]", merged.toString());
	}

	@Test
	public void deleteWithAndWithoutReduction() throws Exception {
		// The id 5 appears twice. Deleting without reduction removes both copies, leaving one
		// object, and keeps the value list. Deleting with reduction removes one copy per listed
		// value and consumes that value, leaving 5 and 6 and an empty list.
		String twice = "[{\"id\":\"5\"},{\"id\":\"5\"},{\"id\":\"6\"}]";
		ArrayList<String> values = new ArrayList<String>(Arrays.asList("5"));
		assertEquals(1, JSONFunctions.deleteFromJSONObjectArrayWithoutReduction(new JSONArray(twice), "id", values).length());
		assertEquals(1, values.size());
		JSONArray reduced = JSONFunctions.deleteFromJSONObjectArrayWithReduction(new JSONArray(twice), "id", values);
		assertEquals("[{\"id\":\"5\"},{\"id\":\"6\"}]", reduced.toString());
		assertEquals(0, values.size());
	}
}
