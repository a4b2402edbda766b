/*
 * Builds the bind, unbind and query command packets and reads the reply. Each constructor passes
 * the callback and two fixed command bytes to Leaf, then sets a two-byte content length and the
 * content. parse80BytesArray turns the reply bytes into a number and stores it as text in
 * GlobalVar.binUid.
 */
package cn.selnorex.pedometer.protocol.AboutState;

import apps.utils.Logger;

import cn.selnorex.pedometer.protocol.GlobalVar;
import cn.selnorex.pedometer.protocol.IResultCallback;
import cn.selnorex.pedometer.protocol.Leaf;
import cn.selnorex.pedometer.protocol.ParseUtil;

/**
 * 绑定
 */
public class BindStart extends Leaf {
    /** bindTypeByte: query (reply: the watch's id), bind a user, unbind */
    public static final byte QUERY = 0, BIND = 1, UNBIND = 2;

    /**
     * @param contentLen   内容长度，2个字节
     * @param bindTypeByte 设置类型
     * @param uidBytes      用户ID
     */
    public BindStart(IResultCallback resultCallback, int contentLen, byte bindTypeByte, byte[] uidBytes) {
        // uidBytes must hold at least four elements, because indexes 0 to 3 are copied. The
        // content is always five bytes, and contentLen is written to the length field as given
        // rather than derived from the array.
        super(resultCallback, (byte) -109, (byte) 113);
        byte[] contentLenBytes;
        byte[] content;
        contentLenBytes = ParseUtil.intToByteArray(contentLen, 2);
        content = new byte[]{bindTypeByte, uidBytes[0], uidBytes[1], uidBytes[2], uidBytes[3]};//绑定用户
        super.setContentLen(contentLenBytes);
        super.setContent(content);
    }

    /**
     * 解绑和查询绑定
     *
     * @param contentLen    内容长度，2个字节
     * @param bindTypeByte  设置类型
     */
    public BindStart(IResultCallback resultCallback, int contentLen, byte bindTypeByte) {
        // The content is just the type byte, sent under a different second command byte than the
        // bind constructor uses.
        super(resultCallback, (byte) -109, (byte) 112);
        byte[] contentLenBytes;
        byte[] content;
        contentLenBytes = ParseUtil.intToByteArray(contentLen, 2);
        content = new byte[]{bindTypeByte};//解绑和查询绑定
        super.setContentLen(contentLenBytes);
        super.setContent(content);
    }

    @Override
    public int parse80BytesArray(int len, byte[] bytes) {
        int uid = 0;
        Logger.i("BluetoothUtil_send", "获取uid-------" + len+"11111111111" + bytes.length+"222222222222" +bytes[0] + bytes[1] + bytes[2]);
        // bytes needs at least three elements, because the log line above reads bytes[0] to
        // bytes[2]. The value is stored as a decimal string, and the method returns 0 in every
        // case.
        uid = (int) ParseUtil.bytesToLong(bytes, 0, 3);
        GlobalVar.binUid = "" + uid;
        Logger.i("BluetoothUtil_send", "获取uid-------" + GlobalVar.binUid +"---------"+uid);
        return 0;
    }
}
