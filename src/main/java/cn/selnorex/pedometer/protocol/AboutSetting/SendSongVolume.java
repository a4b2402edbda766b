/*
 * Sends volume content in a frame with codes 0xD0 and 0x80, a fixed two-byte length {0x02, 0x00}
 * and no callback; every reply parses as success.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.Leaf;

/**
 * 同步音量
 *
 */
public class SendSongVolume extends Leaf {

	public SendSongVolume(byte[] content) {
		
		super(null, (byte) 0xD0, (byte) 0x80, new byte[] { (byte) 0x02,
				(byte) 0x00 }, content);
		Logger.i("", "发送歌曲");
	}

	@Override
	public int parse80BytesArray(int len, byte[] contents) {

		return 0;

	}

}
