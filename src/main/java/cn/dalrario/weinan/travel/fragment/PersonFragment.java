/*
 * Shows and edits the signed-in user's profile: it fills the name, phone and a rounded avatar from
 * stored preferences, then routes each tap to an edit dialog, another screen, logout or an avatar
 * change. Name and phone edits go to the server through NameBiz and PhoneBiz. When the reply's
 * "code" is 1, these tasks update the label and the stored preference on the UI thread. An avatar
 * change runs takePicture or openAlbum, then onActivityResult, then startPhotoZoom, and finally
 * the PHOTORESULT branch, which writes the cropped bitmap to a file and posts it to the
 * "changeface" endpoint. The member id read once in onCreateView is sent with every request, and
 * the edit dialogs and their listeners share inputEdit and dialog.
 */
package cn.dalrario.weinan.travel.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalrario.weinan.travel.CollectionActivity;
import cn.dalrario.weinan.travel.MainActivity;
import cn.dalrario.weinan.travel.OrderSort;
import cn.dalrario.weinan.travel.PicActivity;
import cn.dalrario.weinan.travel.R;
import cn.dalrario.weinan.travel.WeiActivity;
import cn.dalrario.weinan.travel.util.Const;
import cn.dalrario.weinan.travel.util.DialogTools;
import cn.dalrario.weinan.travel.util.HttpUtils_2;
import cn.dalrario.weinan.travel.util.ImageUtil;
import cn.dalrario.weinan.travel.util.ShardUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.tauth.Tencent;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFragment extends Fragment implements View.OnClickListener {

	/**
	 * The cropped avatar as written to disk in the PHOTORESULT branch; the upload thread sends
	 * this same file.
	 */
	private File file;
	private byte[] jpegBytes;
	/**
	 * The cropped bitmap from the crop result; after a successful upload it is rounded again and
	 * shown as the avatar.
	 */
	private Bitmap photo;
	private Bitmap roundbitmap;
	/**
	 * Replaced each time an edit dialog opens, so the listeners always read the text of the dialog
	 * opened most recently.
	 */
	private EditText inputEdit;
	private AlertDialog dialog;
	private RelativeLayout collection;
	private RelativeLayout weinan;
	private RelativeLayout tupian;
	private RelativeLayout order;
	private TextView tuichu;
	private String imagepath;
	private ImageView image_head;
	private View view;
	private Bundle bundle;
	private ImageView nameEdit;
    private TextView etname;
    private TextView etphone;
	/**
	 * Member id read from preferences in onCreateView; it is the empty string when none is stored,
	 * and it goes with every profile request.
	 */
	private String mid;
	private ArrayList<NameValuePair> nvps;
	private ImageView phoneEdit;
    private Dialog selectDialog;
    /**
     * Holds "/" plus a 14-digit timestamp plus ".jpg", set in takePicture and read again in
     * onActivityResult to find the camera's file.
     */
    private static String ImageName = null;
    /**
     * Result code 0 is Activity.RESULT_CANCELED, so cancelling the camera, gallery or crop ends
     * onActivityResult at once.
     */
    private static final int NONE = 0;
    /**
     * These three request codes tell onActivityResult which launched activity is answering:
     * camera, gallery, or crop.
     */
    public static final int PHOTOGRAPH = 100;// 拍照;
    private static final int PHOTOZOOM = 200; // 缩放
    public static final int PHOTORESULT = 900;// 结果
    private static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.person_center, null);
		personname();
		image();
		mid = ShardUtils.getPrefString(getActivity(),"mid", "");
		 Log.i("dddddddddd", mid);
		 // Must run after image(), because image() looks up image_head and this method attaches
		 // the click listener to it.
		 inintview();
		return view;
	}
	
	private void inintview() {
		nameEdit=(ImageView) view.findViewById(R.id.name_edit);
		nameEdit.setOnClickListener(this);
		collection =  (RelativeLayout) view.findViewById(R.id.collection_shan);
		tupian =  (RelativeLayout) view.findViewById(R.id.collection_xia);
		order =  (RelativeLayout) view.findViewById(R.id.order_xiao);
		weinan=  (RelativeLayout) view.findViewById(R.id.weinan_xia);
		collection.setOnClickListener(this);
		tupian.setOnClickListener(this);
		order.setOnClickListener(this);
		weinan.setOnClickListener(this);
		tuichu=(TextView) view.findViewById(R.id.activity_exit);
		tuichu.setOnClickListener(this);
		image_head.setOnClickListener(this);
		phoneEdit = (ImageView) view.findViewById(R.id.phone_edit);
		phoneEdit.setOnClickListener(this);
	}

	private void image() {
		image_head=(ImageView) view.findViewById(R.id.person_head);
		// Loading is skipped only when the stored path equals the bare prefix from Const.prePath;
		// any other value, including the empty default, is loaded.
		if(!ShardUtils.getPrefString(getActivity(),"imagpath", "").equals(Const.prePath(getActivity()))){
			imagepath=ShardUtils.getPrefString(getActivity(),"imagpath", "");
			 // A value with "http" anywhere in it is used as-is; otherwise the prefix is
			 // prepended, so "a/b.jpg" becomes prePath + "a/b.jpg".
			 if(!imagepath.contains("http")){
	            	imagepath=Const.prePath(getActivity())+imagepath;
	            }
			 Log.i("eeeeeeeeeeeeeeeeee", imagepath);
			Log.i("imgepath", imagepath);
			// Taken now: once the fragment leaves its activity, getActivity() answers null.
			final Activity host = getActivity();
				// The bitmap is fetched on a worker thread and only setImageBitmap is posted back,
				// because views may be touched only on the UI thread. If getbitmap returns null
				// the layout's default image stays.
				new Thread() {
					 private Bitmap bitmap;
					 private Bitmap roundbitmap;
					public void run() {
						bitmap= ImageUtil.getbitmap(imagepath);
						if(bitmap!=null){
						Log.i("33333dddddffggggsas", bitmap.toString());
							// This uses a corner radius of 100; the image shown after an upload
							// uses 250.
							roundbitmap = ImageUtil.getRoundedCornerBitmap(bitmap, 100);
							host.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									image_head.setImageBitmap(roundbitmap);
								}
							});
						}
					};
				}.start();

				}
		}

	private void personname() {
		etname =(TextView) view.findViewById(R.id.name_person);
		etphone = (TextView) view.findViewById(R.id.phone_person);
		String name=ShardUtils.getPrefString(getActivity(), "name", "");
		// name keeps the stored name and becomes "游客" only when the lookup returns null.
		name=ShardUtils.getPrefString(getActivity(), "name", "")!=null?name:"游客";
		etname.setText(name);
		etphone.setText(ShardUtils.getPrefString(getActivity(), "tel", ""));
	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_edit:
			// The fresh EditText starts with the text currently on the label, so confirming
			// without typing resends the same name.
			inputEdit = new EditText(getActivity());
			inputEdit.setText(etname.getText().toString());
			AlertDialog.Builder build1 = new AlertDialog.Builder(getActivity());
			build1.setTitle(getString(R.string.input_user_name));
			build1.setView(inputEdit);
			build1.setPositiveButton(getString(R.string.confirmes),
					nameListener);
			build1.setNegativeButton(getString(R.string.cancel),
					nameListener);
			// Not cancelable, so Back does not close it; only the two buttons, handled by
			// nameListener, end the dialog.
			build1.setCancelable(false);
			dialog = build1.create();
			dialog.show();
			break;
		case R.id.activity_exit:
		      // This local shadows the field and re-reads the id from preferences at tap time.
		      String mid=ShardUtils.getPrefString(getActivity(),"mid", "");
		      nvps=new ArrayList<NameValuePair>();		
			  nvps.add(new BasicNameValuePair("mid", mid));
				// The logout request runs in the background while the fragment goes on to start
				// MainActivity; its result arrives later as a toast, if at all.
				new  LogoutTask(nvps).execute();
				Tencent mTencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", getActivity());
		        mTencent.logout(getActivity().getBaseContext());
			Intent intent=new Intent(getActivity(),MainActivity.class);
			 bundle = new  Bundle();
			   // MainActivity receives loginFragment_key = 3 in its extras.
			   bundle.putInt("loginFragment_key", 3);
			   intent.putExtras(bundle);
			startActivity(intent);
			// Preferences are cleared after the new activity is started; only "mid" and "name" are
			// removed, while "tel" and "imagpath" stay stored.
			ShardUtils.removePreference(getActivity(), "mid");
			  ShardUtils.removePreference(getActivity(), "name");
			break;
		case R.id.person_head:
            // This local view shadows the fragment's root view field; it is the dialog's content,
            // where the two option labels are looked up.
            View view = View.inflate(getActivity(),
                    R.layout.dialog_content_touxiang_change, null);
            selectDialog = DialogTools.createSelfDialog(
                    getActivity(), R.drawable.icon,
                    "请选择修改 方式", view);
            selectDialog.show();
            TextView tv_zhaoxiangji = (TextView) view.findViewById(R.id.tv_zhaoxiangji);
            TextView tv_wodexiangche = (TextView) view.findViewById(R.id.tv_wodexiangche);
            tv_zhaoxiangji.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option closes the chooser before it launches the camera or the gallery.
                    selectDialog.dismiss();
                    takePicture();
                }
            });
            tv_wodexiangche.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDialog.dismiss();
                    openAlbum();
                }
            });
            break;
		case R.id.phone_edit:
			inputEdit = new EditText(getActivity());
			inputEdit.setText(etphone.getText().toString());
			AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
			build.setTitle(getString(R.string.input_phone_number));
			build.setView(inputEdit);
			build.setPositiveButton(getString(R.string.confirmes),
					phoneListener);
			build.setNegativeButton(getString(R.string.cancel),
					phoneListener);
			build.setCancelable(false);
			dialog = build.create();
			dialog.show();
			break;
		case R.id.collection_shan:
			Intent intent0 = new Intent(getActivity(),CollectionActivity.class);
			startActivity(intent0);
			break;
		case R.id.collection_xia:
			Intent intent1 = new Intent(getActivity(),PicActivity.class);
			startActivity(intent1);
			break;
		case R.id.order_xiao:
			Intent intent2 = new Intent(getActivity(),OrderSort.class);
			startActivity(intent2);
			break;
		case R.id.weinan_xia:
			Intent intent3 = new Intent(getActivity(),WeiActivity.class);
			startActivity(intent3);
			break;
		}
	}
    protected void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        Log.i("zuixin", "zouzouzouzouzouzozuozu");
        startActivityForResult(intent,PHOTOZOOM);
    }

    protected void takePicture() {
        // The name changes only once per second, so two captures within the same second share the
        // same file name.
        ImageName = "/" + getStringToday() + ".jpg";
        // The camera is offered only when external storage is mounted; otherwise a toast asks for
        // an SD card and nothing is launched.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            File sf = new File(Environment
                    .getExternalStorageDirectory(), ImageName);
            // With EXTRA_OUTPUT the camera writes the image to this file, which is why the
            // PHOTOGRAPH branch reads the file and not the returned Intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(sf));
            startActivityForResult(intent, PHOTOGRAPH);//回调
        } else {
            Toast.makeText(getActivity(), "请确认已经插入SD卡",
                    Toast.LENGTH_SHORT).show();
        }
    }
    private String getStringToday()
    {
        Date currentTime = new Date();
        // This pattern yields 14 digits: year, month, day, hour, minute, second.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String dateString = formatter.format(currentTime);

        return dateString;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 
        // 结果码不等于
    	 if (resultCode == NONE)
             return;
         // 拍照
         if (requestCode == PHOTOGRAPH) {
              // ImageName already begins with "/", so plain string concatenation gives storage
              // directory + "/<timestamp>.jpg".
              File picture = new File(Environment.getExternalStorageDirectory()
                     + ImageName);
             startPhotoZoom(Uri.fromFile(picture));
         }

     // A camera result may carry no Intent, which is why the PHOTOGRAPH branch is handled before
     // this null check.
     if (data == null)
         return;

     // 读取相册缩放图片
     if (requestCode == PHOTOZOOM) {
        // Gallery images follow the same path as camera shots: crop first, then the PHOTORESULT
        // branch below.
        startPhotoZoom(data.getData());
     }
     // 处理结果
     if (requestCode == PHOTORESULT) {
     
         // The cropped bitmap sits in the "data" extra because startPhotoZoom asks for
         // return-data.
         Bundle extras = data.getExtras();
         if (extras != null) {
         	photo = extras.getParcelable("data");
             // The crop is rejected only when both sides are under 60 pixels; for example, 50x80
             // passes and 50x50 shows the choose toast.
             if(photo.getHeight()<60&&photo.getWidth()<60){
            	 Toast.makeText(getActivity(), R.string.choose, Toast.LENGTH_SHORT).show();
             }else{
             try {
				// The bitmap is re-encoded as JPEG at quality 100 and written over the same
				// personheadimg.jpg each time; the directory is created first if absent.
				jpegBytes=getBitmapByte(photo);
				File filePath = new File(Const.PERSON_HEADIMG_PATH);

				if(!filePath.exists()){
					filePath.mkdirs();
				}
				file = new File(filePath,"personheadimg.jpg");
				FileOutputStream fos=new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fos);
				bos.write(jpegBytes);
				bos.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
             // The request is set up on a new thread; the client delivers its callback
             // asynchronously.
             Thread thread=new Thread(new Runnable() {
    				
    				@Override
    				public void run() {
    					AsyncHttpClient client=new AsyncHttpClient();
    					String url=Const.getPath(getActivity(), "Zone", "changeface");
    					 Log.i("zuixinshuju",url );
    					RequestParams params=new RequestParams();
    					params.put("mid",mid );
    					 try {
    						// The saved file is sent as "ori_img" next to "mid"; if the file
    						// cannot be found, the post still goes out without it.
    						params.put("ori_img", file);
    					} catch (FileNotFoundException e) {
    						e.printStackTrace();
    					}
    					client.post(url, params, new AsyncHttpResponseHandler() {
    						
    						private String json;

    						@Override
    						public void onSuccess(int statuCode, Header[] headers,
    								byte[] responseBody) {
    							 Log.i("RESULT",new String(responseBody));
    							 json = new String(responseBody);
    								// Only onSuccess is handled, so transport or HTTP failures
    								// produce no toast at all.
    								getActivity().runOnUiThread(new Runnable() {
    									
    									@Override
    									public void run() {
    										// If the body is not JSON or has no integer "code",
    										// code stays 0 and the failure toast is shown.
    										int code = 0;
    										try {
    											code = new JSONObject(json).getInt("code");
    										} catch (JSONException e) {
    										}
    										if(code==1){
    											// The rounded avatar is made from the cropped bitmap
    											// held in memory, not from the file on disk.
    											roundbitmap = ImageUtil.getRoundedCornerBitmap(photo, 250);
    											image_head.setImageBitmap(roundbitmap);
    											Toast.makeText(getActivity(), R.string.modify_success, Toast.LENGTH_SHORT).show();
    										}else{
    											Toast.makeText(getActivity(), R.string.modify_fail, Toast.LENGTH_SHORT).show();
    										}
    									}
    								});
    								
    						}
    					});
    				}
    			});
    		thread.start();
             
         }
         }
     
         
     }

 }
    /**
     * This asks for a square crop returned as a 180x180 bitmap in the "data" extra. The extra is
     * read under PHOTORESULT.
     */
    private void startPhotoZoom(Uri uri) {
        // 截取
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
         intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 180);
        intent.putExtra("outputY", 180);
        intent.putExtra("return-data", true);
        startActivityForResult(intent,PHOTORESULT);//回调
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 in memory; closing a ByteArrayOutputStream has
     * no effect, so toByteArray still returns every written byte.
     */
    private byte[] getBitmapByte(Bitmap bitmap) {
        byte[] imageBytes = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageBytes = out.toByteArray();
        return imageBytes;
    }

	
	
	
	/**
	 * This handles the name dialog. phoneListener handles the phone dialog and calls the "changetel"
	 * endpoint instead of "changename".
	 */
	private DialogInterface.OnClickListener nameListener=new DialogInterface.OnClickListener() {
		private String nicheng;
		private ArrayList<NameValuePair> nvps0;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
				soft();
			    // The name is added at index 0, since NameBiz reads nvps.get(0) to update the
			    // label and preferences.
			    nicheng = inputEdit.getText().toString();
			    nvps0 = new ArrayList<NameValuePair>();
				nvps0.add(new BasicNameValuePair("name", nicheng));
				nvps0.add(new BasicNameValuePair("mid",mid));
				// The URL comes from Const.getPath with the "Zone" module and the "changename"
				// action.
				String urla=Const.getPath(getActivity(), "Zone", "changename");
				new NameBiz(getActivity(),nvps0,urla).execute();
				break;
			case Dialog.BUTTON_NEGATIVE:
				PersonFragment.this.dialog.dismiss();
				soft();
				break;
			}
		}

	};
	protected void soft() {
		InputMethodManager inm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
		Log.i("shouchang", "键盘收起了没");
	}
	private DialogInterface.OnClickListener phoneListener=new DialogInterface.OnClickListener() {
		private ArrayList<NameValuePair> nvps0;
		private String phone;

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case Dialog.BUTTON_POSITIVE:
			    phone = inputEdit.getText().toString();
			    nvps0 = new ArrayList<NameValuePair>();
				// The phone number must stay at index 0. PhoneBiz reads nvps.get(0) to update the
				// label and preferences after success.
				nvps0.add(new BasicNameValuePair("tel", phone));
				nvps0.add(new BasicNameValuePair("mid",mid));
				String urla=Const.getPath(getActivity(), "Zone", "changetel");
				new PhoneBiz(getActivity(),nvps0,urla).execute();
				break;
			case Dialog.BUTTON_NEGATIVE:
				PersonFragment.this.dialog.dismiss();
				break;
			}
		}

	};
	
	/**
	 * Posts the phone change through HttpUtils_2.send. On HTTP 200 with code 1 it updates etphone
	 * and the "tel" preference; any other code shows the R.string.zhan toast. A non-200 status or
	 * any exception, JSON errors included, ends silently with a logged stack trace.
	 */
	class PhoneBiz extends AsyncTask<Void, Void, Void> {
		  private ArrayList<NameValuePair> nvps;
		private String url;
		private String result;

			public PhoneBiz(Context context, ArrayList<NameValuePair> nvps, String url) {
		        this.nvps = nvps;
		        this.url = url;
		    }

			@Override
			protected Void doInBackground(Void... params) {
			
				try {
					Log.i("nvps", nvps.toString());
					HttpResponse resp = HttpUtils_2.send(1,
							url, nvps);
					Log.i("nvos.ostring", nvps.toString());
					// Only status 200 leads to the body being read; any other status skips both
					// toasts.
					int i = resp.getStatusLine().getStatusCode();
					Log.i("info", i + "\u05f4\u032c\ufffd\ufffd");
					if (i == 200) {
						result = EntityUtils.toString(resp.getEntity(),
								"UTF-8");
						JSONObject oso = new JSONObject(result);
						int code = oso.getInt("code");
						if(code==1){			
							getActivity().runOnUiThread(new Runnable() {
								
							@Override
								public void run() {
								// Reads the new number from index 0, where phoneListener put
								// "tel".
								String phonevalue=nvps.get(0).getValue();
								etphone.setText(phonevalue);
								ShardUtils.setPrefString(getActivity(), "tel", phonevalue);
								Toast.makeText(getActivity(), R.string.modify_success, Toast.LENGTH_SHORT).show();
								
							}
							});
						}else{
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(getActivity(), R.string.zhan, Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
		
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
	}
	
	
	/**
	 * Sends the name change the same way PhoneBiz sends the phone. On code 1 it updates etname and
	 * the "name" preference; any other code, a non-200 status or an exception shows nothing.
	 */
	class NameBiz extends AsyncTask<Void, Void, Void> {
	 
	  private ArrayList<NameValuePair> nvps;
      private String url;
      private String result;

      public NameBiz(Context context, ArrayList<NameValuePair> nvps, String url) {
          this.nvps = nvps;
          this.url = url;
      }


		@Override
		protected Void doInBackground(Void... params) {
	
			try {
				Log.i("nvps", nvps.toString());
				HttpResponse resp = HttpUtils_2.send(1,
						url, nvps);
				int i = resp.getStatusLine().getStatusCode();
				Log.i("info", i + "\u05f4\u032c\ufffd\ufffd");
				if (i == 200) {
					result = EntityUtils.toString(resp.getEntity(),
							"UTF-8");
					JSONObject oso = new JSONObject(result);
					int code = oso.getInt("code");
					 if(code==1){
						 getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								String namevalue=nvps.get(0).getValue();
								etname.setText(namevalue);
								ShardUtils.setPrefString(getActivity(), "name", namevalue);
								Toast.makeText(getActivity(), R.string.modify_success, Toast.LENGTH_SHORT).show();
							}
						});
	                 
					 }
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
}
	/**
	 * Posts the logout to the "Passport" module's "login_out" action. The message stays null
	 * unless the status is 200. Code 1 uses the server's "message" text, any other code uses
	 * R.string.modify_fail, and onPostExecute shows a toast only when a message was set.
	 */
	class LogoutTask extends AsyncTask<Void, Void, Void> {
		private String result;
		private String message;
		private ArrayList<NameValuePair> nvps;

		public LogoutTask(ArrayList<NameValuePair> nvps) {
			this.nvps = nvps;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url=Const.getPath(getActivity(), "Passport", "login_out");
			try {
				HttpResponse resp = HttpUtils_2.send(1, url, nvps);

				if (resp.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(resp.getEntity(), "UTF-8");		
					JSONObject osj = new JSONObject(result);
					int code = osj.getInt("code");
					if (code == 1) {
						// getString throws JSONException when "message" is absent; the catch below
						// then leaves message null, so no toast appears.
						message = osj.getString("message");

					}else {
						message = getString(R.string.modify_fail);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		// A toast can only be shown on the UI thread.
		@Override
		protected void onPostExecute(Void v) {
			if (message != null) {
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
