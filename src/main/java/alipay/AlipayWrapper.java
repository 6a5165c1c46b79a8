/*
 * Parses the price into a PayOrder with the title and description, then pays its info through a
 * new PaymentClient using the shared application context.
 */
package alipay;

import com.jalvedex.si.ContextHolder;
import com.jalvedex.si.PayOrder;
import com.jalvedex.si.PayWrapper;
import com.jalvedex.si.PaymentClient;

/**
 * 手机应用支付-支付宝支付 。
 */
public class AlipayWrapper extends PayWrapper {
    public AlipayWrapper() {
    }

    /**
     * 开始支付。
     * 
     * @param price
     *            交易金额。
     * @param title
     *            产品名称。
     * @param description
     */
    @Override
    public void start(String price, String title, String description) {
        // A non-numeric price makes Float.parseFloat throw before any order exists.
        PayOrder order = new PayOrder(Float.parseFloat(price), title, description);
        new PaymentClient().pay(order.getInfo(), ContextHolder.getApplicationContext());
    }
}
