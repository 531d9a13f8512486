/*
 * Picks a detail level by comparing the scale against switch points, so N switch points split the
 * scale range into N plus one bands, one band per level.
 */
package cn.dalrario.weinan.staticmap.tileview.tiles.selector;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;

import java.util.ArrayList;
import java.util.List;

public class TileSetSelectorByRange implements TileSetSelector {

    /**
     * find tests these thresholds in the order add was called and stops at the first one above the
     * scale.
     */
    private List<Double> switchPoint = new ArrayList<Double>();

    @Override
    public DetailLevel find( final double scale, final DetailLevelSet detailLevels ) {

        DetailLevel rtn = null;

        // sanity
        final int totalLevels = detailLevels.size();
        final int totalSwitches = switchPoint.size();
        // Returns null when the set is empty or the counts disagree. Example: switch points 0.25
        // and 0.5 with three levels; scale 0.3 fails 0.25, passes 0.5 and yields level 1, while
        // 0.6 passes neither and yields level 2.
        if ( ( totalLevels != 0 ) && ( totalLevels == ( totalSwitches + 1 ) ) ) {

            for ( int index = 0; index < totalSwitches; ++index ) {

                // get next switch point
                final double thisSwitchPoint = switchPoint.get( index );

                // check scale
                if ( scale < thisSwitchPoint ) {

                    // return this level
                    return detailLevels.get( index );
                }
            }

            // return last level
            rtn = detailLevels.get( totalLevels - 1 );
        }

        // return
        return rtn;
    }

    public void add(final double value)  {
        switchPoint.add(value);
    }
}
