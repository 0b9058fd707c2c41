/*
 * Checks how GetMapFiles loads levels and how GameActivity.okayToPlay judges them, running under
 * Robolectric with the application context. Premade levels are checked for size and playability.
 * Files written to the cache dir are read back either as plaintext tokens or as binary
 * length-prefixed entries. The map size is taken from the grid's own dimensions when it has data,
 * and otherwise from the "map_size" extra.
 */
package com.alrera.maze;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class GetMapFilesTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The three grid sizes as width by height; row i lines up with the i-th premade level number
	 * in the first test.
	 */
	private static final int[][] SIZES = {{25, 15}, {42, 24}, {63, 36}};

	/**
	 * Builds a w by h grid indexed [x][y], empty except for two cells; the 3 in the bottom-right
	 * corner is the value the last test shows makes a level playable.
	 */
	private static int[][] level(int w, int h) {
		int[][] level = new int[w][h];
		level[1][0] = 118;
		level[w - 1][h - 1] = 3;
		return level;
	}

	/**
	 * Writes the bytes to a file of that name in the cache dir, overwriting any earlier one, and
	 * returns it for getLevelFromFile.
	 */
	private File file(String name, byte[] bytes) throws IOException {
		File f = new File(app.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f;
	}

	@Test
	public void premadeLevelsComeInTheThreeSizes() throws Exception {
		// Level numbers 0, 11 and 21 are expected to come as small, medium and large, matching
		// SIZES row by row.
		int[] premade = {0, 11, 21};
		for (int i = 0; i < 3; i++) {
			int[][] level = GetMapFiles.getPremadeLevel(premade[i], app);
			assertEquals(SIZES[i][0], level.length);
			assertEquals(SIZES[i][1], level[0].length);
			assertEquals(1, level[0][0]);
			assertTrue(GameActivity.okayToPlay(level));
		}
	}

	@Test
	public void aPlaintextTokenThatIsNoNumberIsReadAsItsCharacterCode() throws Exception {
		// the plaintext round trip of each size is tested through the creator's save in LevelCreatorTest
		File letters = file("letters", LevelCreatorPopoutActivity.levelToText(new int[25][15]).replaceFirst("0", "a").getBytes("UTF-8"));
		assertEquals('a', GetMapFiles.getLevelFromFile(letters, app)[0][0]);
	}

	@Test
	public void aPlaintextFileShorterThanItsGridLeavesTheRestEmpty() throws Exception {
		// Three tokens fill x = 0..2 of row 0, so [2][0] holds 3; the grid still gets the small 25
		// by 15 size, and unread cells stay 0.
		int[][] level = GetMapFiles.getLevelFromFile(file("short", "1 2 3".getBytes("UTF-8")), app);
		assertEquals(25, level.length);
		assertEquals(3, level[2][0]);
		assertEquals(0, level[24][14]);
	}

	@Test
	public void binaryFilesAreReadAndABadEntryLengthFails() throws Exception {
		// Binary layout: rows in y order, x inside each row, each cell as an int byte count
		// followed by that many UTF-8 bytes of its decimal value.
		int[][] level = level(42, 24);
		File f = new File(app.getCacheDir(), "binary");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(f))) {
			for (int y = 0; y < 24; y++) {
				for (int x = 0; x < 42; x++) {
					byte[] cell = String.valueOf(level[x][y]).getBytes("UTF-8");
					out.writeInt(cell.length);
					out.write(cell);
				}
			}
		}
		assertArrayEquals(level, GetMapFiles.getLevelFromFile(f, app));
		// A five-byte file that is not a valid entry sequence must throw IOException rather than
		// return a grid.
		File bad = file("bad", new byte[]{0x7f, 0, 0, 0, '1'});
		assertThrows(IOException.class, () -> GetMapFiles.getLevelFromFile(bad, app));
	}

	@Test
	public void mapSizeComesFromTheLevelDataElseTheExtra() {
		// 63 * 36 = 2268, the cell count of a large grid.
		Intent large = new Intent().putExtra("map_size", 63 * 36);
		assertEquals(new Point(25, 15), GetMapFiles.getMapSizeFromLevelData(new Intent(), null));
		assertEquals(new Point(63, 36), GetMapFiles.getMapSizeFromLevelData(large, null));
		// An empty 25 by 15 grid has no level data, so the extra decides the size.
		assertEquals(new Point(63, 36), GetMapFiles.getMapSizeFromLevelData(large, new int[25][15]));
		assertEquals(new Point(42, 24), GetMapFiles.getMapSizeFromLevelData(large, level(42, 24)));
		// A cell count that matches no known size gives 0 by 0.
		assertEquals(new Point(0, 0), GetMapFiles.getMapSizeFromLevelData(new Intent().putExtra("map_size", 5), null));
	}

	@Test
	public void aLevelIsPlayableOnlyWithAStart() {
		assertFalse(GameActivity.okayToPlay(null));
		int[][] level = new int[25][15];
		level[3][3] = 2;
		assertFalse(GameActivity.okayToPlay(level));
		level[24][14] = 3;
		assertTrue(GameActivity.okayToPlay(level));
	}
}
