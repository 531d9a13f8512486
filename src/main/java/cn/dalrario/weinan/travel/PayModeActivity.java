/*
 * Shows an order's name, unit price and quantity. The pay button starts OrderPayActivity for a
 * result, passing the figures it needs, and a RESULT_OK reply closes this screen as well.
 */
package cn.dalrario.weinan.travel;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dalrario.weinan.travel.bean.Order;
import cn.dalrario.weinan.travel.yinlianpayutils.OrderPayActivity;

/**
 * 支付方式 of a placed order (Serializable extra "order"). UnionPay is the way the app pays:
 * OrderPayActivity gets the order id, the unit price and the quantity, and a completed payment
 * closes this screen too.
 */
public class PayModeActivity extends BaseActivity implements View.OnClickListener {
	private Order order;

	@Override
	protected void onCreateMethod() {
		setContentView(R.layout.activity_pay_mode);
		// The order extra must be present, because every later step reads from it.
		order = (Order) getIntent().getSerializableExtra("order");
		((TextView) findViewById(R.id.buy_order_text)).setText(getString(
				R.string.pay_mode_order, order.getDname(), order.getXprice(), order.getNum()));
		findViewById(R.id.pay_mode_yinlian).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, OrderPayActivity.class);
		// The unit price may still carry its currency sign.
		intent.putExtra("price", (int) Double.parseDouble(order.getXprice().replaceAll("[^0-9.]", "")));
		intent.putExtra("Oid", order.getOid());
		intent.putExtra("num", order.getNum());
		// Units times days (nights for a hotel); orders without days count one.
		intent.putExtra("cartcount", order.getOrderday() == null ? "1" : order.getOrderday());
		// onActivityResult does not check request code 1, so any RESULT_OK reply finishes this
		// screen.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}
}
