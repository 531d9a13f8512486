/*
 * One static check; trim strips only characters up to U+0020, so a lone U+3000 space counts as
 * content.
 */
package cn.dalrario.weinan.travel.yinlianpayutils;

/**
 * String checks for the payment screen.
 */
public class StringUtils {

	/**
	 * True when s is not null and holds a character other than whitespace.
	 */
	public static boolean isNotBlank(String s) {
		return s != null && s.trim().length() > 0;
	}
}
