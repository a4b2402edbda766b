/*
 * Serializable record of one heart reading: a value, its timestamp and a heart_id, which the
 * two-argument constructor sets to -1 and the no-argument one leaves at 0.
 */
package cn.selnorex.pedometer.model;

import apps.utils.NumberUtils;

import java.io.Serializable;

public class HeartData implements Serializable {
    /**
     * 实现了可序列化接口
     */
	private static final long serialVersionUID = 3l;
	public int id;

	public int heart_id;
	public int heart_value;
	public long heart_time_stamp;


	public HeartData(){

    }

	/**
	 * Without an id, heart_id is set to -1.
	 */
	public HeartData( int heart_value,long heart_time_stamp) {
		heart_id = -1;
		this.heart_value = heart_value;
		this.heart_time_stamp = heart_time_stamp;

	}
	public HeartData( int heart_id,int heart_value,long heart_time_stamp) {
		this.heart_id = heart_id;
		this.heart_value = heart_value;
		this.heart_time_stamp = heart_time_stamp;

	}

	@Override
	public String toString() {
		// Prints heart_id rather than id, and the timestamp both raw and formatted by NumberUtils.
		return "id:"+ heart_id +" type:"+heart_value+" time_stamp:"+heart_time_stamp+" 格式化："+ NumberUtils.timeStamp2format(heart_time_stamp)+"\n";
	}
}
