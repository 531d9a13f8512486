/*
 * Builds the travel app's home screen. It inflates the home layout, registers one click handler
 * for every tile, picture slot and link, and starts a background load of the recommendations.
 * onCreateView keeps the Resources, Configuration and DisplayMetrics in fields because the
 * language cases later change that same Configuration and push it back. Picture slots are resolved
 * through CacheUtil.indexPicCache by index, and each entry's category number picks the details
 * screen. A language choice is saved under the preference key "language", applied to the
 * configuration, and followed by a CLEAR_TOP restart of MainActivity.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.map.HomeAreaMapViewActivity;
import cn.dalrario.weinan.travel.AllCountry;
import cn.dalrario.weinan.travel.Biz.TravelYouBiz;
import cn.dalrario.weinan.travel.BusDetailsActivity;
import cn.dalrario.weinan.travel.BuyDetailsActivity;
import cn.dalrario.weinan.travel.CultureDetailsActivity;
import cn.dalrario.weinan.travel.DetailsNewsActivity;
import cn.dalrario.weinan.travel.EatDetailsActivity;
import cn.dalrario.weinan.travel.HotelActivity;
import cn.dalrario.weinan.travel.HotelDetailsActivity;
import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.MainContentActivity;
import cn.dalrario.weinan.travel.PurchaseActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.SearchListActivity;
import cn.dalrario.weinan.travel.SecnicDetailsActivity;
import cn.dalrario.weinan.travel.TravelBusActivity;
import cn.dalrario.weinan.travel.TravelBuyActivity;
import cn.dalrario.weinan.travel.TravelCultureActivity;
import cn.dalrario.weinan.travel.TravelEatActivity;
import cn.dalrario.weinan.travel.TravelYouActivity;
import cn.dalrario.weinan.travel.WeatherActivity;
import cn.dalrario.weinan.travel.adapter.MyAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.ShardUtils;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * Implementing View.OnClickListener lets the single onClick below serve every view registered in
 * initView and both items of the language popup, told apart only by view id.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

    private ImageView mImageView;
    private Resources resources;
    /**
     * Shared mutable state: the English and Chinese cases assign config.locale and then pass this
     * object with dm to updateConfiguration.
     */
    private Configuration config;
    private DisplayMetrics dm;
    private TextView enTozn;
    private View view;
    private View mPopupWindowView;
    private PopupWindow popupWindow;
    private RelativeLayout convertLanguage;
    private ImageView pic1, pic2, pic3, pic4, pic5, BusImage;
    private RelativeLayout Buy;
    private MyAdapter adapter;
    private ArrayList<Travel> list;
    private ArrayList<NameValuePair> nvps;
    private String url;
    /**
     * One Intent field is reused by every navigation branch, intentDetails and resetMainActivity,
     * and each of them overwrites it before calling startActivity.
     */
    private Intent intent;
    private ImageView hotelImage;
    private ImageView eatImage;
    private ImageView curtureImage;
    private EditText keywords;
    private ImageView search;
    private TextView more;
    private TextView allcitys;
    private TextView weather;
    private TextView staticMapView;
    private ListView listView;
    private ImageView share;

    /*
     * 创建一个view用来获取item的布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent and returned, so the fragment framework attaches
        // it to the container.
        view = inflater.inflate(R.layout.home_item, null);
        resources = getResources(); // 获得res资源对象
        config = resources.getConfiguration(); // 获得设置对象
        dm = resources.getDisplayMetrics(); // 获得屏幕参数：主要是分辨率，像素等。
        // initView must run before addData, because addData uses listView and pic1 to pic5, which
        // only initView looks up.
        initView();
        addData();
        return view;
    }

    /*
     * 加载view,添加事件监听
     */
    private void initView() {
        enTozn = (TextView) view.findViewById(R.id.language);
        convertLanguage = (RelativeLayout) view.findViewById(R.id.convert_language);
        convertLanguage.setOnClickListener(this);
        // The popup is built here, and its two language items are wired to this same fragment as
        // click listener.
        initPopupWindow();
        pic1 = (ImageView) view.findViewById(R.id.pic1);
        pic1.setOnClickListener(this);
        pic2 = (ImageView) view.findViewById(R.id.pic2);
        pic2.setOnClickListener(this);
        pic3 = (ImageView) view.findViewById(R.id.pic3);
        pic3.setOnClickListener(this);
        pic4 = (ImageView) view.findViewById(R.id.pic4);
        pic4.setOnClickListener(this);
        pic5 = (ImageView) view.findViewById(R.id.pic5);
        pic5.setOnClickListener(this);
        listView = (ListView) view.findViewById(R.id.listview1);
        mImageView = (ImageView) view.findViewById(R.id.introduce);// 景点简介
        Buy = (RelativeLayout) view.findViewById(R.id.linerlaa2);// 特色购物
        BusImage = (ImageView) view.findViewById(R.id.bus);// 汽车
        search = (ImageView) view.findViewById(R.id.search_button);
        keywords = (EditText) view.findViewById(R.id.sousu);
        search.setOnClickListener(this);
        BusImage.setOnClickListener(this);
        hotelImage = (ImageView) view.findViewById(R.id.hotel); // 旅店
        hotelImage.setOnClickListener(this);
        eatImage = (ImageView) view.findViewById(R.id.eat);// 饭店
        eatImage.setOnClickListener(this);
        curtureImage = (ImageView) view.findViewById(R.id.curture);// 文化
        curtureImage.setOnClickListener(this);
        Buy.setOnClickListener(this);
        mImageView.setOnClickListener(this);
        more = (TextView) view.findViewById(R.id.more);// 更多
        more.setOnClickListener(this);
        weather = (TextView) view.findViewById(R.id.wenan_weather);
        weather.setOnClickListener(this);
        // Only the listener is set for R.id.weather; no field is kept. It is a different target
        // from R.id.wenan_weather below.
        view.findViewById(R.id.weather).setOnClickListener(this);
        staticMapView = (TextView) view.findViewById(R.id.sport);// 地图
        staticMapView.setOnClickListener(this);
        share = (ImageView) view.findViewById(R.id.share_home);
        share.setOnClickListener(this);
        allcitys = (TextView) view.findViewById(R.id.country);// 城市列表
        allcitys.setOnClickListener(this);
    }

    /*
     * 加载监听事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_home:
                // The share payload is the server prefix from Const.prePath followed by a fixed
                // icon path.
                ShardSdk.share(getActivity(), Const.prePath(getActivity()) + "/uploads/soft/icon.png");
                break;
            case R.id.convert_language:
                // Toggle: one tap shows the menu under enTozn, the next dismisses it. The x offset
                // is half the label's layout width, so a 120 px label shifts the menu 60 px right.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(enTozn,
                            enTozn.getLayoutParams().width / 2, 0);
                } else {
                    popupWindow.dismiss();
                }
                break;
            case R.id.search_button:// 跳转到查询列表
                String keyword = keywords.getText().toString();
                // An empty field shows the R.string.keywords toast instead. Text made only of
                // spaces is not empty, so it is sent unchanged.
                if (!keyword.equals("") && keyword != null) {
                    intent = new Intent(getActivity(), SearchListActivity.class);
                    intent.putExtra("keywords", keyword);
                    // 91 is the same category code that intentDetails maps to
                    // SecnicDetailsActivity.
                    intent.putExtra("int_type", 91);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.keywords, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.introduce:// 景点
                intent = new Intent(getActivity(), TravelYouActivity.class);
                startActivity(intent);
                break;
            case R.id.hotel:// 旅店
                intent = new Intent(getActivity(), HotelActivity.class);
                startActivity(intent);
                break;
            case R.id.bus:// 交通
                intent = new Intent(getActivity(), TravelBusActivity.class);
                startActivity(intent);
                break;
            case R.id.eat:// 饭店
                intent = new Intent(getActivity(), TravelEatActivity.class);
                startActivity(intent);
                // Unlike most branches, this one finishes the host activity after starting the new
                // screen, so Back does not return to this home page.
                getActivity().finish();
                break;
            case R.id.linerlaa2:// 特色购物
                intent = new Intent(getActivity(), TravelBuyActivity.class);
                startActivity(intent);
                break;
            case R.id.curture:// 文化
                intent = new Intent(getActivity(), TravelCultureActivity.class);
                startActivity(intent);
                break;
            case R.id.sport:// 跳转到地图
                intent = new Intent(getActivity(), HomeAreaMapViewActivity.class);
                startActivity(intent);
                break;
            case R.id.wenan_weather:
                // The R.id.wenan_weather view opens PurchaseActivity, not WeatherActivity, and
                // then finishes the host activity like the eat branch.
                intent = new Intent(getActivity(), PurchaseActivity.class);
                startActivity(intent);
                getActivity().finish();
                break;
            case R.id.weather:// 渭南天气
                intent = new Intent(getActivity(), WeatherActivity.class);
                startActivity(intent);
                break;
            case R.id.country:// 更多城市列表
                intent = new Intent(getActivity(), AllCountry.class);
                startActivity(intent);
                break;
            case R.id.more: // 更多推荐
                intent = new Intent(getActivity(), DetailsNewsActivity.class);
                startActivity(intent);
                break;
            case R.id.pic1:
                intentDetails(0);
                break;
            case R.id.pic2:
                intentDetails(1);
                break;
            case R.id.pic3:
                intentDetails(2);
                break;
            case R.id.pic4:
                intentDetails(3);
                break;
            case R.id.pic5:
                intentDetails(4);
                break;
            case R.id.textview_english: // 英语版
                // Order matters. The label and the saved preference change first, then the locale
                // is applied to the shared configuration, and only then is MainActivity restarted
                // so new views inflate with English strings.
                enTozn.setText("English");
                ShardUtils.setPrefString(getActivity(), "language", "US");
                config.locale = Locale.US; // 设置为美国英语
                resources.updateConfiguration(config, dm);
                this.onCreate(null);
                popupWindow.dismiss();
                resetMainActivity();
                break;
            case R.id.textview_chinese: // 中文版
                enTozn.setText("中文版");
                // Same sequence as the English case, with the preference value "CHINESE" and
                // Locale.CHINESE.
                ShardUtils.setPrefString(getActivity(), "language", "CHINESE");
                config.locale = Locale.CHINESE;// 设置为China中文
                resources.updateConfiguration(config, dm);
                this.onCreate(null);
                popupWindow.dismiss();
                resetMainActivity();
                break;
        }
    }

    /**
     * 语言切换后刷新
     */
    private void resetMainActivity() {
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities stacked above an existing MainActivity.
        // With the standard launch mode that instance is recreated, which rebuilds this fragment
        // under the new locale.
        intent = new Intent(getActivity(), MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 添加首页图片和推荐信息
     */
    private void addData() {
        // A new list is made each time the view is created. Both the adapter and the item click
        // listener below refer to this one object.
        list = new ArrayList<Travel>();
        adapter = new MyAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // The request URL is built by Const.getPath from the "Publics" controller and the "index"
        // action.
        url = Const.getPath(getActivity(), "Publics", "index");
        // The loader gets the adapter, all five picture views and the app's version name. Filling
        // the list and the pictures happens inside TravelYouBiz, not in this fragment.
        new TravelYouBiz(getActivity(), nvps, adapter, url, pic1, pic2,pic3, pic4,pic5,getVersionName()).execute();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into list, which matches the rows only because the
                // adapter was constructed over this same list.
                Travel travel = list.get(position);
                ArrayList<String> data = new ArrayList<String>();
                data.add(travel.getId());
                intent = new Intent(getActivity(), MainContentActivity.class);
                // The receiving activity reads the item id back from this extra key as a
                // one-element string list.
                intent.putStringArrayListExtra("cn.dalrario.weinan.travel.main.String", data);
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化语言切换按钮
     */
    private void initPopupWindow() {
        initPopupWindowView();
        // Both dimensions wrap content, so the popup takes the size of the inflated
        // popupwindowmenu layout.
        popupWindow = new PopupWindow(mPopupWindowView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 使其聚集
        popupWindow.setFocusable(true);
        // 设置允许在外点击消失
        popupWindow.setOutsideTouchable(true);
        // Giving PopupWindow a background drawable is what lets outside touches dismiss it on the
        // platform versions this support-library fragment targets.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 刷新状态
        popupWindow.update();
        popupWindow.setOnDismissListener(new android.widget.PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    /**
     * 初次化语言切换View
     */
    private void initPopupWindowView() {
        // The two text items send their clicks to onClick, where the textview_english and
        // textview_chinese cases handle them.
        mPopupWindowView = LayoutInflater.from(getActivity()).inflate(
                R.layout.popupwindowmenu, null);
        TextView textview_english = (TextView) mPopupWindowView
                .findViewById(R.id.textview_english);
        textview_english.setOnClickListener(this);
        TextView textview_chinese = (TextView) mPopupWindowView
                .findViewById(R.id.textview_chinese);
        textview_chinese.setOnClickListener(this);
    }

    /**
     * 单击图片跳转到详解
     *
     * @param i 图片序号
     */
    private void intentDetails(int i) {
        // Nothing happens for a slot that has no picture in the cache.
        if (CacheUtil.indexPicCache.size() > i) {
            // A slot whose cached id is an empty string is ignored, so no screen opens for it.
            String aid = CacheUtil.indexPicCache.get(i).getId();
            if (!aid.equals("")) {
                ArrayList<String> data = new ArrayList<String>();
                data.add(aid);
                String flag = CacheUtil.indexPicCache.get(i).getTotalId();
                // TotalId holds the category code as text, and a non-numeric value makes parseInt
                // throw. For example, an entry with TotalId "140" and id "7" opens
                // HotelDetailsActivity with ["7"] under the HotelActivity key.
                switch (Integer.parseInt(flag)) {
                    case 91:
                        intent = new Intent(getActivity(), SecnicDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelYouActivity.String", data);
                        break;
                    case 75:
                        intent = new Intent(getActivity(), BusDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBusActivity.String", data);
                        break;
                    case 140:
                        intent = new Intent(getActivity(), HotelDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.HotelActivity.String", data);
                        break;
                    case 83:
                        intent = new Intent(getActivity(), EatDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelEatActivity.String", data);
                        break;
                    case 78:
                        intent = new Intent(getActivity(), BuyDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelBuyActivity.String", data);
                        break;
                    case 89:
                        intent = new Intent(getActivity(), CultureDetailsActivity.class);
                        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.TravelCulture.String", data);
                        break;
                }
                // Each case pairs a details activity with the extra key that activity reads, so
                // adding a category means adding both here.
                startActivity(intent);
            }
        }
    }

    /**
     * 获取版本号
     */
    private String getVersionName() {
        // If the lookup fails, the exception is printed and the empty default is returned, so
        // TravelYouBiz still gets a non-null string.
        String version = "";
        try {
            // ---get the package info---
            PackageManager packageManager = getActivity().getPackageManager();
            // Flags of 0 ask for only the basic package info, which already includes versionName.
            PackageInfo packInfo = packageManager.getPackageInfo(
                    getActivity().getPackageName(), 0);
            version = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

}
