/*
 * For levels in ascending scale order, picks the first level whose scale is at least the requested
 * scale; an empty set gives null and a single level is always returned.
 */
package cn.dalrario.weinan.staticmap.tileview.tiles.selector;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;

public class TileSetSelectorMinimalUpScale implements TileSetSelector {

    @Override
    public DetailLevel find(final double scale, final DetailLevelSet detailLevels) {

        DetailLevel rtn = null;

        if(detailLevels.size() == 0)  {
            rtn = null;
        } else if(detailLevels.size() == 1) {
            rtn = detailLevels.get(0);
        } else {

            final int index = detailLevels.size() - 1;
            // Walks down from the last level to the first one below the scale, then takes its
            // successor. With levels 0.25, 0.5 and 1.0, scale 0.6 gives 1.0 and scale 0.5 gives
            // 0.5. A scale above all keeps the last level, and one at or below all leaves level 0.
            for(int i = index ; i >= 0; --i) {
                rtn = detailLevels.get(i);
                if(rtn.getScale() < scale) {
                    if(i < index) {
                        // step back to the next larger level unless this is the last one
                        rtn = detailLevels.get(i + 1);
                    }
                    break;
                }
            }
        }

        return rtn;
    }
}
