/*
 * Builds every backend URL from the "server" string resource. prePath reads the root, getPath
 * appends the index.php query with a module and an action, and each named getter fixes one
 * module/action pair, such as Purchase/time or Zone/checkoid. Every call reads the resource again
 * from the given Context, and nothing is cached here.
 */
package cn.dalrario.weinan.travel.util;

import android.content.Context;
import android.os.Environment;

import cn.dalrario.weinan.travel.R;

/**
 * Addresses of the backend. Every call goes to &lt;server&gt;/app/index.php with the module in m and
 * the action in c; &lt;server&gt; is the string resource "server", with no trailing slash, so that
 * the relative paths the server sends ("/uploads/...") can be appended to prePath.
 */
public class Const {

	/** 本地保存头像的目录 */
	public static final String PERSON_HEADIMG_PATH = Environment.getExternalStorageDirectory()
			.getPath() + "/weinan/head/";

	/**
	 * 服务器根地址
	 */
	public static String prePath(Context context) {
		return context.getString(R.string.server);
	}

	/**
	 * 接口地址：m 为模块，c 为动作
	 */
	public static String getPath(Context context, String m, String c) {
		// m and c are joined in as they are, with no URL encoding. For example, m "Purchase" and c
		// "time" give <server>/app/index.php?m=Purchase&c=time.
		return prePath(context) + "/app/index.php?m=" + m + "&c=" + c;
	}

	/** 抢购时间段 */
	public static String getPurchase(Context context) {
		return getPath(context, "Purchase", "time");
	}

	/** 某一时间段的抢购商品 */
	public static String getPurchaselist(Context context) {
		return getPath(context, "Purchase", "list");
	}

	/** 今日、明日抢购页面数据 */
	public static String getDetailsList(Context context) {
		return getPath(context, "Purchase", "detailslist");
	}

	/** 抢购搜索 */
	public static String getPurchaseSearch(Context context) {
		return getPath(context, "Purchase", "search");
	}

	/** 抢购商品详情 */
	public static String getDetails(Context context) {
		return getPath(context, "Purchase", "details");
	}

	/** 某一类别的订单 */
	public static String getOrderDetails(Context context) {
		return getPath(context, "Zone", "orderdetails");
	}

	/** 支付前验证订单号 */
	public static String getOid(Context context) {
		return getPath(context, "Zone", "checkoid");
	}
}
