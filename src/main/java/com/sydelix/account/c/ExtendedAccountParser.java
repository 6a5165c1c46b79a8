/*
 * Reads the same account payload into an AuthResult, which also carries the OAuth token, secret
 * and expiry, app info and credentials info. The inherited parse is final and calls parseAccount,
 * so using this parser wherever a JsonParser is expected yields an AuthResult, typed as a
 * BaseResponse.
 */
package com.sydelix.account.c;

import com.sydelix.account.b.AuthResult;
import com.sydelix.account.b.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class ExtendedAccountParser extends AccountParser {

	@Override
	public final BaseResponse parseAccount(JSONObject jsonObect)
			throws JSONException {
		
		// The nine base keys are copied again here rather than through super, so a key added to
		// AccountParser must also be added here or this parser will miss it.
		AuthResult response = new AuthResult();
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
		if(jsonObect.has("oauth_token")){
			response.setOauthToken(jsonObect.getString("oauth_token"));
		}
		if(jsonObect.has("oauth_token_secret")){
			response.setOauthTokenSecret(jsonObect.getString("oauth_token_secret"));
		}
		if(jsonObect.has("oauth_expires_in")){
			// The expiry is kept as the string the server sent; nothing here converts it to a
			// number.
			response.setOauthExpiresIn(jsonObect.getString("oauth_expires_in"));
		}
		if(jsonObect.has("app_info")){
			response.setAppInfo(jsonObect.getString("app_info"));
		}
		// This key is camel case, unlike the snake_case keys above, so the payload field name must
		// match exactly.
		if(jsonObect.has("credentialsInfo")){
			response.setCredentialsInfo(jsonObect.getString("credentialsInfo"));
		}
		
		return response;
	}

}
