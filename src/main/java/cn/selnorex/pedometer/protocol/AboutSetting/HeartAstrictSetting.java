/*
 * Builds heart-rate alarm frames for the device and copies its reply into GlobalVar. One
 * constructor makes a query frame with second code 0x70, and the other makes a set frame with
 * second code 0x71 that carries three bytes. Both encode len in two bytes as the content length
 * before handing length and content to Leaf.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 心率报警设置
 */
public class HeartAstrictSetting extends Leaf {

	/**
	 * 心率间隔查询
	 * 
	 * @param iResultCallback
	 * @param len
	 * @param value
	 */
	public HeartAstrictSetting(final IResultCallback iResultCallback,
			final int len, final byte value) {
		super(iResultCallback, (byte) 0x5D, (byte) 0x70);
		final byte[] contentLen = ParseUtil.intToByteArray(len, 2);
		final byte[] content = ParseUtil.intToByteArray(value, len);
		Logger.i("BluetoothUtil_send", "查询 : 准备获取报警时间...");
		super.setContentLen(contentLen);
		super.setContent(content);
	}

	/**
	 * 设置心率间隔
	 * 
	 * @param iResultCallback
	 * @param len
	 * @param top
	 * @param inserting
	 * @param open
	 */
	public HeartAstrictSetting(final IResultCallback iResultCallback,
			final int len, final byte top, final byte inserting, final byte open) {
		super(iResultCallback, (byte) 0x5D, (byte) 0x71);
		final byte[] contentLen = ParseUtil.intToByteArray(len, 2);
		// len must be at least 3, because the three fields are written at fixed indexes 0 to 2; a
		// smaller len throws ArrayIndexOutOfBoundsException.
		final byte[] content = new byte[len];
		content[0] = top;
		content[1] = inserting;
		content[2] = open;
		Logger.i("BluetoothUtil_send", "设置 : 心率间隔报警...");
		super.setContentLen(contentLen);
		super.setContent(content);
	}

	@Override
	public int parse80BytesArray(int len, byte[] contents) {
		Logger.i("BluetoothUtil_send", "查询返回 : 自动检测心率时间是:"+len);
		// The method returns -1 when the reply is too short to read, and 0 once the three global
		// values have been updated.
		int rlt = -1;
		Logger.i("BluetoothUtil_send", "查询返回 : 自动检测心率时间是:"+len);
		if (len > 1) {
			// Masking with 0xFF keeps each byte unsigned, so a raw byte of -56 is stored as 200.
			GlobalVar.topHeart = contents[0] & 0XFF;
			GlobalVar.insertingHeart = contents[1] & 0XFF;
			GlobalVar.autoHeart = contents[2] & 0XFF;
			Logger.i("BluetoothUtil_send", "查询返回 : 自动检测是否开始是:"+GlobalVar.autoHeart);
			Logger.i("BluetoothUtil_send", "查询返回 : 自动检测心率时间是:"+GlobalVar.insertingHeart);
			Logger.i("BluetoothUtil_send", "查询返回 : 自动检测心率时间是:"+GlobalVar.topHeart);
			rlt = 0;
		}
		return rlt;
	}

}
