/*
 * Shows a menu of six saved-item categories and a back button; tapping a category opens
 * CollectionListActivity with that category's typeid string.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * @类描述：收藏
 */
public class CollectionActivity extends BaseActivity implements
        View.OnClickListener {
    // 吃、住、行、景、购物、文化 几种类型
    private RelativeLayout eat, hotel, bus, science, buy, culture;

    private ImageView back;

    /**
     * Reused for every tap; each category click builds a new Intent into it before starting the
     * list screen.
     */
    private Intent intent;

    @Override
    protected void onCreateMethod() {
        // The layout must contain collection_relative1 to collection_relative6 and
        // collection_back, which initView looks up.
        setContentView(R.layout.mycollection);

        initView();

    }

    /**
     * Binds the six category rows and the back image to this activity's single click handler, so
     * the ids here must match the cases in onClick.
     */
    private void initView() {
        eat = (RelativeLayout) findViewById(R.id.collection_relative1);
        hotel = (RelativeLayout) findViewById(R.id.collection_relative2);
        bus = (RelativeLayout) findViewById(R.id.collection_relative3);
        science = (RelativeLayout) findViewById(R.id.collection_relative4);
        buy = (RelativeLayout) findViewById(R.id.collection_relative5);
        culture = (RelativeLayout) findViewById(R.id.collection_relative6);

        back = (ImageView) findViewById(R.id.collection_back);

        back.setOnClickListener(this);
        eat.setOnClickListener(this);
        hotel.setOnClickListener(this);
        bus.setOnClickListener(this);
        science.setOnClickListener(this);
        buy.setOnClickListener(this);
        culture.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Rows map to typeids in order 83, 140, 75, 91, 78, 89; the first five are the type ids
        // CircumActivity loads, and 89 is not among them.
        switch (v.getId()) {
            case R.id.collection_back:
                // 退出
                this.finish();
                break;
            case R.id.collection_relative1:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "83");
                startActivity(intent);
                break;
            case R.id.collection_relative2:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "140");
                startActivity(intent);
                break;
            case R.id.collection_relative3:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "75");
                startActivity(intent);
                break;
            case R.id.collection_relative4:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "91");
                startActivity(intent);
                break;
            case R.id.collection_relative5:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "78");
                startActivity(intent);
                break;
            case R.id.collection_relative6:
                this.intent = new Intent(this,
                        CollectionListActivity.class);
                this.intent.putExtra("typeid", "89");
                startActivity(intent);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }

    }
}
