// Stand-in for the closed UC game SDK jar: the game's registration numbers sent at init.
package cn.uc.gamesdk.info;

public class GameParamInfo
{
	int channelId, cpId, gameId, serverId;

	public void setChannelId(int id) { channelId = id; }
	public void setCpId(int id) { cpId = id; }
	public void setGameId(int id) { gameId = id; }
	public void setServerId(int id) { serverId = id; }

	public int getGameId() { return gameId; }
	public int getServerId() { return serverId; }
}
