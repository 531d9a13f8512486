/*
 * Shows a dialog built from login_dialog with a message and two buttons. Any non-null strings
 * passed to the five-argument constructor replace the layout's texts; null strings leave the
 * layout's texts as they are. Views are looked up and listeners wired in onCreate, so ok and
 * cancel stay null until the dialog has been created. Each button only forwards to the
 * onDialogClickListener, which must be set before the user taps either one.
 */
package cn.dalrario.weinan.travel.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

/**
 * 用于显示dialog
 *
 */
public class MyDialog extends Dialog {

    private onDialogClickListener listener;
    private TextView tvContent;
    /**
     * These buttons are public so callers can reach them once onCreate has run.
     */
    public Button ok, cancel;

    // 在使用时对这三个变量赋值
    private String okButton = null;
    private String cancelButton = null;
    private String inputContent = null;


    /**
     * With this constructor all three strings stay null, so the layout's own texts are shown.
     */
    public MyDialog(Context context) {
        super(context);
    }

    /**
     * themeResId goes to Dialog; the three strings are kept until findViews applies them.
     */
    public MyDialog(Context context, int themeResId, String okButton,
                    String cancelButton, String inputContent) {
        super(context, themeResId);
        this.okButton = okButton;
        this.cancelButton = cancelButton;
        this.inputContent = inputContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_dialog);

        findViews();

        setListener();
    }

    private void findViews() {
        tvContent=(TextView)findViewById(R.id.text_tishi);
        ok=(Button)findViewById(R.id.godenglu);
        cancel=(Button)findViewById(R.id.anombook);

        // The message is set only when both the view and the string exist.
        if(tvContent!=null && inputContent != null){
            tvContent.setText(inputContent);
        }
        if (okButton != null) {
            ok.setText(okButton);
        }
        if (cancelButton != null) {
            cancel.setText(cancelButton);
        }
        if (inputContent != null) {
            tvContent.setText(inputContent);
        }
    }



    private void setListener() {
        // Neither handler dismisses the dialog; each one only calls the listener.
        ok.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                listener.doOk();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                listener.doCancel();
            }
        });

    }

       /**
         * 设置点击事件监听器
         */
        public void setOnDialogClickListener(onDialogClickListener l){
            // A later call replaces an earlier listener; it is read at click time, so it can be
            // set after show as long as that happens before the first tap.
            this.listener=l;
        }

        /**
         * 事件监听器
         * @see #setOnDialogClickListener
         */
        public interface onDialogClickListener
        {
            /**
             * doOk runs when the ok button is tapped and doCancel when the cancel button is
             * tapped.
             */
            public void doOk();

            public void doCancel();
        }

}
