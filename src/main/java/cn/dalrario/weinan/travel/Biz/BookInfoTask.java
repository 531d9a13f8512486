/*
 * Runs a POST in the background and reads a nested JSON reply into two lists: package-type groups,
 * and a parallel list of item lists. On the UI thread it binds them to the ExpandableListView
 * through OrderExpandableAdapter. doInBackground fills the groupList, childList and status fields,
 * and onPostExecute reads those fields rather than its argument.
 */
package cn.dalrario.weinan.travel.Biz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.adapter.OrderExpandableAdapter;
import cn.dalrario.weinan.travel.bean.Packageat;
import cn.dalrario.weinan.travel.util.HttpUtils_2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts bookNvps to url, parses package types with their items, and fills the ExpandableListView
 * with them.
 */
public class BookInfoTask extends AsyncTask<Void, Integer, List<Packageat>> {

    private Context context;
    private ArrayList<NameValuePair> bookNvps;
    private String url;
    private String result;
    private Packageat groupItem;
    private Packageat childItem;
    /**
     * groupList.get(i) is the header for childList.get(i); both are filled in the same loop step,
     * so their indexes stay aligned.
     */
    private ArrayList<Packageat> groupList = null;
    private List<Packageat> child;
    private List<List<Packageat>> childList = null;
    private int status;
    private ExpandableListView listView;
    private ImageView emptyImage;

    public BookInfoTask(Context context, ArrayList<NameValuePair> nvps, String url, ExpandableListView listView,
            ImageView emptyImage) {
        this.context = context;
        this.bookNvps = nvps;
        this.url = url;
        this.listView = listView;
        this.emptyImage = emptyImage;

    }

    @Override
    protected List<Packageat> doInBackground(Void... arg0) {
        // status stays -1 unless the whole body parses. onPostExecute only acts on 0, so any
        // failure leaves the views untouched.
        status = -1;
        childList = new ArrayList<List<Packageat>>();
        try {
            HttpResponse resp = HttpUtils_2.send(1, url, bookNvps);
            Log.i("info", String.valueOf(resp.getStatusLine().getStatusCode()));
            if (resp.getStatusLine().getStatusCode() == 200) {
                result = EntityUtils.toString(resp.getEntity(), "UTF-8");
                Log.i("BookInfoTask==>result", result);
                JSONObject jsb = new JSONObject(result);
                // Only code 1 is parsed; any other code leaves status at -1 and shows the user
                // nothing.
                int code = jsb.getInt("code");
                if (code == 1) {
                    String body = jsb.getString("body");
                    Log.i("body", body);
                    JSONArray ary = new JSONArray(body);
                    // Only the first element of the body array is used, and its roder field lists
                    // the groups.
                    String first = ary.getString(0);
                    Log.i("id", first);
                    JSONObject firstObj = new JSONObject(first);
                    String roder = firstObj.getString("roder");
                    JSONArray arry = new JSONArray(roder);
                    groupList = new ArrayList<Packageat>();
                    // Each group supplies typename and tctype_id for its header and a result array
                    // of items.
                    for (int i = 0; i < arry.length(); i++) {
                        String group = arry.getString(i);
                        Log.i("fffffffffffffffffff", group);
                        JSONObject obj = new JSONObject(group);
                        String title = obj.getString("typename");
                        String type_id = obj.getString("tctype_id");
                        Log.i("tyname", title);
                        String res = obj.getString("result");// JSONObject
                        JSONArray so = new JSONArray(res);
                        groupItem = new Packageat();
                        groupItem.setTitle(title);
                        groupItem.setType_id(type_id);
                        groupList.add(groupItem);
                        child = new ArrayList<Packageat>();
                        for (int j = 0; j < so.length(); j++) {
                            // Each item maps xprice, yprice, title into tyname, and tcid, and also
                            // gets its group's type_id and title.
                            childItem = new Packageat();
                            String out = so.getString(j);// JSONObject
                            JSONObject json = new JSONObject(out);
                            String xprice = json.getString("xprice");
                            Log.i("111111111111111111", xprice);
                            childItem.setXprice(xprice);
                            String yprice = json.getString("yprice");
                            Log.i("111111111111111111", yprice);
                            childItem.setYprice(yprice);
                            String tyname = json.getString("title");
                            Log.i("111111111111111111", tyname);
                            childItem.setTyname(tyname);
                            String tcid = json.getString("tcid");
                            Log.i("111111111111111111", tcid);
                            childItem.setTcid(tcid);
                            childItem.setType_id(type_id);
                            childItem.setTitle(title);
                            child.add(childItem);
                            Log.i("9999999999999999999999999", String.valueOf(child.size()));

                        }
                        // A group with an empty result array still adds an empty list, which keeps
                        // childList aligned with groupList.
                        childList.add(child);
                        Log.i("22222222222222222222", String.valueOf(childList.size()));
                    }
                    // Reached only when every group has parsed; an exception part-way leaves
                    // status at -1 even though groupList holds the groups read so far.
                    status = 0;
                }

            } else {
                // Toast needs the UI thread, and this is the background thread, so it is posted
                // to the main Looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.server_busy, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the last group's item list, or null when no group was parsed; onPostExecute does
        // not use this value.
        return child;
    }

    @Override
    protected void onPostExecute(List<Packageat> output) {
        switch (status) {
            case 0:
                // A successful reply whose roder array is empty hides both the list and the empty
                // image.
                if (groupList == null || groupList.size() <= 0) {
                    listView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.GONE);
                    break;
                }
                OrderExpandableAdapter adapter = new OrderExpandableAdapter(context, groupList, childList);
                // Null removes the default expand/collapse indicator.
                listView.setGroupIndicator(null);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                // Group 0 exists here, since an empty groupList broke out of the case above.
                listView.expandGroup(0);

                break;

        }
    }

}
