/*
 * Plain mutable holder for request parameters. It does no validation, and any field may be null.
 */
package unnamed;

/**
 * 保存参数用类
 */
public class ParamHolder {
    /** 渠道编码 */
    private String channelCode;

    /** 用户号 */
    private String userNo;

    /** 手机验证码 */
    private String smsCode;

    /** 银行名称 */
    private String bankName;

    /**
     * extra and remark have setters but no getters in this class, so their values cannot be read
     * back through ParamHolder.
     */
    private String extra;

    private String remark;


    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
    public void setRemark(String remark) {
        this.remark = remark;
    }
}
