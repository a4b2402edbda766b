/*
 * Builds setting commands for the device's switch flags and decodes the switch-state reply into
 * GlobalVar booleans. One constructor sends a command value encoded into contentLen bytes. The
 * other sends a range type and two hour bytes under a different second command byte.
 * parse80BytesArray maps each bit of a two-byte reply onto one flag.
 */
package cn.selnorex.pedometer.protocol.AboutState;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

public class SwitchSetting extends Leaf{

    public SwitchSetting(IResultCallback resultCallback, int contentLen, int switchCmd) {
        super(resultCallback, (byte) -112, (byte) 112);
        byte[] contentLenBytes;
        byte[] content;
        contentLenBytes = ParseUtil.intToByteArray(contentLen, 2);
        // switchCmd is encoded into exactly contentLen bytes, so contentLen sets both the length
        // field and the size of the content.
        content = ParseUtil.intToByteArray(switchCmd, contentLen);
        super.setContentLen(contentLenBytes);
        super.setContent(content);
    }
    public SwitchSetting(IResultCallback resultCallback, int contentLen, byte rangeType, byte hour1,byte hour2) {
        super(resultCallback, (byte) -112, (byte) 113);
        byte[] contentLenBytes;
        byte[] content;
        contentLenBytes = ParseUtil.intToByteArray(contentLen, 2);
        // The content is always three bytes, while the length field takes contentLen as passed and
        // is not derived from this array.
        content = new byte[]{rangeType,hour1,hour2};

        super.setContentLen(contentLenBytes);
        super.setContent(content);
    }

    /**
     * 当协议回复的核心内容为80时进行解析
     */
    @Override
    public int parse80BytesArray(int len, byte[] arrayContents) {
        Logger.i("", "parse80BytesArray");
        // Only a query reply (len 2) is parsed. Any other length returns -1 and leaves every flag
        // unchanged.
        if (len == 2) {//查询时
            // Byte 0 carries eight flags, from bit 0x01 up to 0x80, and byte 1 carries seven more.
            // For example, the reply {0x05, 0x22} sets antiLost, sleep, calendar and ring to true
            // and every other flag to false.
            GlobalVar.antiLostSwitch = (arrayContents[0] & 0x01) != 0;//防丢
            GlobalVar.autoSyncSwitch = (arrayContents[0] & 0x02) != 0;//自动同步
            GlobalVar.sleepSwitch = (arrayContents[0] & 0x04) != 0;//睡眠开关
            GlobalVar.sleepStateSwitch = (arrayContents[0] & 0x08) != 0;//睡眠姿态
            GlobalVar.incomePhoneSwitch = (arrayContents[0] & 0x10) != 0;//来电开关
            GlobalVar.missPhoneSwitch = (arrayContents[0] & 0x20) != 0;//未接来电
            GlobalVar.smsSwitch = (arrayContents[0] & 0x40) != 0;//短信
            GlobalVar.socialSwitch = (arrayContents[0] & 0x80) != 0;//社交
            GlobalVar.mailSwitch = (arrayContents[1] & 0x01) != 0;//邮件
            GlobalVar.calendarSwitch = (arrayContents[1] & 0x02) != 0;//日历
            GlobalVar.sedentarySwitch = (arrayContents[1] & 0x04) != 0;//静坐
            GlobalVar.lowPowerSwitch = (arrayContents[1] & 0x08) != 0;//低电量
            GlobalVar.secondRemindSwitch = (arrayContents[1] & 0x10) != 0;
            GlobalVar.ringSwitch = (arrayContents[1] & 0x20) != 0;//响铃
            GlobalVar.quickViewSwitch = (arrayContents[1] & 0x40) != 0;//quick view
            return 0;
        }
        return -1;
    }

}
