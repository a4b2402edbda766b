/*
 * Builds inactivity reminder frames and decodes the device's reply into GlobalVar. The query
 * constructor uses second code 0x70 and a value converted by ParseUtil.intToByteArray into len
 * bytes. The set constructor uses second code 0x71 and packs, in order, the switch, the interval,
 * the start hour and minute, the end hour and minute, and two step bytes. parse80BytesArray
 * accepts only an eight-byte reply; it turns times into minutes and splits the switch byte into an
 * on flag and a seven-character weekday mask.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 静坐提醒
 * 
 */
public class Inactivity extends Leaf {
	/**
	 * 静坐提醒
	 * 
	 * @param iResultCallback
	 * @param len
	 * @param value
	 */
	public Inactivity(final IResultCallback iResultCallback, final int len,
			final int value) {
		super(iResultCallback, (byte) 0x5E, (byte) 0x70);
		final byte[] contentLen = ParseUtil.intToByteArray(len, 2);
		final byte[] content = ParseUtil.intToByteArray(value, len);
		Logger.i("BluetoothUtil_send", "查询 : 准备获取静坐提醒...");
		super.setContentLen(contentLen);
		super.setContent(content);
	}

	/**
	 * 静坐提醒
	 * 
	 * @param iResultCallback
	 * @param len
	 * @param alertOn
	 * @param alertTime
	 * @param alerStarH
	 * @param alerStarM
	 * @param alerEndH
	 * @param alerEndM
	 * @param alerSteps
	 */
	public Inactivity(final IResultCallback iResultCallback, final int len,
			byte alertOn, int alertTime, int alerStarH, int alerStarM,
			int alerEndH, int alerEndM, byte[] alerSteps) {
		super(iResultCallback, (byte) 0x5E, (byte) 0x71);
		final byte[] contentLen = ParseUtil.intToByteArray(len, 2);

		// len must be at least 8 and alerSteps must hold at least two bytes, or the fixed-index
		// writes below throw ArrayIndexOutOfBoundsException.
		final byte[] content = new byte[len];
		content[0] = alertOn;
		content[1] = ParseUtil.intToByteArray(alertTime, 1)[0];
		content[2] = (byte) alerStarH;
		content[3] = (byte) alerStarM;
	    content[4] = (byte) alerEndH;
		content[5] = (byte) alerEndM;
		content[6] = alerSteps[0];
		content[7] = alerSteps[1];

		Logger.i("BluetoothUtil_send", "设置 : 准备设置静坐提醒...");
		super.setContentLen(contentLen);
		super.setContent(content);
	}

	@Override
	public int parse80BytesArray(int len, byte[] contents) {

		int rlt = -1;

		// Any other reply length leaves GlobalVar untouched and returns -1.
		if (len == 8) {

			int sedentarySwitch = contents[0] &0xff;
			int alertTime = contents[1]&0xff;
			int alerStarH = contents[2];
			int alerStarM = contents[3];
			int alerEndH = contents[4];
			int alerEndM = contents[5];
			long alerSteps = ParseUtil.bytesToLong(contents, 6, 7);
			Logger.i("", "静坐提醒=sedentarySwitch="+sedentarySwitch+
					"alertTime="+alertTime+
					"alerStarH="+alerStarH+
					"alerStarM="+alerStarM+
					"alerEndH="+alerEndH+
					"alerEndM="+alerEndM+
					"alerSteps="+alerSteps);
			rlt = 0;
			// The masked switch is at most 255, so toBinaryString gives one to eight digits with
			// no leading zeros; for example, 0x7F yields "1111111".
			String bits = Integer.toBinaryString(sedentarySwitch);
			Logger.i("", "b="+bits);
			GlobalVar.stepsInactivity = alerSteps;
			// Times are stored as minutes since midnight, so 22:30 becomes 22*60+30 = 1350.
			GlobalVar.endInactivity = alerEndH*60+alerEndM;
			GlobalVar.startInactivity = alerStarH*60+alerStarM;
			GlobalVar.intervalInactivity = alertTime;
			// 补足8位: 首位为开关, 其余为星期
			if(bits.length()!=8){
				for(int i=bits.length();i<8;i++){
					bits = "0"+bits;
				}
			}
			Logger.i("", "b="+bits);
			// After padding the string is always eight characters long, so this branch always
			// runs; for "01111111" the flag is false and the weekday mask is "1111111".
			if(bits.length()==8){
				GlobalVar.onInactivity = bits.trim().substring(0,1).equals("1");
				GlobalVar.weekInactivity = bits.substring(1,bits.length());
			}
			Logger.i("", "b="+GlobalVar.onInactivity);
			Logger.i("", "b="+GlobalVar.weekInactivity);
			
		}
		return rlt;
	}

}
