package cn.dalrario.weinan.map;

import cn.dalrario.weinan.staticmap.StaticMapViewActivity;

/**
 * 地图 of the home page: the hand-drawn overview map of the Weinan area with its spots, as
 * StaticMapViewActivity draws it; a spot's callout leads to its own map.
 */
public class HomeAreaMapViewActivity extends StaticMapViewActivity {
}
