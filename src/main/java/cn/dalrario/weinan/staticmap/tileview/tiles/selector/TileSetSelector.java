/*
 * Contract for choosing which DetailLevel of a DetailLevelSet to draw for a given scale.
 */
package cn.dalrario.weinan.staticmap.tileview.tiles.selector;

import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevel;
import cn.dalrario.weinan.staticmap.tileview.detail.DetailLevelSet;

public interface TileSetSelector {

    public DetailLevel find( double scale, DetailLevelSet detailLevels );
}
