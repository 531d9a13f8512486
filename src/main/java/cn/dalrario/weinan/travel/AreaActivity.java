/*
 * Static about screen inflated from a layout; its only behavior is the back control, which closes
 * it.
 */
package cn.dalrario.weinan.travel;

import android.view.View;

/**
 * 关于唯南
 *
 */
public class AreaActivity extends BaseActivity implements View.OnClickListener {
	
    @Override
    protected void onCreateMethod() {
        setContentView(R.layout.about_weinan);
        initView();
	}
    private void initView() {
        findViewById(R.id.about_weinan_back).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // Any other click id is ignored.
        switch (v.getId()) {
        case R.id.about_weinan_back:
            finish();
            break;
        default:
            break;
        }
    }

}
