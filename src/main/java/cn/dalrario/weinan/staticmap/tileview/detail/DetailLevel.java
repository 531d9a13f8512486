/*
 * Holds one level's scale, tile size and image paths, and builds each tile's path from the
 * pattern. TileView multiplies the map size by this scale to get the level's size in its own
 * pixels.
 */
package cn.dalrario.weinan.staticmap.tileview.detail;

/**
 * One set of tiles of the map, drawn for scales near its own. The tile pattern holds %col% and
 * %row% (counted from 0), and the downsample is one small image of the whole map that shows until
 * the tiles are in.
 */
public class DetailLevel {

    private final double scale;
    private final String tilePattern;
    private final String downsample;
    private final int tileWidth;
    private final int tileHeight;

    public DetailLevel( double scale, String tilePattern, String downsample, int tileWidth, int tileHeight ) {
        this.scale = scale;
        this.tilePattern = tilePattern;
        this.downsample = downsample;
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
    }

    public double getScale() {
        return scale;
    }

    public String getTilePath( int col, int row ) {
        // Every %col% and %row% is replaced. For example, tiles/%col%_%row%.png with column 3 and
        // row 1 gives tiles/3_1.png. A pattern without these markers gives the same path for every
        // tile.
        return tilePattern.replace( "%col%", Integer.toString( col ) ).replace( "%row%", Integer.toString( row ) );
    }

    public String getDownsample() {
        return downsample;
    }

    public int getTileWidth() {
        return tileWidth;
    }

    public int getTileHeight() {
        return tileHeight;
    }
}
