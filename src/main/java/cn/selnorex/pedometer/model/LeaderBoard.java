/*
 * Serializable leaderboard row for one member's day: identifiers, name and avatar URL, the day's
 * timestamp, that day's steps, distance, calories and active time, and the server update time. The
 * single constructor sets every field, and toString prints them all in declaration order.
 */
package cn.selnorex.pedometer.model;

import java.io.Serializable;

public class LeaderBoard  implements Serializable {
    public int ddId;
    public int memberId;
    public String userName;
    public String  iconUrl;//头像URL
    public long dataDate; //存储当天时间戳
    public int sportsStep; //步数
    public float sportsDistance; // 距离
    public float sportsCalorie; // 热量
    public float activeTime; // 活动时间
    public long updateTime; //服务器（基于当前时区）时间戳

    /**
     * Arguments follow field order; distance, calories and active time are adjacent floats, so
     * swapping them still compiles.
     */
    public LeaderBoard(int ddId,int memberId,String userName,String iconUrl,long dataDate,int sportsStep,float sportsDistance,float sportsCalorie,float activeTime,long updateTime){
        this.ddId = ddId;
        this.memberId =memberId;
        this.userName = userName;
        this.iconUrl =iconUrl;
        this.dataDate = dataDate;
        this.sportsStep = sportsStep;
        this.sportsDistance = sportsDistance;
        this.sportsCalorie = sportsCalorie;
        this.activeTime = activeTime;
        this.updateTime = updateTime;

    }
    @Override
    public String toString(){
        return "LeaderBoard( ddId: " + ddId + ", memberId: " + memberId + ", userName: " + userName + ", iconUrl: " + iconUrl + ", dataDate: " + dataDate +", sportsStep: " + sportsStep +", sportsDistance: " + sportsDistance +", sportsCalorie: " + sportsCalorie +", activeTime: " + activeTime +", updateTime: " + updateTime +" )";
    }
}
