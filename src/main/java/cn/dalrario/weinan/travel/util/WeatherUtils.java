/*
 * Turns a PM2.5 reading into one of six fixed air-quality labels, using bounds at 50, 100, 150,
 * 200 and 300.
 */
package cn.dalrario.weinan.travel.util;

public class WeatherUtils {

	/**
	 * PM2.5 数值转换为空气质量等级
	 */
	public static String parsePM(int pmNum) {

		// Each bound is exclusive: 49 gets the first label, 50 the second, and 300 or more the
		// last.
		return pmNum < 50 ? "\ufffd\ufffd"
				: pmNum < 100 ? "\ufffd\ufffd\ufffd\ufffd"
				: pmNum < 150 ? "\ufffd\ufffd\ufffd\ufffd\ufffd\u023e"
				: pmNum < 200 ? "\ufffd\u0436\ufffd\ufffd\ufffd\u023e"
				: pmNum < 300 ? "\ufffd\u0636\ufffd\ufffd\ufffd\u023e" : "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u023e";
	}
}
