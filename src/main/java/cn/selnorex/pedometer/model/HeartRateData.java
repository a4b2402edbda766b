/*
 * Serializable heart-rate record holding one sample (mode, timestamp, value, index) plus summary
 * fields for a measured span: min, max, average, start and end timestamps. Each shorter
 * constructor fills fewer fields and leaves the rest at Java's default of 0, so an unset field
 * looks the same as a real zero.
 */
package cn.selnorex.pedometer.model;

import apps.utils.NumberUtils;

import java.io.Serializable;

/**
 * 心率数据model
 */
public class HeartRateData implements Serializable {
    /**
     * 实现了可序列化接口
     */
	private static final long serialVersionUID = 666;

	/**
	 * These constants are the intended values of heartRate_mode, which is a plain int and is not
	 * checked against them.
	 */
	public static final int MODE_STOP = 0;//心率暂停
	public static final int MODE_AUTO = 1;//自动测量
	public static final int MODE_MAN = 2;//手动测量
	public static final int MODE_UPLOAD = 3;//上传保存到本地

	public int id; //id
	public int heartRate_mode; //心率模式：暂停测量还是自动测量还是手动测量
	public long heartRate_time_stamp; //心率时间戳
	public int heartRate_value; //心率值
	public int heartRate_index; //心率指数
	public int heartRate_min; //心率最小值
	public int heartRate_max; //心率最大值
	public int heartRate_avg; //心率平均值
	public long heartRate_start_time_stamp; //心率开始时间戳
	public long heartRate_end_time_stamp; //心率结束时间戳


	public HeartRateData(){

    }


	/**
	 * Only constructor that sets min, max, avg and the start and end timestamps.
	 */
	public HeartRateData(int id, int heartRate_mode, long heartRate_time_stamp, int heartRate_value, int heartRate_index, int heartRate_min, int heartRate_max, int heartRate_avg, long heartRate_start_time_stamp, long heartRate_end_time_stamp) {
		this.id = id;
		this.heartRate_mode = heartRate_mode;
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
		this.heartRate_index = heartRate_index;
		this.heartRate_min = heartRate_min;
		this.heartRate_max = heartRate_max;
		this.heartRate_avg = heartRate_avg;
		this.heartRate_start_time_stamp = heartRate_start_time_stamp;
		this.heartRate_end_time_stamp = heartRate_end_time_stamp;
	}

	/**
	 * Min, max, avg and both span timestamps stay 0.
	 */
	public HeartRateData(int id, int heartRate_mode, long heartRate_time_stamp, int heartRate_value, int heartRate_index) {
		this.id = id;
		this.heartRate_mode = heartRate_mode;
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
		this.heartRate_index = heartRate_index;
	}

	/**
	 * As above, and id also stays 0.
	 */
	public HeartRateData(int heartRate_mode, long heartRate_time_stamp, int heartRate_value, int heartRate_index) {
		this.heartRate_mode = heartRate_mode;
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
		this.heartRate_index = heartRate_index;
	}

	/**
	 * Index stays 0 here as well.
	 */
	public HeartRateData(int heartRate_mode, long heartRate_time_stamp, int heartRate_value) {
		this.heartRate_mode = heartRate_mode;
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
	}

	/**
	 * Mode is left at 0, which equals MODE_STOP.
	 */
	public HeartRateData(long heartRate_time_stamp, int heartRate_value) {
		this.heartRate_time_stamp = heartRate_time_stamp;
		this.heartRate_value = heartRate_value;
	}

	@Override
	public String toString() {
		// Each timestamp is printed raw and then, after a slash, formatted by
		// NumberUtils.timeStamp2format; timestamps left at 0 are formatted too.
		return "HeartRateData{" +
				"id=" + id +
				", heartRate_mode=" + heartRate_mode +
				", heartRate_time_stamp=" + heartRate_time_stamp +"/"+NumberUtils.timeStamp2format(heartRate_time_stamp)+
				", heartRate_value=" + heartRate_value +
				", heartRate_index=" + heartRate_index +
				", heartRate_min=" + heartRate_min +
				", heartRate_max=" + heartRate_max +
				", heartRate_avg=" + heartRate_avg +
				", heartRate_start_time_stamp=" + heartRate_start_time_stamp +"/"+ NumberUtils.timeStamp2format(heartRate_start_time_stamp)+
				", heartRate_end_time_stamp=" + heartRate_end_time_stamp +"/"+NumberUtils.timeStamp2format(heartRate_end_time_stamp)+
				'}';
	}
}
