package cn.dalrario.weinan.travel.swiplistmenu;

/** The menu of one swipe row, handed to SwipeMenuCreator.create; nothing builds one yet. */
public class SwipeMenu {
}
