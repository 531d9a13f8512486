package cn.dalrario.weinan.travel.util;

import cn.dalrario.weinan.travel.bean.Travel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存类CacheUtil
 * 用于缓存数据
 */
public class CacheUtil {
	/**
	 * 旅游-推荐缓存
	 */
	public static HashMap<String, String> travelCache = new HashMap<String, String>();
	/**
	 * 宾馆-推荐缓存
	 */
	public static HashMap<String, String> hotelCache = new HashMap<String, String>();
	/**
	 * 交通-推荐缓存
	 */
	public static HashMap<String, String> busCache = new HashMap<String, String>();
	/**
	 * 就餐-推荐缓存
	 */
	public static HashMap<String, String> eatCache = new HashMap<String, String>();
	/**
	 * 购物-推荐缓存
	 */
	public static HashMap<String, String> buyCache = new HashMap<String, String>();
	/**
	 * 文化-推荐缓存
	 */
	public static HashMap<String, String> cultureCache = new HashMap<String, String>();
	/**
	 * 新闻-推荐缓存
	 */
	public static HashMap<String, String> newsCache = new HashMap<String, String>();
	/**
	 * 线路推荐缓存
	 */
	public static HashMap<String, String> lineCache = new HashMap<String, String>();
	/**
	 * 活动-推荐缓存
	 */
	public static HashMap<String, String> activityCache = new HashMap<String, String>();
	/**
	 * 图片（地图）缓存
	 */
	public static HashMap<String, String> bannerCache = new HashMap<String, String>();
	/**
	 * 地图展示
	 */
	public static HashMap<String, String> circumCache = new HashMap<String, String>();
	/**
	 * 评论分页缓存
	 */
	public static HashMap<String, String> commentCache = new HashMap<String, String>();
	/**
	 * 首页列表展示缓存
	 */
	public static HashMap<String, String> indexCache = new HashMap<String, String>();
	/**
	 * 详情页面
	 */
	public static HashMap<String, String> detailsCache = new HashMap<String, String>();
	/**
	 * 旅游-分类
	 */
	public static HashMap<String, String> travelButtonCache = new HashMap<String, String>();
	/**
	 * 宾馆-分类
	 */
	public static HashMap<String, String> hotelButtonCache = new HashMap<String, String>();

	/**
	 * 就餐-分类
	 */
	public static HashMap<String, String> eatButtonCache = new HashMap<String, String>();
	/**
	 * 购物-分类
	 */
	public static HashMap<String, String> buyButtonCache = new HashMap<String, String>();
	/**
	 * 文化-分类
	 */
	public static HashMap<String, String> cultureButtonCache = new HashMap<String, String>();

	/**
	 * 旅游-收藏
	 */
	public static ArrayList<Travel> travelCollectCache = new ArrayList<Travel>();

	/**
	 * 宾馆-收藏
	 */
	public static ArrayList<Travel> hotelCollectCache = new ArrayList<Travel>();

	/**
	 * 交通-收藏
	 */
	public static ArrayList<Travel> busCollectCache = new ArrayList<Travel>();

	/**
	 * 购物-收藏
	 */
	public static ArrayList<Travel> buyCollectCache = new ArrayList<Travel>();

	/**
	 * 就餐-收藏
	 */
	public static ArrayList<Travel> eatCollectCache = new ArrayList<Travel>();

	/**
	 * 文化-收藏
	 */
	public static ArrayList<Travel> cultureCollectCache = new ArrayList<Travel>();

	/**
	 * 用于缓存首次进入程序的标志位
	 */
	public static HashMap<String, String> flagCache = new HashMap<String, String>();
	/**
	 * 用于缓存书记信息的标志位
	 */
	public static HashMap<String, String> bookCache = new HashMap<String, String>();

	/**
	 * 缓存我的doc中photos得数据
	 */
	public static List<Travel> preMyPhotoCache = new ArrayList<Travel>();

	/**
	 * 缓存我的页面doc里面的数据
	 */
	public static List<Travel> PhotoDetailsCache = new ArrayList<Travel>();

	/**
	 * 缓存预加载页面的ButtonId数据
	 */
	public static List<String> chidButtonIdCache = new ArrayList<String>();

	/**
	 * 缓存预加载页面图片
	 */
	public static List<Travel> indexPicCache = new ArrayList<Travel>();

	/**
	 * 缓存评论星级
	 */
	public static HashMap<String, Integer> starCache = new HashMap<String, Integer>();

	/**
	 * 缓存title
	 */
	public static HashMap<String, String> titleCache = new HashMap<String, String>();

	/**
	 * 缓存地图及语音数据
	 */
	public static HashMap<String, Travel> mapAndvoice = new HashMap<String, Travel>();

	/**
	 * 缓存mp3地址
	 */
	public static HashMap<String, String> mp3Cache = new HashMap<String, String>();

	/**
	 * 缓存内容
	 */
	public static HashMap<String, String> aboveCache = new HashMap<String, String>();

	/**
	 * 缓存图片url
	 */
	public static HashMap<String, String> litpicCache = new HashMap<String, String>();
	/**
	 * 缓存首页图片url
	 */
	public static HashMap<String, String> class_litpic = new HashMap<String, String>();
	/**
	 * 缓存一级分类typeid
	 */
	public static HashMap<String, String> firstTypeidCache = new HashMap<String, String>();

	/**
	 * 广告
	 */
	public static HashMap<String, List<Travel>> ADsCache = new HashMap<String, List<Travel>>();
	/**
	 * 景区cityId ,一级分类名：二级分类id
	 */
	public static HashMap<String, String> cityid = new HashMap<String, String>();

}
