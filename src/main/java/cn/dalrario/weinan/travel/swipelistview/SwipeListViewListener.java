/*
 * Callbacks a swipeable list reports to: items opening and closing with their direction, choice
 * mode changes, reaching either end of the list, clicks on front and back views, movement, and
 * dismissal of positions. onChangeSwipeMode returns a mode for each position.
 */
package cn.dalrario.weinan.travel.swipelistview;

public interface SwipeListViewListener
{
	void onOpened(int position, boolean toRight);

	public void onStartClose(int position, boolean right);

	public void onClosed(int position, boolean fromRight);

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();

	public void onFirstListItem();

	public void onLastListItem();

	public int onChangeSwipeMode(int position);

	public void onClickFrontView(int position);

	public void onStartOpen(int position, int action, boolean right);

	public void onClickBackView(int position);

	public void onListChanged();

	public void onMove(int position, float x);

	public void onDismiss(int[] reverseSortedPositions);

}
