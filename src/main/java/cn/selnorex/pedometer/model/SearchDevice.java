/*
 * Device entry with name and address, plus a flag that the field comment describes as already
 * connected.
 */
package cn.selnorex.pedometer.model;

public class SearchDevice {

    public String  deviceName;
    public String deviceAddress;
    public boolean isSelected; //是否已经连接

    public SearchDevice(String deviceName,String deviceAddress,boolean  isSelected){
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.isSelected = isSelected;

    }


}
