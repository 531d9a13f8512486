/*
 * Shows a list of UserComment rows with user name, date, content passed through FaceHandler, and
 * an avatar. A name equal to the text "null" shows a fixed guest label instead. The list given to
 * the constructor is held, not copied, so setComments changes the caller's list: with the tag from
 * setonTag false it appends, and with it true it clears first. Avatars resolve in one of three
 * ways: a missing or blank value shows the bundled drawable, a value containing "http" is loaded
 * as is, and anything else gets Const.prePath in front.
 */
package cn.dalrario.weinan.travel.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.bean.UserComment;
import cn.dalrario.weinan.travel.util.FaceHandler;
import cn.dalrario.weinan.travel.util.Const;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.L;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<UserComment> data;
    private LayoutInflater inflater;
    private Context context;
    /**
     * userName, commentDate, commentContent, absUrl and imgUrl are scratch fields overwritten by
     * every getView call, so they only hold the last row bound.
     */
    private String userName ;
    private String commentDate;
    private String commentContent;
    private boolean tag = false;
    private String absUrl = null;
    private String imgUrl;
    private ImageLoader loader;
    public CommentAdapter(Context context,List<UserComment> data,boolean flag){
        this.context = context;
        this.data = data;
        inflater=LayoutInflater.from(context);
        loader=ImageLoader.getInstance();
    }

    public List<UserComment >  getTravels(){
        return data;
    }

    /**
     * The adapter does not call notifyDataSetChanged, so the caller must refresh the list
     * afterwards.
     */
    public void setComments(List<UserComment> list){
        if(tag){
            L.i("活着真好","今天去吃火锅");
            this.data.clear();
        }
        this.data.addAll(list);
    }

    public void setonTag(boolean flag){
        this.tag = flag;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        ViewHolder holder=null;
        if (convertView==null) {
            // The row is inflated with a null parent, so the layout_* attributes on the item
            // layout's root are not applied from a parent here.
            convertView=inflater.inflate(R.layout.comment_listview_item, null);
            holder=new ViewHolder();
            holder.userPic=(ImageView)convertView.findViewById(R.id.details_pic);
            holder.userName=(TextView)convertView.findViewById(R.id.details_username);
            holder.commentDate=(TextView)convertView.findViewById(R.id.comment_listview_item_time);
            holder.commentContent=(TextView)convertView.findViewById(R.id.details_body_tv);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        UserComment uc = data.get(position);
        userName = uc.getUserName();
        commentDate = uc.getCommentDate();
        commentContent = uc.getCommentContent();
        // FaceHandler builds the styled text from the raw content, given the target TextView; the
        // result is set on that view further down.
        SpannableStringBuilder sb = FaceHandler.handler(context,holder.commentContent, commentContent);
        // The name must be non-null, because equalsIgnoreCase is called on it; the literal "null"
        // in any letter case shows the fallback label.
        if(userName.equalsIgnoreCase("null")){
            holder.userName.setText("游客");
        }else{
            holder.userName.setText(userName);
        }

        holder.commentDate.setText(commentDate);
        holder.commentContent.setText(sb);
        //为ImageView设置头像
        absUrl = uc.getUserPic();
        Log.i("头像路径",String.valueOf(absUrl));
        // For example, "" or "null" shows the drawable, a value beginning with http is used
        // unchanged, and "upload/a.jpg" becomes Const.prePath(context) + "upload/a.jpg".
        if(absUrl==null||absUrl.equals("")||absUrl.equals("null")){
            holder.userPic.setImageResource(R.drawable.touxiang);

        }
            else{
            if(uc.getUserPic().contains("http")){
                 imgUrl = uc.getUserPic();
             }else{
                 imgUrl = Const.prePath(context)+uc.getUserPic();
             }
            Log.i("user_path", imgUrl);

            loader.displayImage(imgUrl,holder.userPic);

        }

        return convertView;
    }

    static class ViewHolder{
        ImageView userPic;
        TextView  userName;
        TextView commentDate;
        TextView commentContent;
    }
}
