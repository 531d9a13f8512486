/*
 * Checks that find returns the smallest detail level whose scale is at least the one asked, falls
 * back to the largest level, and answers null on an empty set.
 */
package cn.dalrario.weinan.staticmap.tileview.tiles.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;

/** The hand-drawn maps' TileView picks the tiles of a scale through this selector. */
public class TileSetSelectorMinimalUpScaleTest {

	@Test
	public void picksTheSmallestLevelNotBelowTheScale() {
		TileSetSelectorMinimalUpScale selector = new TileSetSelectorMinimalUpScale();
		DetailLevelSet levels = new DetailLevelSet();
		// No level has been added yet, so there is nothing to choose.
		assertNull(selector.find(1, levels));
		for (double scale : new double[] {0.25, 0.5, 1.0}) {
			levels.addDetailLevel(new DetailLevel(scale, "%col%_%row%.jpg", null, 256, 256));
		}
		// 0.6 lies between 0.5 and 1.0, so the next level up, 1.0, is chosen rather than the
		// nearer 0.5.
		assertEquals(1.0, selector.find(0.6, levels).getScale(), 0);
		assertEquals(0.5, selector.find(0.5, levels).getScale(), 0);
		assertEquals(0.25, selector.find(0.1, levels).getScale(), 0);
		// No level reaches 2, so the largest one, 1.0, is returned instead of null.
		assertEquals(1.0, selector.find(2, levels).getScale(), 0);
	}
}
