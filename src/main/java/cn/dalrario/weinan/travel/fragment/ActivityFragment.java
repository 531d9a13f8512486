/*
 * Shows a paged list of travel items in a fragment, with a header that holds a banner, a keyword
 * search box and two tabs that choose the typeid sent to the server. Every load goes through
 * ActivityTask: addData first rebuilds the request parameters from flag and cityid, and the task
 * then adds a page number. The task takes its JSON from the walk endpoint or from
 * CacheUtil.activityCache, parses it into Travel items and hands them to the LineAdapter. STATE 5
 * is the first load or a tab switch, 6 a pull-down refresh and 7 a pull-up for the next page, and
 * pull callbacks learn the outcome through pullHandler.
 */
package cn.dalrario.weinan.travel.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.Biz.GetADPicTask;
import cn.dalrario.weinan.travel.DetailsActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.SearchListActivity;
import cn.dalrario.weinan.travel.adapter.LineAdapter;
import cn.dalrario.weinan.travel.bean.Travel;
import cn.dalrario.weinan.travel.shardsdk.ShardSdk;
import cn.dalrario.weinan.travel.util.CacheUtil;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ShardUtils;
import cn.dalrario.weinan.travel.view.MyListView;
import cn.dalrario.weinan.travel.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    /**
     * Request parameters shared with the running task, which appends a page entry to this same
     * list; addData replaces the list before every load so page entries do not pile up.
     */
    private ArrayList<NameValuePair> nvps;
    private Intent intent;
    private View view;
    private ImageView zuixin, remen, adImage,searchBtn,share;
    /**
     * typeid sent to the server: "23" for the newest tab and "68" for the hot tab; it is also the
     * first part of the cache key.
     */
    private String flag = "23";
    private LineAdapter adapter;
    /**
     * Always "0" in this code, the same value as AboutWeiNan.WEINANSHI; it is sent as cityid and
     * forms the middle of the cache key.
     */
    private String cityid = "0";
    private ArrayList<Travel> list;
    /**
     * Snapshot of the adapter's items, taken at each item click.
     */
    private ArrayList<Travel> lists;
    private MyListView listView;
    private String url;
    private EditText keyword;
    private PullToRefreshView view1;
    /**
     * Only a footer refresh advances this. A tab switch or header refresh loads page 1 (STATE 5
     * and 6) and sets it back to 1.
     */
    private int page = 1;
    /**
     * Set by the header and footer refresh callbacks and never cleared, so once a pull has
     * happened every later task, tab switches included, also posts its result code to the last
     * handler set.
     */
    private Handler pullHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_item, null);
        initView();
        addListener();
        return view;
    }

    private void addListener() {
        listView.setOnItemClickListener(this);
    }

    /**
     * Starts a fresh item list and a fresh parameter list and resolves the walk URL; it must run
     * before each ActivityTask is created, because the task keeps a reference to nvps and adds its
     * page to it.
     */
    private void addData() {
        list = new ArrayList<>();
        nvps = new ArrayList<>();

        nvps.add(new BasicNameValuePair("typeid", flag));
        nvps.add(new BasicNameValuePair("cityid", cityid));

        url = Const.getPath(getActivity(), "Publics", "walk");
    }

    private void initView() {
        listView = (MyListView) view.findViewById(R.id.activity_list);
        View mHeard = getActivity().getLayoutInflater().inflate(R.layout.activityhead, null);

        view1 = (PullToRefreshView) view.findViewById(R.id.view);
        view1.setOnHeaderRefreshListener(this);
        view1.setOnFooterRefreshListener(this);

        adImage = (ImageView) mHeard.findViewById(R.id.activity_pic1);
        adImage.setOnClickListener(this);

        keyword = (EditText) mHeard.findViewById(R.id.activity_search);
        searchBtn = (ImageView) mHeard.findViewById(R.id.activity_search_button);
        searchBtn.setOnClickListener(this);

        zuixin = (ImageView) mHeard.findViewById(R.id.activity_Newest);
        remen = (ImageView) mHeard.findViewById(R.id.activity_hot);
        zuixin.setOnClickListener(this);
        remen.setOnClickListener(this);
        share = (ImageView) view.findViewById(R.id.activity_share);
        share.setOnClickListener(this);

        // Adds the header only when the list has none, so the search box, tabs and banner appear
        // once above the items.
        if (listView.getHeaderViewsCount() <= 0) {
            listView.addHeaderView(mHeard);
        }
        // Pauses image loading while the list scrolls or flings.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        addData();

        // The adapter starts with the empty list from addData; later loads replace its items
        // through setTravels.
        adapter = new LineAdapter(getActivity(), list);
        listView.setAdapter(adapter);

        // First load of the default tab at page 1, read from the cache when an entry is present.
        new ActivityTask(getActivity(), nvps, url, flag, cityid, page, 5).execute();

        setBanner();
    }

    /**
     * Requests column typeid "6" for the banner image; onClick looks up CacheUtil.ADsCache under
     * the same "6" key, both for sharing and for the banner's details target.
     */
    private void setBanner() {
        ArrayList<NameValuePair> nvps1 = new ArrayList<>();
        nvps1.add(new BasicNameValuePair("typeid", "6"));
        String colUrl = Const.getPath(getActivity(), "Publics", "column");
        Log.i("setBanner","setBanner");
        new GetADPicTask(getActivity(), adImage, nvps1, colUrl, "6").execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_share:
                // Shares the picture of the first cached banner entry; nothing happens when none
                // is cached.
                List<Travel> shareAds = CacheUtil.ADsCache.get("6");
                if (shareAds != null && shareAds.size() > 0) {
                    ShardSdk.share(getActivity(), shareAds.get(0).getLitpic());
                }
                break;
            case R.id.activity_pic1:
                List<Travel> adss = CacheUtil.ADsCache.get("6");

                // Opens the details screen only when a banner entry with an id is cached; the id
                // travels as a one-item string list.
                if(adss != null && adss.size() > 0 && adss.get(0).getId() != null) {
                    ArrayList<String> data = new ArrayList<String>();
                    data.add(adss.get(0).getId());
                    intent = new Intent(getActivity(), DetailsActivity.class);
                    intent.putStringArrayListExtra("cn.dalrario.weinan.travel.ActivityFragment.String", data);
                    startActivity(intent);
                }

                break;
            case R.id.activity_search_button:
                String keywords = keyword.getText().toString();
                // An empty keyword shows a toast instead; int_type 6 goes to the search screen
                // along with the text.
                if (!keywords.equals("") && keywords != null) {
                    intent = new Intent(getActivity(), SearchListActivity.class);
                    intent.putExtra("keywords", keywords);
                    intent.putExtra("int_type", 6);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.keywords, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.activity_Newest:
                zuixin.setImageResource(R.drawable.zuixin_2);
                remen.setImageResource(R.drawable.remen);
                // Tab switch: reset to page 1, rebuild the parameters, clear the footer message
                // and load with STATE 5, which may come from the cache.
                flag = "23";
                page = 1;
                addData();
                view1.onFooterRefreshComplete("");
                adapter.setonTag(true);
                new ActivityTask(getActivity(), nvps, url, flag, cityid, page, 5).execute();
                break;
            case R.id.activity_hot:
                zuixin.setImageResource(R.drawable.zuixin);
                remen.setImageResource(R.drawable.remen_2);
                // Same steps as the newest tab, but with typeid "68".
                flag = "68";
                page = 1;
                view1.onFooterRefreshComplete("");
                addData();
                adapter.setonTag(true);
                new ActivityTask(getActivity(), nvps, url, flag, cityid, page, 5).execute();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        lists = (ArrayList<Travel>) adapter.getTravels();
        // position 0 is the list header
        if (position < 1 || position > lists.size()) {
            return;
        }
        // Row at list position n shows item n-1 because of the header; for example, position 3
        // opens lists.get(2).
        Travel travel = lists.get(position - 1);
        ArrayList<String> data = new ArrayList<String>();
        data.add(travel.getId());
        intent = new Intent(getActivity(), DetailsActivity.class);
        // Stores "35" under the "shuju" preference before the details screen is launched.
        ShardUtils.setPrefString(getActivity(), "shuju", "35");
        intent.putStringArrayListExtra("cn.dalrario.weinan.travel.ActivityFragment.String", data);
        startActivity(intent);
    }

    @Override
    public void onFooterRefresh(final PullToRefreshView view) {
        // Advances the page before the request is built, e.g. from 1 to 2 on the first pull-up.
        page += 1;
        addData();
        // Footer loads pass false here; page-1 loads pass true.
        adapter.setonTag(false);

        pullHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                Integer code = (Integer) msg.obj;
                // Result 8 means items loaded; any other code, 1, 3 or 4, ends the footer with the
                // all-loaded message.
                if (code == 8) {
                    view.onFooterRefreshComplete();
                } else {
                    view.onFooterRefreshComplete("数据已加载完成");
                }
            }
        };
        new ActivityTask(getActivity(), nvps, url, flag, cityid, page, 7).execute();
    }

    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        Log.i("onRefresh", flag);
        page = 1;
        addData();

        // Clears any footer message left by an earlier end of list.
        view.onFooterRefreshComplete("");
        adapter.setonTag(true);

        pullHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Ends the header indicator whatever the result code is.
                view.onHeaderRefreshComplete();
            }
        };
        // STATE 6 always goes to the network and skips the cache.
        new ActivityTask(getActivity(), nvps, url, flag, cityid, page, 6).execute();
    }

    /**
     * Loads one page in the background and returns a status code: 1 for no network, 3 when the
     * request failed or threw, 4 when the server code is not 1, and 8 for success. nvps is the
     * fragment's own list; the other constructor arguments are stored as given.
     */
    class ActivityTask extends AsyncTask<Void, Void, Integer> {
        private String result;
        private Travel travel;
        /**
         * Items parsed by this run, handed to the adapter in onPostExecute.
         */
        private ArrayList<Travel> lists;
        private Context context;
        private List<NameValuePair> nvps;
        private String url;
        private String fl;
        private String cityid;
        /**
         * STATE 5 and 6 force this to 1, whatever value was passed in.
         */
        private int page;
        private int r;
        private int STATE;

        public ActivityTask(Context context,
                            List<NameValuePair> nvps, String url, String flag,
                            String cityid, int page, int STATE) {
            this.context = context;
            this.nvps = nvps;
            this.url = url;
            Log.i("nvps", nvps.toString());
            this.fl = flag;
            this.cityid = cityid;
            this.page = page;
            this.STATE = STATE;
        }

        protected Integer doInBackground(Void... arg0) {
            lists = new ArrayList<Travel>();

            try {
                if (HttpUtils_2.isConnect(context)) {
                    switch (STATE) {
                        case 5:
                            Log.i("首次加载数据", "首次加载数据");
                            page = 1;
                            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
                            // The lookup key reads the enclosing fragment's flag field, while
                            // onPostExecute stores under the copied fl; with flag "23", cityid "0"
                            // and page 1 the key is "2301".
                            String res = CacheUtil.activityCache.get(flag + cityid + page);
                            if (res != null) {
                                Log.i("缓存有数据", "缓存有数据");
                                result = res;
                            } else {
                                Log.i("缓存没有数据", "缓存没有数据");
                                r = getData();
                                if (r == 3) {
                                    return 3;
                                }
                            }
                            // Cached and fetched text go through the same parsing.
                            r = parseJSON(result);
                            if (r == 4) {
                                return 4;
                            }
                            break;

                        case 6:
                            Log.i("刷新数据", "刷新数据");
                            page = 1;
                            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
                            r = getData();
                            if (r == 3) {
                                return 3;
                            }
                            r = parseJSON(result);
                            if (r == 4) {
                                return 4;
                            }
                            // After a successful refresh the whole activity cache is dropped, for
                            // every tab and page; onPostExecute then stores page 1 again if it has
                            // items.
                            CacheUtil.activityCache.clear();
                            break;

                        case 7:
                            Log.i("刷新数据", "刷新数据");
                            nvps.add(new BasicNameValuePair("page", String.valueOf(page)));
                            // Same cache-or-network path as STATE 5, but using the page the footer
                            // computed.
                            String res2 = CacheUtil.activityCache.get(flag + cityid + page);
                            if (res2 != null) {
                                Log.i("缓存有数据", "缓存有数据");
                                result = res2;
                            } else {
                                Log.i("缓存没有数据", "缓存没有数据");
                                r = getData();
                                if (r == 3) {
                                    return 3;
                                }
                            }
                            r = parseJSON(result);
                            if (r == 4) {
                                return 4;
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    return 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 3;
            }
            // Reaching this line means 8, even when parseJSON stopped early and kept only part of
            // the items.
            return 8;
        }

        protected void onPostExecute(Integer result) {
            Log.i("fl", fl);
            Log.i("执行结果返回状态码", ":" + result);
            switch (result) {
                case 1:
                    Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    Toast.makeText(context, R.string.request_data, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    // A server code other than 1 empties the shown list only on the first load;
                    // lists is empty then, because parsing stopped before reading the body.
                    if (STATE == 5) {
                        adapter.setTravels(lists);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 8:
                    // Empty pages are not cached, so an empty page is fetched again the next time.
                    if (lists.size() > 0) {
                        CacheUtil.activityCache.put(fl + cityid + page, this.result);
                    }
                    // The adapter receives only this page's items.
                    adapter.setTravels(lists);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // Forwards the status code so the pull view that started this task can stop its
            // indicator.
            if(pullHandler != null) {
                Message m = Message.obtain();
                m.obj = result;
                pullHandler.sendMessage(m);
            }
        }

        /**
         * Posts nvps to url and stores the body as UTF-8 text in result. Returns 3 only for a
         * non-200 status; if the request throws, the exception is printed, result keeps its
         * earlier value and 0 is returned.
         */
        private Integer getData() {
            try {
                Log.i("eat-->nvps", nvps.toString());
                HttpResponse resp = HttpUtils_2.send(1, url, nvps);
                Log.i("info", resp.getStatusLine().getStatusCode() + "状态码");
                if (resp.getStatusLine().getStatusCode() != 200) {
                    return 3;
                }
                result = EntityUtils.toString(resp.getEntity(), "UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }

        /**
         * Accepts a body whose "code" is 1 and turns each element of the "body" array into a
         * Travel with id, title, description and litpic, returning 4 for any other code. A
         * JSONException is printed and 0 returned, so the items read before it are kept.
         */
        private Integer parseJSON(String res) {
            try {
                JSONObject jsb = new JSONObject(res);
                Log.i("result", jsb.toString());
                if (jsb.getInt("code") == 1) {
                    JSONArray body = jsb.getJSONArray("body");
                    for (int i = 0; i < body.length(); i++) {
                        JSONObject j = body.getJSONObject(i);
                        String id = j.getString("id");
                        String title = j.getString("title");
                        Log.i("title", title);
                        String description = j.getString("description");
                        String litpic = j.getString("litpic");
                        travel = new Travel();
                        travel.setTitle(title);
                        travel.setDescription(description);
                        travel.setId(id);
                        travel.setLitpic(litpic);
                        // Each item overwrites the "litpic" preference, so the last item's picture
                        // is the one that remains.
                        ShardUtils.setPrefString(context, "litpic", litpic);
                        lists.add(travel);
                    }
                } else {
                    return 4;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }
    }
}
