/*
 * Leaderboard entry whose strings start empty rather than null; ddStatus starts at 0.
 */
package cn.selnorex.pedometer.model;

/**
 * A leaderboard account: a friend, a request or a search result. ddStatus 0 not a friend, 2 friend.
 */
public class StrangerData {
    public String iconUrl = "";
    public String userName = "";
    public String accountId = "";
    public int ddStatus;
    public String rank = "";
    public String sportsStep = "";
    public String timeStr = "";
}
