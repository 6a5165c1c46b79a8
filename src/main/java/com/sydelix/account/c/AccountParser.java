/*
 * Turns a JSON object into a BaseResponse by copying each known key, when present, through the
 * matching setter. parse is the fixed entry point, and it always delegates to parseAccount, which
 * subclasses override to return a richer response type.
 */
package com.sydelix.account.c;

import com.sydelix.account.b.BaseResponse;
import com.sydelix.account.b.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountParser implements JsonParser {

	/**
	 * Final, so every caller goes through parseAccount, and an override of parseAccount changes
	 * what parse returns.
	 */
	@Override
	public final Response parse(JSONObject jsonObect) throws JSONException {
		return parseAccount(jsonObect);
	}

	public BaseResponse parseAccount(JSONObject jsonObect)
			throws JSONException {

		BaseResponse response = new BaseResponse();
		// Every key is optional: an absent key leaves that field unset, so a partial payload still
		// yields a response.
		if(jsonObect.has("sdk_chk_type")){
			response.setStatus(jsonObect.getString("sdk_chk_type"));
		}
		if(jsonObect.has("token")){
			response.setSessionId(jsonObect.getString("token"));
		}
		if(jsonObect.has("user_id")){
			response.setUserId(jsonObect.getString("user_id"));
		}
		if(jsonObect.has("user_name")){
			// The user_name key is stored through setAccountId, not a name setter.
			response.setAccountId(jsonObect.getString("user_name"));
		}
		if(jsonObect.has("login_id")){
			response.setLoginId(jsonObect.getString("login_id"));
		}
		if(jsonObect.has("login_pw")){
			response.setLoginPw(jsonObect.getString("login_pw"));
		}
		if(jsonObect.has("chg_flg")){
			response.setChgFlg(jsonObect.getString("chg_flg"));
		}
		if(jsonObect.has("view_url")){
			response.setViewUrl(jsonObect.getString("view_url"));
		}
		if(jsonObect.has("btn_url")){
			response.setBtnUrl(jsonObect.getString("btn_url"));
		}
		
		return response;
	}

}
