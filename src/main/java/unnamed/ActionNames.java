/*
 * Holds the string action identifiers exchanged with the payment server. They are public static
 * fields that are not final, so any code can reassign them at run time.
 */
package unnamed;

/**
 * Action常量类
 */
public class ActionNames {
	public static String merchantIndent = "merchant_indent";
	/**
	 * 插件注册
	 */
	public static String pluginInit = "plugininit";
	/**
	 * 获取银行列表
	 */
	public static String getPanBankList = "getpanbanklist";
	/**
	 * 获取银行端资源
	 */
	public static String bankEnd = "bankend";
	/**
	 * 获取信用卡信息
	 */
	public static String getPanInfo = "getpaninfo";
	/**
	 * 令牌验证
	 */
	public static String tokenValid = "tokenvalid";
	/**
	 * 短信验证
	 */
	public static String smsValid = "SMSValid";
	/**
	 * 支付请求
	 */
	public static String pay = "pay";
	public static String validateCodeUrl = "validateCodeUrl";
	/**
	 * RegisterBindTask sets this as XmlParser.responseType before it parses its registration
	 * reply.
	 */
	public static String password = "password";
}
