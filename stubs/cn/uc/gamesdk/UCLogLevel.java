// Stand-in for the closed UC game SDK jar: the SDK's log levels.
package cn.uc.gamesdk;

public enum UCLogLevel
{
	DEBUG
}
