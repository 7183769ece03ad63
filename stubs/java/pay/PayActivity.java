/*
 * Stand-in for the payment service's pay screen, a billing service that is not rebuilt here.
 * It takes the order (extras amount, channel, goods) and always answers unpaid: RESULT_OK with
 * pay_result "fail" and an error_msg saying that no payment was made.
 */
package pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent order = getIntent();
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "fail").putExtra("error_msg",
                "No payment was made for " + order.getStringExtra("amount") + " via "
                        + order.getStringExtra("channel") + ": there is no payment service here"));
        finish();
    }
}
