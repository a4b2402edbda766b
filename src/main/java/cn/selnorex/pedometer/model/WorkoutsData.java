/*
 * Serializable workout record: sport type, timestamp, steps, distance, calories, a heart value and
 * total duration, with sid as identifier. The six-argument constructor leaves sid and sport_heart
 * at 0, and the eight-argument one sets every field, storing its id argument in sid. toString
 * prints two lines, first the type with raw and formatted timestamp, then the remaining fields
 * except sport_heart.
 */
package cn.selnorex.pedometer.model;

import apps.utils.NumberUtils;

import java.io.Serializable;

public class WorkoutsData implements Serializable {
    /**
     * 实现了可序列化接口
     */
	private static final long serialVersionUID = 1l;

	public int sport_type;
	public int sid;
	public long sport_time_stamp;
	public int sport_steps;
	public int sport_distance;
	public int sport_cal;
	public int sport_heart;
	public int sport_timeTotal ;//运动时长

	public WorkoutsData(){

    }


	public WorkoutsData(int sport_type, long sport_time_stamp, int sport_steps, int sport_distance, int sport_cal,int sport_totaltime) {
		this.sport_type = sport_type;
		this.sport_time_stamp = sport_time_stamp;
		this.sport_steps = sport_steps;
		this.sport_distance = sport_distance;
		this.sport_cal = sport_cal;
		this.sport_timeTotal = sport_totaltime;

	}

	/**
	 * Argument order puts sport_heart between calories and total time.
	 */
	public WorkoutsData(int id, int sport_type, long sport_time_stamp, int sport_steps, int sport_distance, int sport_cal,int sport_heart,int sport_totaltime) {
		this.sid = id;
		this.sport_type = sport_type;
		this.sport_time_stamp = sport_time_stamp;
		this.sport_steps = sport_steps;
		this.sport_distance = sport_distance;
		this.sport_cal = sport_cal;
		this.sport_heart = sport_heart;
		this.sport_timeTotal = sport_totaltime;

	}

	@Override
	public String toString() {
		String result;
		result = "sport_type:"+ sport_type +" sport_time_stamp:"+sport_time_stamp+"="+NumberUtils.timeStamp2format(sport_time_stamp)+"\n";
		result = result+ "sid:"+ sid +" sport_steps:"+sport_steps+" sport_distance:"+sport_distance+" sport_cal:"+sport_cal+" sport_totaltime:"+ sport_timeTotal;
		return result;
	}
}
