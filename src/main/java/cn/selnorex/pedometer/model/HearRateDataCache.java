/*
 * Plain holder of one heart-rate record: the device id, a reading, its count date, the min, max
 * and average, and start and end timestamps kept as strings.
 */
package cn.selnorex.pedometer.model;

/**
 * A heart-rate sample from the server.
 */
public class HearRateDataCache {
    public String deviceId;
    public int heartRate;
    public String countDate;
    public int min, max, avg;
    public String stimestamp, etimestamp;

    public HearRateDataCache(String deviceId, int heartRate, String countDate, int min, int max, int avg, String stimestamp, String etimestamp) {
        this.deviceId = deviceId;
        this.heartRate = heartRate;
        this.countDate = countDate;
        this.min = min;
        this.max = max;
        this.avg = avg;
        this.stimestamp = stimestamp;
        this.etimestamp = etimestamp;
    }
}
