/*
 * Fetches the details of one item by POST, then on the UI thread fills its title, address, phone,
 * rating, description and banner views and writes several values into the static maps in
 * CacheUtil. doInBackground only parses into fields, and onPostExecute reads those fields, so the
 * two steps are tied through shared instance state. A LoadingDialog is shown from the constructor
 * and dismissed at the end of onPostExecute or on a background exception.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.BannerAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.IsVoiceResouces;
import cn.dalrario.weinan.travel.view.LoadingDialog;
import cn.dalrario.weinan.travel.view.MyTextView;
import cn.dalrario.weinan.travel.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DetailsBiz extends AsyncTask<Void, Void, ArrayList<Travel>> {

    private Context context;

    private List<NameValuePair> nvps;

    private String url;

    private String res;

    private ArrayList<Travel> lists;

    private TextView tvTitle;
    private TextView tvSite;
    private TextView tvimgtel;
    private TextView fenshu;
    private TextView desc;
    private TextView imgbody;

    private ImageView siteBling;
    private RelativeLayout siteLayout;
    private ImageView phoneBling;
    private RelativeLayout phoneLayout;
    private RelativeLayout voiceTour;
    private ImageView bookBling;
    private RelativeLayout bookLayout;

    private JSONArray body;

    private String id;
    /**
     * Each of these holds the value from the last element of the body array, because the parsing
     * loop overwrites them for every element.
     */
    private String title, site = null, imgtel = null, description, detail_above, litpic, imgContent;
    private int click;
    private double map_x, map_y;
    private int voice;
    private String mp3_url;
    private String cityid;
    private Travel travel;
    private RatingBar star;

    private BannerAdapter bannerAdapter;
    private LoadingDialog dialog;

    /**
     * Must be called on the UI thread, since it shows the LoadingDialog right away.
     */
    public DetailsBiz(Context context, List<NameValuePair> nvps, String url, TextView tvTitle, TextView tvSite,
            TextView tvimgtel, TextView desc, TextView imgbody, RatingBar star, TextView fenshu,
            BannerAdapter bannerAdapter, RelativeLayout voiceTour, ImageView siteBling, RelativeLayout siteLayout,
            ImageView phoneBling, RelativeLayout phoneLayout, ImageView bookBling, RelativeLayout bookLayout) {
        super();
        this.context = context;
        this.nvps = nvps;
        this.url = url;
        this.bannerAdapter = bannerAdapter;
        Log.i("DetailsBiz==>nvps", nvps.toString());

        this.tvTitle = tvTitle;
        this.tvSite = tvSite;
        this.tvimgtel = tvimgtel;
        this.star = star;
        this.fenshu = fenshu;
        this.desc = desc;
        this.imgbody = imgbody;
        this.siteBling = siteBling;
        this.siteLayout = siteLayout;
        this.phoneBling = phoneBling;
        this.phoneLayout = phoneLayout;
        this.voiceTour = voiceTour;
        this.bookBling = bookBling;
        this.bookLayout = bookLayout;
        dialog = new LoadingDialog(context);
        dialog.show();
    }

    @Override
    protected ArrayList<Travel> doInBackground(Void... arg0) {
        lists = new ArrayList<Travel>();
        try {
            HttpResponse resp = HttpUtils_2.send(1, url, nvps);
            Log.i("info", String.valueOf(resp.getStatusLine().getStatusCode()));
            if (resp.getStatusLine().getStatusCode() == 200) {
                res = EntityUtils.toString(resp.getEntity(), "UTF-8");
                Log.e("12121212", res);
                JSONObject jsb = new JSONObject(res);
                Log.e("Details===>result", jsb.toString());
                body = jsb.getJSONArray("body");
                for (int i = 0; i < body.length(); i++) {
                    JSONObject j = body.getJSONObject(i);
                    id = j.getString("id");
                    title = j.getString("title");
                    click = j.getInt("click");
                    cityid = j.getString("cityid");
                    site = j.getString("site");
                    imgtel = j.getString("imgtel");
                    // The keys cross the field names: description is read from imgbody and
                    // imgContent from description. detail_above feeds the desc view, and
                    // imgContent feeds the imgbody view.
                    description = j.getString("imgbody");
                    detail_above = j.getString("detail_above");
                    // litpic, the mp3 URL and each banner image are made absolute by prefixing
                    // Const.prePath(context).
                    litpic = Const.prePath(context) + j.getString("litpic");
                    imgContent = j.getString("description");
                    map_x = j.getDouble("map_x");
                    map_y = j.getDouble("map_y");
                    String voiceString = j.getString("voice");
                    // 语音导游：“关闭”时为0，否则为1
                    if (voiceString.equals("关闭")) {
                        voice = 0;
                    } else {
                        voice = 1;
                    }
                    Log.i("语音导游", voiceString);
                    mp3_url = Const.prePath(context) + j.getString("radio_file");
                    JSONArray urls2 = j.getJSONArray("imgurls");
                    // Only the first inner array of imgurls is used. Each of its URLs becomes a
                    // Travel carrying the item title, and the images from every body element are
                    // appended to one list.
                    JSONArray urls = urls2.getJSONArray(0);
                    for (int k = 0; k < urls.length(); k++) {
                        Log.i("imgurls.getString(" + k + ")", Const.prePath(context) + urls.getString(k));
                        travel = new Travel();
                        travel.setLitpic(Const.prePath(context) + urls.getString(k));
                        travel.setTitle(title);
                        travel.setImages("  ");
                        lists.add(travel);
                    }

                    Log.i("title", title);
                    Log.i("lists", String.valueOf(lists.size()));

                }

            } else {
                // A non-200 reply shows no_network on the main thread; onPostExecute still runs
                // afterwards and dismisses the dialog.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            // Dismissed here as well as in onPostExecute, which still runs after an exception
            // because lists is returned normally.
            dialog.dismiss();
            e.printStackTrace();
        }

        return lists;
    }

    @Override
    protected void onPostExecute(ArrayList<Travel> result) {

        // The raw response text is cached under the parsed item id, and cityid is cached under the
        // fixed key cityid.
        CacheUtil.detailsCache.put(id, res);
        CacheUtil.cityid.put("cityid", cityid);

        // 封装经纬度 便于获取

        setdata();
        if (voiceTour != null) {
            IsVoiceResouces.isVoiceResouce(voiceTour, voice);
            Log.i("语音导游", "" + voice);
        }

        tvTitle.setText(title);
        // 有些为空则隐藏
        if (site == null || site.equals("")) {// 网址
            setSiteGone();
        } else {
            setSiteVisible();
        }
        tvSite.setText(site);

        // 有些为空则隐藏
        if (imgtel == null || imgtel.equals("")) {// 电话、咨询电话
            setTelGone();
        } else {
            setTelVisible();
        }
        tvimgtel.setText(imgtel);

        star.setRating(click);

        // 星级换算成分数评价 4颗星可换算成8分
        double score = click * 2.0;
        if (score > 10) {
            score = 10;
        }
        fenshu.setText(String.valueOf(score));
        // These fixed-key entries are overwritten on every run, so they hold the most recently
        // shown item.
        CacheUtil.starCache.put("star", click);
        CacheUtil.titleCache.put("item_title", title);
        CacheUtil.aboveCache.put("item_above", description);
        CacheUtil.litpicCache.put("litpic", litpic);

        // The desc text is indented with four spaces and rendered from the HTML returned by
        // MyTextView.subAbove.
        desc.setText("    " + Html.fromHtml(new MyTextView(detail_above).subAbove()));
        if (imgbody != null) {
            if (imgContent == null || imgContent.equals("") || imgContent.equals("null")) {// 当介绍为null时，即不显示按钮
                setBookGone();
            } else {
                setBookVisible();

            }

            // After subAbove the text is trimmed, every space is removed, and literal backslash-n
            // sequences become real line breaks.
            imgbody.setText(new MyTextView(imgContent).subAbove().trim().replace(" ", "").replace("\\n", "\n"));
        }

        // The banner list is padded at both ends: [A, B, C] becomes [C, A, B, C, A], and a single
        // [A] becomes [A, A, A].
        List<Travel> lists2 = new ArrayList<Travel>();
        if (lists.size() > 0) {
            Travel first = lists.get(0);
            Travel last = lists.get(lists.size() - 1);
            // 将最后一个元素放到最前
            lists2.add(last);
            lists2.addAll(lists);
            // 将第一个元素放到最后
            lists2.add(first);
        } else {
            // With no images the adapter receives an empty list and the cached photo list is
            // cleared.
            CacheUtil.preMyPhotoCache.clear();
        }

        bannerAdapter.setOnTag(true);
        bannerAdapter.setImages(lists2);
        bannerAdapter.notifyDataSetChanged();
        CacheUtil.mp3Cache.put("mp3_url", mp3_url);
        dialog.dismiss();
    }

    /**
     * 控制有信息介绍按钮的显示与隐藏
     */

    private void setTelVisible() {

        phoneBling.setVisibility(View.VISIBLE);
        phoneLayout.setVisibility(View.VISIBLE);
    }

    private void setTelGone() {

        phoneBling.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.GONE);
    }

    private void setSiteVisible() {

        siteBling.setVisibility(View.VISIBLE);
        siteLayout.setVisibility(View.VISIBLE);
    }

    private void setSiteGone() {
        siteBling.setVisibility(View.GONE);
        siteLayout.setVisibility(View.GONE);
    }

    /**
     * The book pair also toggles the imgbody text itself, so the description shows only together
     * with its button.
     */
    private void setBookVisible() {

        bookBling.setVisibility(View.VISIBLE);
        bookLayout.setVisibility(View.VISIBLE);
        imgbody.setVisibility(View.VISIBLE);
    }

    private void setBookGone() {
        bookBling.setVisibility(View.GONE);
        bookLayout.setVisibility(View.GONE);
        imgbody.setVisibility(View.GONE);
    }

    /**
     * Called first in onPostExecute, before any view is touched; it stores the parsed coordinates
     * in a new Travel under mapXY.
     */
    private void setdata() {
        travel = new Travel();
        travel.setMap_x(map_x);
        travel.setMap_y(map_y);
        CacheUtil.mapAndvoice.put("mapXY", travel);
    }
}
