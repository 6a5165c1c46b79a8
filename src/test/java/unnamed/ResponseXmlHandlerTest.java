package unnamed;

import static org.junit.Assert.assertEquals;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResponseXmlHandlerTest {
	private static ResponseXmlHandler parse(String type, String body) {
		XmlParser.responseType = type;
		return (ResponseXmlHandler) XmlParser.parseXml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<vpay pluginSerialNo=\"S1\">" + body + "</vpay>", new ResponseXmlHandler());
	}

	@Test
	public void merchantOrderAndPluginInit() {
		PayResult order = parse(ActionNames.merchantIndent, "<merchantId>M1</merchantId><merchantOrderId>O1</merchantOrderId>"
				+ "<merchantOrderTime>20261214</merchantOrderTime><sign>SG</sign>").getPayResult();
		assertEquals("M1 O1 20261214 SG", order.getAmount() + " " + order.getOrderNo() + " " + order.getMerchantNo() + " " + order.getCardExpiry());

		CardDetail init = parse(ActionNames.pluginInit, "<sessionID>SID</sessionID><configFile>QUJD</configFile>"
				+ "<merchantName>Shop</merchantName><merchantOrderAmt>1250</merchantOrderAmt><merchantOrderDesc>Gems</merchantOrderDesc>"
				+ "<respCode>0000</respCode><respDesc>ok</respDesc>").getBindInfo();
		assertEquals("S1", MicopaymentGlobalInfo.accountNo);
		assertEquals("SID QUJD Shop 1250 Gems 0000 ok", init.getCardNumber() + " " + init.getMobileNumber() + " " + init.getMerchantName()
				+ " " + init.getMerchantOrderAmt() + " " + init.getMerchantOrderDesc() + " " + init.getSignature() + " " + init.getErrorMessage());
	}

	@Test
	public void smsCardLookupAndCaptcha() {
		PayOrderInfo sms = parse(ActionNames.smsValid, "<mobileMac>abc</mobileMac><respCode>0000</respCode>").getSessionInfo();
		assertEquals("abc 0000", sms.getToken() + " " + sms.getResponseCode());
		OrderResponse card = parse(ActionNames.getPanInfo, "<panType>01</panType><panBankId>B7</panBankId><panBank>Bank</panBank>"
				+ "<isAvailable>1</isAvailable><respCode>0000</respCode>").getCardInfo();
		assertEquals("01 B7 Bank 1 0000", card.getFieldA() + " " + card.getFieldB() + " " + card.getFieldC() + " " + card.getFieldD() + " " + card.getFieldE());
		KeyValueBean code = parse(ActionNames.validateCodeUrl, "<validateCodeUrl>vpay/code.png</validateCodeUrl>").getValidateInfo();
		assertEquals("vpay/code.png", code.getKey());
	}

	@Test
	public void boundCardsUserAndPassword() {
		List cards = parse(ActionNames.getPanBankList, "<list><panItem><bindId>b1</bindId><panType>00</panType><pan>6222***1234</pan>"
				+ "<mobileNumber>13800000000</mobileNumber><isDefault>1</isDefault></panItem><panItem><bindId>b2</bindId></panItem></list>")
				.getPanList();
		PanInfoData first = (PanInfoData) cards.get(0);
		assertEquals(2, cards.size());
		assertEquals("b1 00 6222***1234 13800000000 1", first.getExpiry() + " " + first.getBankCode() + " " + first.getPan() + " "
				+ first.getPhone() + " " + first.getMessage());
		assertEquals("1", parse("checkusername", "<isExist>1</isExist>").getCheckUserInfo().getCode());
		PairHolder reply = parse(ActionNames.password, "<respCode>0000</respCode><respDesc>ok</respDesc>").getResponseInfo();
		assertEquals("0000 ok", reply.getResponseCode() + " " + reply.getResponseMessage());
	}

	@Test
	public void payReplyAndConfig() {
		PluginInfoHolder pay = parse(ActionNames.pay, "<merchantOrderId>O1</merchantOrderId><merchantOrderAmt>1250</merchantOrderAmt>"
				+ "<cupsQid>Q9</cupsQid><cupsTraceTime>20261214093000</cupsTraceTime><respCode>0000</respCode><respDesc>ok</respDesc>")
				.getOrderInfo();
		assertEquals("O1 1250 Q9 20261214093000 0000 ok", pay.getOrderNo() + " " + pay.getAmount() + " " + pay.getCupsNumber() + " "
				+ pay.getTime() + " " + pay.getRemark() + " " + pay.getFailReason());
		XmlParser.responseType = "config_tag";
		PayInfo config = ((ResponseXmlHandler) XmlParser.parseXml("<config version=\"3\"><frontPubKey version=\"1\"><oneline>F</oneline>"
				+ "</frontPubKey><upopPubKey version=\"2\"><oneline>U</oneline></upopPubKey></config>", new ResponseXmlHandler()))
				.getPluginConfig();
		assertEquals("3 F U", config.getPayType() + " " + MicopaymentGlobalInfo.errorText + " " + MicopaymentGlobalInfo.noticeText);
	}
}
