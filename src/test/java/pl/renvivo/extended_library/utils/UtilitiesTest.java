/*
 * Tests UsefulOperations' string helpers, MD5 hex digests, loading a font from assets and copying
 * an asset into the database path, plus Validator.isValidId.
 */
package pl.renvivo.extended_library.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void listAndTableStrings() {
		// Lists and arrays become quoted, comma-separated values in parentheses. Table strings are
		// plain comma joins that split back, and a null input gives null.
		assertEquals("('1','2','3')", UsefulOperations.changeArrayListToBDString(new ArrayList<Integer>(Arrays.asList(1, 2, 3))));
		assertEquals("('a','b')", UsefulOperations.changeArrayToBDString(new String[] { "a", "b" }));
		assertEquals("a,b", UsefulOperations.changeTableToTableString(new String[] { "a", "b" }));
		assertArrayEquals(new String[] { "a", "b" }, UsefulOperations.changeTableStringToTable("a,b"));
		assertEquals(null, UsefulOperations.changeTableStringToTable(null));
		// The digest is 32 lowercase hex digits.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", UsefulOperations.generateMD5("abc"));
		assertEquals("0cc175b9c0f1b6a831c399e269772661", UsefulOperations.generateMD5("a"));
	}

	@Test
	public void assetsGiveAFontAndADatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertNotNull(UsefulOperations.getFont(context, "segoeprb.ttf"));
		// The first copy writes the asset to the "data_base" database path. The file is then
		// shrunk to one byte.
		UsefulOperations.copyDataBaseIfNotExistsFromAssets(context, "owoce.json");
		File copy = context.getDatabasePath("data_base");
		byte[] asset = context.getAssets().open("owoce.json").readAllBytes();
		assertArrayEquals(asset, Files.readAllBytes(copy.toPath()));
		Files.write(copy.toPath(), new byte[] { 1 });
		// Without the force flag an existing file is left alone, so it keeps its single byte. With
		// true it is overwritten with the asset again.
		UsefulOperations.copyDataBaseIfNotExistsFromAssets(context, "owoce.json");
		assertEquals(1, copy.length());
		UsefulOperations.copyDataBaseIfNotExistsFromAssets(context, "owoce.json", true);
		assertEquals(asset.length, copy.length());
	}

	@Test
	public void validIdsAreNumbers() {
		// Only digit strings pass; empty, null and strings with letters fail.
		assertTrue(Validator.isValidId("12"));
		assertFalse(Validator.isValidId(""));
		assertFalse(Validator.isValidId(null));
		assertFalse(Validator.isValidId("x1"));
	}
}
