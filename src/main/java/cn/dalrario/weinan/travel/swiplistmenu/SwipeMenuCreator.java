package cn.dalrario.weinan.travel.swiplistmenu;

/**
 * An interface definition for a callback to be invoked to create a SwipeMenu.
 */
public interface SwipeMenuCreator {

    /**
     * Create menu.
     * @param menu Use this to construct your SwipeMenu, this Menu corresponds to one item. 
     */
    void create(SwipeMenu menu);
}
