/*
 * A list of detail levels that sorts itself again each time addDetailLevel adds one.
 */
package cn.dalrario.weinan.staticmap.tileview.detail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The detail levels of one map, kept in ascending order of scale as the selectors expect.
 */
public class DetailLevelSet extends ArrayList<DetailLevel> {

    private static final Comparator<DetailLevel> BY_SCALE = new Comparator<DetailLevel>() {
        @Override
        public int compare( DetailLevel a, DetailLevel b ) {
            return Double.compare( a.getScale(), b.getScale() );
        }
    };

    public void addDetailLevel( DetailLevel level ) {
        add( level );
        // Sorting after each add keeps the order whatever order the levels come in. The sort is
        // stable, so equal scales stay in the order they were added.
        Collections.sort( this, BY_SCALE );
    }
}
