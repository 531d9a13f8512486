/*
 * Picks the detail level whose scale lies nearest to the requested scale, or null for an empty
 * set.
 */
package cn.dalrario.weinan.staticmap.tileview.tiles.selector;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;

public class TileSetSelectorClosest implements TileSetSelector {

    @Override
    public DetailLevel find(final double scale, final DetailLevelSet detailLevels) {

        DetailLevel rtn = null;

        if(detailLevels.size() == 0)  {
            rtn = null;
        } else {

            double difference = 0;
            for ( final DetailLevel thisLevel : detailLevels ) {

                if ( rtn == null ) {

                    rtn = thisLevel;
                    difference = Math.abs(scale - rtn.getScale());
                } else {

                    final double thisDiff = Math.abs( scale - thisLevel.getScale() );
                    // Strict comparison keeps the earlier level on a tie: with levels 0.5 then 1.0
                    // and scale 0.75, both differ by 0.25 and 0.5 stays.
                    if ( thisDiff < difference ) {

                        rtn = thisLevel;
                        difference = thisDiff;
                    }
                }
            }
        }

        return rtn;
    }
}
