/*
 * A callback that receives a list of string maps for time entries.
 */
package cn.dalrario.weinan.travel.view;

import java.util.HashMap;
import java.util.List;

public abstract interface PurchaseTime {
	
	public abstract void settime(List<HashMap<String, String>> lists);
}
