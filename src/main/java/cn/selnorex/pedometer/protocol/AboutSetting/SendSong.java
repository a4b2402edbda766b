/*
 * Wraps caller-supplied length and content bytes in a frame with codes 0xD0 and 0x80 and no
 * callback; every reply parses as success.
 */
package cn.selnorex.pedometer.protocol.AboutSetting;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.Leaf;

/**
 * 发送歌曲
 * 
 */
public class SendSong extends Leaf {

	public SendSong(byte[] contentLen, byte[] content) {

		super(null, (byte) 0xD0, (byte) 0x80,
				contentLen, content);
		Logger.i("BluetoothUtil_send", "发送歌曲");

	}

	@Override
	public int parse80BytesArray(int len, byte[] contents) {

		return 0;

	}

}
