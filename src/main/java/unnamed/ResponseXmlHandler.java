/*
 * Builds a result object from one vpay XML response as a SAX parser delivers it. The static string
 * XmlParser.responseType picks which result object is filled, and every callback reads it, so it
 * must be set before parsing starts and must not change until parsing ends. startDocument
 * allocates a fresh object of each result type. startElement clears the text buffer and raises the
 * flag for a tag the current kind knows; characters hands the text gathered so far to the setter
 * of the first raised flag; endElement lowers the flag. The config kind writes its key text into
 * static MicopaymentGlobalInfo fields rather than into a result object.
 */
package unnamed;

import cn.torsazo.vpay.util.MicopaymentGlobalInfo;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for the vpay responses. The kind of response being parsed is taken
 * from {@link XmlParser#responseType}; each kind fills its own result object.
 */
public class ResponseXmlHandler extends DefaultHandler
{
	private RequestHeader headerInfo;
	/**
	 * For the getPanBankList and password kinds, respCode text goes here as the first value and
	 * respDesc as the second.
	 */
	private PairHolder responseInfo;
	/**
	 * Filled only when the kind is ActionNames.merchantIndent, from merchantId, merchantOrderId,
	 * merchantOrderTime, sign, respCode and respDesc.
	 */
	private PayResult payResult;
	/**
	 * Filled only for the "checkusername" kind: isExist goes to code, existInfo to message,
	 * respCode to status and respDesc to extra.
	 */
	private UserNameResponse checkUserInfo;
	/**
	 * Filled only for the getPanInfo kind, with card type, bank id, bank name, availability and
	 * the response code and description.
	 */
	private OrderResponse cardInfo;
	/**
	 * In the config kind this gets only the version attributes of the config, frontPubKey and
	 * upopPubKey tags. The key text itself goes to MicopaymentGlobalInfo.
	 */
	private PayInfo pluginConfig;
	/**
	 * Filled only for the pay kind; the tag-to-setter pairs are fixed in characters.
	 */
	private PluginInfoHolder orderInfo;

	/**
	 * Raw list of PanInfoData, one entry per closing panItem tag, in document order. It stays
	 * empty when the response has no panItem, and it is never null after startDocument.
	 */
	private List panList;
	/**
	 * Filled only for the validateCodeUrl kind: the URL, the response code and the description.
	 */
	private KeyValueBean validateInfo;
	/**
	 * The card entry being filled. startElement replaces it at every opening panItem, so each
	 * entry added to panList is a separate object.
	 */
	private PanInfoData panItem;
	/**
	 * Filled only for the smsValid kind, with mobile number, mobile MAC, respCode and respDesc.
	 */
	private PayOrderInfo sessionInfo;

	/**
	 * Filled only for the pluginInit kind. Besides respCode and respDesc, it takes the session,
	 * the config file and its hash, and the merchant order fields.
	 */
	private CardDetail bindInfo;

	/**
	 * Null until the first opening configFile tag. Each configFile element gets a new buffer, so
	 * content from an earlier element is not carried over.
	 */
	private StringBuffer configFileBuffer;
	/**
	 * Holds the text of the element now being read. Only startElement clears it; endElement does
	 * not.
	 */
	private StringBuffer textBuffer = new StringBuffer();

	/**
	 * Every tag name below is compared with equals, so matching is exact and case-sensitive. For
	 * example, the session tag must be spelled "sessionID".
	 */
	private final String vpayTag = "vpay";
	private final String versionAttr = "version";
	/**
	 * Attribute of the vpay tag. In the pluginInit kind its value is copied to
	 * MicopaymentGlobalInfo.accountNo.
	 */
	private final String pluginSerialNoAttr = "pluginSerialNo";

	// Config section tags
	private final String configTag = "config";
	/**
	 * The opening tags of frontPubKey and upopPubKey choose which static key field the following
	 * oneline text fills.
	 */
	private final String frontPubKeyTag = "frontPubKey";
	private final String upopPubKeyTag = "upopPubKey";

	private final String merchantNameTag = "merchantName";
	private final String merchantOrderIdTag = "merchantOrderId";
	private final String merchantOrderTimeTag = "merchantOrderTime";
	private final String merchantOrderAmtTag = "merchantOrderAmt";
	private final String merchantOrderDescTag = "merchantOrderDesc";
	private final String transTimeoutTag = "transTimeout";
	final String backEndUrlTag = "backEndUrl";
	private final String signTag = "sign";
	private final String cupsQidTag = "cupsQid";
	private final String cupsTraceTimeTag = "cupsTraceTime";

	private final String mobileMacTag = "mobileMac";
	private final String sessionIdTag = "sessionID";
	private final String configFileTag = "configFile";
	private final String configFileHashTag = "configFileHash";

	private final String merchantIdTag = "merchantId";
	private final String merchantOrderTimeoutTag = "merchantOrderTimeout";
	private final String mobileNumberTag = "mobileNumber";

	private final String msgExtTag = "msgExt";
	private final String miscTag = "misc";
	private final String configVersionTag = "configVersion";

	// Response tags
	private final String respCodeTag = "respCode";
	private final String respDescTag = "respDesc";

	/**
	 * These tags are matched only in the pay kind.
	 */
	private final String settleDateTag = "settleDate";
	private final String setlAmtTag = "setlAmt";
	private final String setlCurrencyTag = "setlCurrency";
	private final String converRateTag = "converRate";
	final String cupsRespCodeTag = "cupsRespCode";
	private final String cupsTraceNumTag = "cupsTraceNum";

	/**
	 * Each flag below is true only between the start and end tag of its element, and only while
	 * the kind that sets it is active.
	 */
	private boolean inSettleDate = false;
	private boolean inSetlAmt = false;
	private boolean inSetlCurrency = false;
	private boolean inConverRate = false;
	private boolean inCupsRespCode = false;
	private boolean inCupsTraceNum = false;


	/**
	 * In the config kind this element holds the key text. In the bank-list kind, list marks the
	 * wrapper around the panItem elements.
	 */
	private final String oneline = "oneline";
	private final String list = "list";
	private final String panItemTag = "panItem";
	private final String bindIdTag = "bindId";
	private final String panTypeTag = "panType";
	private final String panBankIdTag = "panBankId";
	private final String panBankTag = "panBank";
	private final String panTag = "pan";
	private final String isDefaultTag = "isDefault";
	private final String isAvailableTag = "isAvailable";
	private final String validateCodeUrlTag = "validateCodeUrl";
	private final String isExistTag = "isExist";
	private final String existInfoTag = "existInfo";


	/**
	 * respCode and respDesc flags are shared by every kind. Each kind raises and lowers them, so
	 * one set of flags serves all responses.
	 */
	private boolean inExistInfo = false;
	private boolean inIsExist = false;
	private boolean inValidateCodeUrl = false;
	private boolean inIsAvailable = false;
	boolean inList = false;
	boolean inPanItem = false;
	private boolean inBindId = false;
	private boolean inPanType = false;
	private boolean inPanBankId = false;
	private boolean inPanBank = false;
	private boolean inPan = false;
	private boolean inIsDefault = false;
	/**
	 * The only config flag that characters reads. Which key the text belongs to comes from
	 * MicopaymentGlobalInfo.inFrontPubKey, not from the two flags below.
	 */
	private boolean inOneline = false;
	private boolean inMobileMac = false;
	private boolean inMerchantName = false;
	private boolean inMerchantOrderId = false;
	private boolean inMerchantOrderTime = false;
	private boolean inMerchantOrderAmt = false;
	private boolean inMerchantOrderDesc = false;
	private boolean inTransTimeout = false;
	boolean inBackEndUrl = false;
	private boolean inSign = false;
	private boolean inCupsQid = false;
	boolean inConfigSection = false;
	boolean inFrontPubKey = false;
	boolean inUpopPubKey = false;
	private boolean inCupsTraceTime = false;
	private boolean inSessionId = false;
	private boolean inConfigFileHash = false;
	private boolean inMerchantId = false;
	private boolean inMerchantOrderTimeout = false;
	private boolean inMobileNumber = false;
	private boolean inMsgExt = false;
	private boolean inMisc = false;
	private boolean inConfigVersion = false;
	private boolean inConfigFile = false;
	private boolean inRespCode = false;
	private boolean inRespDesc = false;
	boolean inVpay = false;

	public ResponseXmlHandler()
	{
	}

	/**
	 * Every getter returns null before the first parse. After a parse it returns the object made
	 * by that parse's startDocument, and a later parse replaces it rather than clearing it.
	 */
	public PairHolder getResponseInfo()
	{
		return responseInfo;
	}

	public PayResult getPayResult()
	{
		return payResult;
	}

	public UserNameResponse getCheckUserInfo()
	{
		return checkUserInfo;
	}

	public OrderResponse getCardInfo()
	{
		return cardInfo;
	}

	public PayInfo getPluginConfig()
	{
		return pluginConfig;
	}

	public PluginInfoHolder getOrderInfo()
	{
		return orderInfo;
	}

	/**
	 * The returned list is the handler's own list, not a copy. Holds PanInfoData entries only
	 * after a getPanBankList parse.
	 */
	public List getPanList()
	{
		return panList;
	}

	public KeyValueBean getValidateInfo()
	{
		return validateInfo;
	}

	public PayOrderInfo getSessionInfo()
	{
		return sessionInfo;
	}

	public CardDetail getBindInfo()
	{
		return bindInfo;
	}

	@Override
	public void characters(char[] chars, int start, int length)
	{
		// SAX may deliver one element's text in several calls. The buffer, cleared at each start
		// tag, gathers them, and each setter below receives the text so far: the last call leaves
		// the whole text.
		textBuffer.append(chars, start, length);
		// sb is the element's text up to this chunk. A setter may therefore run several times with
		// growing prefixes, for example "12" and then "1234", and it keeps the last one.
		String sb = textBuffer.toString();
		// Exactly one kind branch runs per call. Inside a branch the else-if order decides which
		// field gets the text when two flags are raised at once, as with nested elements.
		if (XmlParser.responseType.equals("config_tag")) {
			// Text of a oneline element goes to whichever key the most recently opened key tag
			// selected.
			if (inOneline) {
				// the flag tells whether the key line belongs to frontPubKey or upopPubKey
				if(MicopaymentGlobalInfo.inFrontPubKey) {
					MicopaymentGlobalInfo.frontPubKey = sb;
				} else {
					MicopaymentGlobalInfo.upopPubKey = sb;
				}
			}
		} else if (XmlParser.responseType.equals(ActionNames.merchantIndent)) {
			// merchantIndent kind: each recognized field goes to payResult.
			if (inMerchantId) {
				payResult.setMerchantId(sb);
			} else if (inMerchantOrderId) {
				payResult.setMerchantOrderId(sb);
			} else if (inMerchantOrderTime) {
				payResult.setMerchantOrderTime(sb);
			} else if (inSign) {
				payResult.setSign(sb);
			} else if (inRespCode) {
				payResult.setRespCode(sb);
			} else if (inRespDesc) {
				payResult.setRespDesc(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanBankList)) {
			// These setters act on the panItem opened most recently. So a mobileNumber inside a
			// panItem fills that entry, while respCode and respDesc fill responseInfo.
			if (inBindId) {
				panItem.setBindId(sb);
			} else if (inPanType) {
				panItem.setPanType(sb);
			} else if (inPanBankId) {
				panItem.setPanBankId(sb);
			} else if (inPanBank) {
				panItem.setPanBank(sb);
			} else if (inPan) {
				panItem.setPan(sb);
			} else if (inMobileNumber) {
				panItem.setMobileNumber(sb);
			} else if (inIsDefault) {
				panItem.setIsDefault(sb);
			} else if (inRespCode) {
				responseInfo.setFirstValue(sb);
			} else if (inRespDesc) {
				responseInfo.setSecondValue(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.pluginInit)) {
			// pluginInit kind. Here mobileNumber has a start flag but no case in this chain, so
			// its text is not stored.
			if (inConfigVersion) {
				bindInfo.setConfigVersion(sb);
			} else if (inSessionId) {
				bindInfo.setSessionId(sb);
			} else if (inConfigFile) {
				// the config file may arrive in several chunks, so it is accumulated
				configFileBuffer.append(chars, start, length);
				// Holds everything gathered since the configFile tag opened. setConfigFile is
				// called on each chunk with the content so far, so it ends with the whole file.
				String sb2 = configFileBuffer.toString();
				bindInfo.setConfigFile(sb2);
			} else if (inConfigFileHash) {
				bindInfo.setConfigFileHash(sb);
			} else if (inMerchantId) {
				bindInfo.setMerchantId(sb);
			} else if (inMerchantOrderId) {
				bindInfo.setMerchantOrderId(sb);
			} else if (inMerchantOrderTime) {
				bindInfo.setMerchantOrderTime(sb);
			} else if (inMerchantOrderTimeout) {
				bindInfo.setMerchantOrderTimeout(sb);
			} else if (inMerchantOrderAmt) {
				bindInfo.setMerchantOrderAmt(sb);
			} else if (inMerchantName) {
				bindInfo.setMerchantName(sb);
			} else if (inMerchantOrderDesc) {
				bindInfo.setMerchantOrderDesc(sb);
			} else if (inTransTimeout) {
				bindInfo.setTransTimeout(sb);
			} else if (inMsgExt) {
				bindInfo.setMsgExt(sb);
			} else if (inMisc) {
				bindInfo.setMisc(sb);
			} else if (inRespCode) {
				bindInfo.setRespCode(sb);
			} else if (inRespDesc) {
				bindInfo.setRespDesc(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.smsValid)) {
			// smsValid kind: all four fields go to sessionInfo.
			if (inMobileNumber) {
				sessionInfo.setMobileNumber(sb);
			} else if (inMobileMac) {
				sessionInfo.setMobileMac(sb);
			} else if (inRespCode) {
				sessionInfo.setRespCode(sb);
			} else if (inRespDesc) {
				sessionInfo.setRespDesc(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanInfo)) {
			// getPanInfo kind: card fields and the response code and description go to cardInfo.
			if (inPanType) {
				cardInfo.setPanType(sb);
			} else if (inPanBankId) {
				cardInfo.setPanBankId(sb);
			} else if (inPanBank) {
				cardInfo.setPanBank(sb);
			} else if (inIsAvailable) {
				cardInfo.setIsAvailable(sb);
			} else if (inRespCode) {
				cardInfo.setRespCode(sb);
			} else if (inRespDesc) {
				cardInfo.setRespDesc(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.pay)) {
			// The pay kind fills PluginInfoHolder through a fixed tag-to-setter pairing whose
			// setter names differ from the tag names. For example, merchantOrderId text is passed
			// to setTerminalOs, so read orderInfo by setter field, not by tag.
			if (inMerchantOrderId) {
				orderInfo.setTerminalOs(sb);
			} else if (inMerchantOrderAmt) {
				orderInfo.setTerminalPhysicalNo(sb);
			} else if (inMerchantName) {
				orderInfo.setConfigVersion(sb);
			} else if (inMerchantId) {
				orderInfo.setMerchantId(sb);
			} else if (inMerchantOrderTime) {
				orderInfo.setMerchantOrderId(sb);
			} else if (inMerchantOrderDesc) {
				orderInfo.setTerminalModel(sb);
			} else if (inTransTimeout) {
				orderInfo.setMerchantOrderTime(sb);
			} else if (inSettleDate) {
				orderInfo.setStatus(sb);
			} else if (inSetlAmt) {
				orderInfo.setMessage(sb);
			} else if (inSetlCurrency) {
				orderInfo.setData(sb);
			} else if (inConverRate) {
				orderInfo.setSignature(sb);
			} else if (inCupsQid) {
				orderInfo.setResponseCode(sb);
			} else if (inCupsTraceNum) {
				orderInfo.setExtra(sb);
			} else if (inCupsTraceTime) {
				orderInfo.setResponseTime(sb);
			} else if (inCupsRespCode) {
				orderInfo.setPluginVersion(sb);
			} else if (inRespCode) {
				orderInfo.setRemark(sb);
			} else if (inRespDesc) {
				orderInfo.setPluginSerialNo(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.password)) {
			// password kind: only the response code and description are kept.
			if (inRespCode) {
				responseInfo.setFirstValue(sb);
			} else if (inRespDesc) {
				responseInfo.setSecondValue(sb);
			}
		} else if (XmlParser.responseType.equals(ActionNames.validateCodeUrl)) {
			// validateCodeUrl kind: the URL and the response code and description go to
			// validateInfo.
			if (inValidateCodeUrl) {
				validateInfo.setValidateCodeUrl(sb);
			} else if (inRespCode) {
				validateInfo.setRespCode(sb);
			} else if (inRespDesc) {
				validateInfo.setRespDesc(sb);
			}
		} else if (XmlParser.responseType.equals("checkusername")) {
			// This kind is matched by the literal "checkusername" rather than by an ActionNames
			// constant, so the caller must set exactly that string.
			if (inIsExist) {
				checkUserInfo.setCode(sb);
			} else if (inExistInfo) {
				checkUserInfo.setMessage(sb);
			} else if (inRespCode) {
				checkUserInfo.setStatus(sb);
			} else if (inRespDesc) {
				checkUserInfo.setExtra(sb);
			}
		}
	}

	/**
	 * Lowers the flag raised by the matching startElement, under the same kind. If the kind
	 * changed in between, the flag would stay raised and keep routing later text.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
	{
		// Falls back to the qualified name when the parser passes no local name, so both naming
		// modes reach the same comparisons.
		if (localName == null) {
			localName = qName;
		}
		// The same kind-then-tag dispatch as startElement. Each branch must lower every flag its
		// counterpart raises.
		if (XmlParser.responseType.equals("config_tag")) {
			if (localName.equals(configTag)) {
				inConfigSection = false;
			} else if (localName.equals(frontPubKeyTag)) {
				inFrontPubKey = false;
			} else if (localName.equals(upopPubKeyTag)) {
				inUpopPubKey = false;
			} else if (localName.equals(oneline)) {
				inOneline = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.merchantIndent)) {
			if (localName.equals(merchantIdTag)) {
				inMerchantId = false;
			} else if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = false;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = false;
			} else if (localName.equals(signTag)) {
				inSign = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanBankList)) {
			// list only closes the wrapper and adds nothing to the result.
			if (localName.equals(list)) {
				inList = false;
			} else if (localName.equals(panItemTag)) {
				// An entry joins panList only when its closing tag arrives. One left unclosed by a
				// parse error is never added.
				panList.add(panItem);
				inPanItem = false;
			} else if (localName.equals(bindIdTag)) {
				inBindId = false;
			} else if (localName.equals(panTypeTag)) {
				inPanType = false;
			} else if (localName.equals(panBankIdTag)) {
				inPanBankId = false;
			} else if (localName.equals(panBankTag)) {
				inPanBank = false;
			} else if (localName.equals(panTag)) {
				inPan = false;
			} else if (localName.equals(mobileNumberTag)) {
				inMobileNumber = false;
			} else if (localName.equals(isDefaultTag)) {
				inIsDefault = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.pluginInit)) {
			// The pluginSerialNo value was already copied at the opening vpay tag, so closing only
			// clears the flag.
			if (localName.equals(vpayTag)) {
				inVpay = false;
			} else if (localName.equals(configVersionTag)) {
				inConfigVersion = false;
			} else if (localName.equals(sessionIdTag)) {
				inSessionId = false;
			} else if (localName.equals(configFileTag)) {
				// configFileBuffer is kept after the tag closes, and bindInfo already holds the
				// full text.
				inConfigFile = false;
			} else if (localName.equals(configFileHashTag)) {
				inConfigFileHash = false;
			} else if (localName.equals(merchantIdTag)) {
				inMerchantId = false;
			} else if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = false;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = false;
			} else if (localName.equals(merchantOrderTimeoutTag)) {
				inMerchantOrderTimeout = false;
			} else if (localName.equals(merchantOrderAmtTag)) {
				inMerchantOrderAmt = false;
			} else if (localName.equals(merchantNameTag)) {
				inMerchantName = false;
			} else if (localName.equals(merchantOrderDescTag)) {
				inMerchantOrderDesc = false;
			} else if (localName.equals(transTimeoutTag)) {
				inTransTimeout = false;
			} else if (localName.equals(mobileNumberTag)) {
				inMobileNumber = false;
			} else if (localName.equals(msgExtTag)) {
				inMsgExt = false;
			} else if (localName.equals(miscTag)) {
				inMisc = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.smsValid)) {
			// smsValid kind: clears the flags for its four fields.
			if (localName.equals(mobileNumberTag)) {
				inMobileNumber = false;
			} else if (localName.equals(mobileMacTag)) {
				inMobileMac = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanInfo)) {
			// getPanInfo kind: clears the flags for the card and response fields.
			if (localName.equals(panTypeTag)) {
				inPanType = false;
			} else if (localName.equals(panBankIdTag)) {
				inPanBankId = false;
			} else if (localName.equals(panBankTag)) {
				inPanBank = false;
			} else if (localName.equals(isAvailableTag)) {
				inIsAvailable = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.pay)) {
			// pay kind: every flag the pay branch of startElement raises is lowered here.
			if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = false;
			} else if (localName.equals(merchantOrderAmtTag)) {
				inMerchantOrderAmt = false;
			} else if (localName.equals(merchantNameTag)) {
				inMerchantName = false;
			} else if (localName.equals(merchantIdTag)) {
				inMerchantId = false;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = false;
			} else if (localName.equals(merchantOrderDescTag)) {
				inMerchantOrderDesc = false;
			} else if (localName.equals(transTimeoutTag)) {
				inTransTimeout = false;
			} else if (localName.equals(settleDateTag)) {
				inSettleDate = false;
			} else if (localName.equals(setlAmtTag)) {
				inSetlAmt = false;
			} else if (localName.equals(setlCurrencyTag)) {
				inSetlCurrency = false;
			} else if (localName.equals(converRateTag)) {
				inConverRate = false;
			} else if (localName.equals(cupsQidTag)) {
				inCupsQid = false;
			} else if (localName.equals(cupsTraceNumTag)) {
				inCupsTraceNum = false;
			} else if (localName.equals(cupsTraceTimeTag)) {
				inCupsTraceTime = false;
			} else if (localName.equals(cupsRespCodeTag)) {
				inCupsRespCode = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.password)) {
			// password kind: only the two response flags are cleared.
			if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals(ActionNames.validateCodeUrl)) {
			// validateCodeUrl kind: clears its three flags.
			if (localName.equals(validateCodeUrlTag)) {
				inValidateCodeUrl = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		} else if (XmlParser.responseType.equals("checkusername")) {
			// checkusername kind: clears its four flags.
			if (localName.equals(isExistTag)) {
				inIsExist = false;
			} else if (localName.equals(existInfoTag)) {
				inExistInfo = false;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = false;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = false;
			}
		}
	}

	/**
	 * Runs once per parse, before any element. It gives each parse new result objects, so values
	 * from an earlier response cannot show through. The flags and textBuffer are not reset here; a
	 * flag returns to false only through endElement.
	 */
	@Override
	public void startDocument() throws SAXException
	{
		super.startDocument();
		bindInfo = new CardDetail();
		headerInfo = new RequestHeader();
		sessionInfo = new PayOrderInfo();
		orderInfo = new PluginInfoHolder();
		payResult = new PayResult();
		responseInfo = new PairHolder();
		panItem = new PanInfoData();
		pluginConfig = new PayInfo();
		cardInfo = new OrderResponse();
		// A new list per parse, so entries from an earlier bank-list response do not stay in it.
		panList = new ArrayList();
		checkUserInfo = new UserNameResponse();
		validateInfo = new KeyValueBean();
	}

	/**
	 * Raises the flag for a tag the current kind recognizes. A few tags also copy attributes or
	 * start new objects here.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// Clears the buffer at every start tag, even for tags no kind knows. So each element's
		// text starts empty, and the text before a child's tag is dropped when the child opens.
		textBuffer.setLength(0);
		if (localName == null) {
			localName = qName;
		}
		if (XmlParser.responseType.equals("config_tag")) {
			if (localName.equals(configTag)) {
				// Attributes.getValue returns null when the attribute is absent, so a config tag
				// without a version leaves a null version in pluginConfig.
				String value = attributes.getValue(versionAttr);
				pluginConfig.setConfigVersion(value);
			} else if (localName.equals(frontPubKeyTag)) {
				// true sends following oneline text to frontPubKey; false, set for upopPubKey, sends
				// it to upopPubKey. A key tag must therefore open before its oneline elements.
				MicopaymentGlobalInfo.inFrontPubKey = true;
				// The version attribute of the frontPubKey tag.
				String value = attributes.getValue(versionAttr);
				pluginConfig.setFrontPubKeyVersion(value);
				inFrontPubKey = true;
			} else if (localName.equals(upopPubKeyTag)) {
				// False routes the following oneline text to upopPubKey. Because this is a static
				// field, it persists across parses until another key tag sets it.
				MicopaymentGlobalInfo.inFrontPubKey = false;
				String value = attributes.getValue(versionAttr);
				pluginConfig.setUpopPubKeyVersion(value);
				inUpopPubKey = true;
			} else if (localName.equals(oneline)) {
				// The key text arrives through characters while this flag is up.
				inOneline = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.merchantIndent)) {
			if (localName.equals(merchantIdTag)) {
				inMerchantId = true;
			} else if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = true;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = true;
			} else if (localName.equals(signTag)) {
				inSign = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanBankList)) {
			// Only marks the wrapper; the entries themselves are created at each panItem below.
			if (localName.equals(list)) {
				inList = true;
			} else if (localName.equals(panItemTag)) {
				// A fresh entry for each item, so fields of the previous card do not carry over.
				panItem = new PanInfoData();
				inPanItem = true;
			} else if (localName.equals(bindIdTag)) {
				inBindId = true;
			} else if (localName.equals(panTypeTag)) {
				inPanType = true;
			} else if (localName.equals(panBankIdTag)) {
				inPanBankId = true;
			} else if (localName.equals(panBankTag)) {
				inPanBank = true;
			} else if (localName.equals(panTag)) {
				inPan = true;
			} else if (localName.equals(mobileNumberTag)) {
				inMobileNumber = true;
			} else if (localName.equals(isDefaultTag)) {
				inIsDefault = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.pluginInit)) {
			if (localName.equals(vpayTag)) {
				// Written to a static field, not to bindInfo. It is null when the vpay tag has no
				// pluginSerialNo attribute.
				MicopaymentGlobalInfo.accountNo = attributes.getValue(pluginSerialNoAttr);
				inVpay = true;
			} else if (localName.equals(configVersionTag)) {
				inConfigVersion = true;
			} else if (localName.equals(sessionIdTag)) {
				inSessionId = true;
			} else if (localName.equals(configFileTag)) {
				// Created before the flag is raised. characters only touches the buffer while
				// inConfigFile is true, so it is never null there.
				configFileBuffer = new StringBuffer();
				inConfigFile = true;
			} else if (localName.equals(configFileHashTag)) {
				inConfigFileHash = true;
			} else if (localName.equals(merchantIdTag)) {
				inMerchantId = true;
			} else if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = true;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = true;
			} else if (localName.equals(merchantOrderTimeoutTag)) {
				inMerchantOrderTimeout = true;
			} else if (localName.equals(merchantOrderAmtTag)) {
				inMerchantOrderAmt = true;
			} else if (localName.equals(merchantNameTag)) {
				inMerchantName = true;
			} else if (localName.equals(merchantOrderDescTag)) {
				inMerchantOrderDesc = true;
			} else if (localName.equals(mobileNumberTag)) {
				inMobileNumber = true;
			} else if (localName.equals(transTimeoutTag)) {
				inTransTimeout = true;
			} else if (localName.equals(msgExtTag)) {
				inMsgExt = true;
			} else if (localName.equals(miscTag)) {
				inMisc = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.smsValid)) {
			// smsValid kind: raises the flags for mobile number, MAC and the response fields.
			if (localName.equals(mobileNumberTag)) {
				inMobileNumber = true;
			} else if (localName.equals(mobileMacTag)) {
				inMobileMac = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.getPanInfo)) {
			// getPanInfo kind: raises the card and response flags.
			if (localName.equals(panTypeTag)) {
				inPanType = true;
			} else if (localName.equals(panBankIdTag)) {
				inPanBankId = true;
			} else if (localName.equals(panBankTag)) {
				inPanBank = true;
			} else if (localName.equals(isAvailableTag)) {
				inIsAvailable = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.pay)) {
			// pay kind. The same tags also appear in the pluginInit branch, but only the branch
			// for the current kind runs.
			if (localName.equals(merchantOrderIdTag)) {
				inMerchantOrderId = true;
			} else if (localName.equals(merchantOrderAmtTag)) {
				inMerchantOrderAmt = true;
			} else if (localName.equals(merchantNameTag)) {
				inMerchantName = true;
			} else if (localName.equals(merchantIdTag)) {
				inMerchantId = true;
			} else if (localName.equals(merchantOrderTimeTag)) {
				inMerchantOrderTime = true;
			} else if (localName.equals(merchantOrderDescTag)) {
				inMerchantOrderDesc = true;
			} else if (localName.equals(transTimeoutTag)) {
				inTransTimeout = true;
			} else if (localName.equals(settleDateTag)) {
				inSettleDate = true;
			} else if (localName.equals(setlAmtTag)) {
				inSetlAmt = true;
			} else if (localName.equals(setlCurrencyTag)) {
				inSetlCurrency = true;
			} else if (localName.equals(converRateTag)) {
				inConverRate = true;
			} else if (localName.equals(cupsQidTag)) {
				inCupsQid = true;
			} else if (localName.equals(cupsTraceNumTag)) {
				inCupsTraceNum = true;
			} else if (localName.equals(cupsTraceTimeTag)) {
				inCupsTraceTime = true;
			} else if (localName.equals(cupsRespCodeTag)) {
				inCupsRespCode = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.password)) {
			// password kind: only respCode and respDesc raise flags. Any other tag only clears the
			// buffer.
			if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals(ActionNames.validateCodeUrl)) {
			// validateCodeUrl kind: the URL tag plus the two response tags.
			if (localName.equals(validateCodeUrlTag)) {
				inValidateCodeUrl = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		} else if (XmlParser.responseType.equals("checkusername")) {
			// Must use the same literal as characters and endElement, or the flags here would
			// never be lowered.
			if (localName.equals(isExistTag)) {
				inIsExist = true;
			} else if (localName.equals(existInfoTag)) {
				inExistInfo = true;
			} else if (localName.equals(respCodeTag)) {
				inRespCode = true;
			} else if (localName.equals(respDescTag)) {
				inRespDesc = true;
			}
		}
	}

}
