// Stand-in for the closed DianJin offer-wall SDK jar: the answer to a points call.
package com.nd.dianjin.webservice;

public interface WebServiceListener<T>
{
	void onResponse(int statusCode, T result);
}
