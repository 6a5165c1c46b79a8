/*
 * Describes a payment channel: its type, its description and a 1/0 seamless flag. It also takes
 * three config version strings through setters that write into the same fields.
 */
package unnamed;

/**
 * 支付渠道返回对象
 */
public class PayInfo {

    /**
     * 支付渠道类型
     */
    private String payType;

    /**
     * 支付渠道说明
     */
    private String payWay;

    /**
     * 是否是无缝支付1==》无缝；0==》非无缝
     */
    private String hasSDK;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getHasSDK() {
        return hasSDK;
    }

    public void setHasSDK(String hasSDK) {
        this.hasSDK = hasSDK;
    }

    // The saved config's version attributes.

    public void setConfigVersion(String value) {
        // Config versions overwrite the channel fields: configVersion lands in payType,
        // frontPubKeyVersion in payWay and upopPubKeyVersion in hasSDK, and the channel getters
        // then return them.
        this.payType = value;
    }

    public void setFrontPubKeyVersion(String value) {
        this.payWay = value;
    }

    public void setUpopPubKeyVersion(String value) {
        this.hasSDK = value;
    }
}
