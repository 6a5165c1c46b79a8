// Stand-in for the closed UC game SDK jar: thrown when a call is given no listener.
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception
{
}
