// Stand-in for the closed UC game SDK jar: the callback its calls answer through.
package cn.uc.gamesdk;

public interface UCCallbackListener<T>
{
	void callback(int code, T result);
}
