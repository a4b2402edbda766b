package cn.selnorex.pedometer.model;

/**
 * Pushes the current value, its X-axis index and time or sleep labels into a view.
 */
public interface ISetViewVal {

    /**
     *  置视图当前即将显示值（0-24h）
     */
    void setTimeDisplay(String timeDisplay);

    /**
     *  置视图当前的值
     */
    void setCurVal(float value);

    /**
     * 置视图当前值对应的ITEM index,针对X轴显示
     * @param curIndex index
     */
    void setCurIndex(int curIndex);


    //--- for sleep
    /**
     *  置视图睡眠时间段：__:__-->__:__
     */
    void setSleepRange(String intervalSleep,String totalSleep);

}
