/*
 * Builds a framed command for a device and hands it to a Bluetooth LE service, and maps the
 * device's result codes to integers. Subclasses supply a command code and an action code, and may
 * also supply a two-byte length and a payload. They also implement parsing of the 0x80 responses.
 * proSendDatas rebuilds the shared bytes field each time a frame is sent or requested, so later
 * setter calls take effect on the next send.
 */
package cn.selnorex.pedometer.protocol;

import apps.utils.Logger;
import apps.utils.NumberUtils;

import cn.selnorex.pedometer.service.BluetoothLeL38IService;

public abstract class Leaf {
    public final String TAG = "BluetoothUtil_send";

    /**
     * The start flag and the end flag are fixed, and they wrap every frame.
     */
    private byte startFlag = 0x6f;
    /**
     * 功能命令
     */
    private byte commandCode;
    /**
     * 动作命令
     */
    private byte action;
    /**
     * 数据长度
     */
    private byte[] contentLen = new byte[2];

    /**
     * 数据内容
     */
    private byte[] content;

    private byte endFlag = (byte) 0x8f;
    /**
     * 保存已封装完毕的16进制数组
     */
    private byte[] bytes;

    /**
     * Set to 1 or 2 by the constructor used. It is passed unchanged to sendLargeBytes.
     */
    private int bluetoothMsgType;

    private IResultCallback iResultCallback;

    /**
     * Leaves content null, so setContent must be called before sending. Otherwise content.length
     * fails while the frame is built.
     */
    public Leaf(IResultCallback iResultCallback, byte commandCode, byte action) {
        this.iResultCallback = iResultCallback;
        this.commandCode = commandCode;
        this.action = action;
        bluetoothMsgType = 1;
    }

    public Leaf(IResultCallback iResultCallback, byte commandCode, byte action, byte[] contentLen, byte[] content) {
        this.iResultCallback = iResultCallback;
        this.commandCode = commandCode;
        this.action = action;
        this.contentLen = contentLen;
        this.content = content;
        bluetoothMsgType = 2;
    }

    /**
     * Implemented by subclasses to decode a response payload of the given length. The int result's
     * meaning is defined by each subclass.
     */
    public abstract int parse80BytesArray(int len, byte[] content);

    /**
     * With a null service, no frame is built and nothing is sent. Only the bytes left from any
     * earlier build are logged.
     */
    public void sendOrderToDevice(BluetoothLeL38IService mBluetoothLeL38IService) {
        if (mBluetoothLeL38IService != null) {
            this.proSendDatas();
            Logger.w(TAG, "发送的数据 : " + NumberUtils.binaryToHexString(bytes));
            mBluetoothLeL38IService.sendLargeBytes(bytes, bluetoothMsgType);
        } else {
            Logger.w(TAG, "发送的数据服务断了 : " + NumberUtils.binaryToHexString(bytes));
        }
    }

    /**
     * The frame is 6 bytes of header and trailer plus the payload. For example, a 3-byte payload
     * gives 9 bytes: the flag, command and action at 0 to 2, the length at 3 and 4, the payload at
     * 5 to 7, and the end flag at 8.
     */
    private void proSendDatas() {
        Logger.w(TAG, "proSendDatas : bytes");
        /**
         * 最前面有1个字节的开始标志，后面有1个字节的结束标志，还有2个字节的数据长度标志，还有1个字节为命令码，还有1个字节为动作码
         */
        int totalLen = 1 + 1 + 1 + 2 + content.length + 1;
        bytes = new byte[totalLen];
        bytes[0] = startFlag;

        bytes[1] = commandCode;
        bytes[2] = action;

        bytes[totalLen - 1] = endFlag;
        //从第4位开始写入2个字节的数据长度,之后写入数据内容
        System.arraycopy(contentLen, 0, bytes, 3, 2);
        System.arraycopy(content, 0, bytes, 5, content.length);

        Logger.w(TAG, "发送的数据 : bytes" + NumberUtils.binaryToHexString(bytes));
    }

    /**
     * Rebuilds the frame on every call, so the result reflects the current field values.
     */
    public byte[] getBytes() {
        this.proSendDatas();

        if (bytes.length > 0) {
            return bytes;
        } else {
            return null;
        }

    }

    /**
     * 解析上一条命令的执行结果
     *
     * @param resultCode
     */
    public int parse81BytesArray(byte resultCode) {
        // Codes 0x00, 0x01 and 0x02 map to 0, 1 and 2 (success, failure and protocol parse error).
        // Any other byte returns -1.
        int iResult = -1;
        switch (resultCode) {
            case 0x00:
                iResult = 0;
                Logger.i(TAG, "修改返回 : 上一条命令执行成功!!!");
                break;
            case 0x01:
                iResult = 1;
                Logger.i(TAG, "修改返回 : 上一条命令执行失败!!!");
                break;
            case 0x02:
                iResult = 2;
                Logger.i(TAG, "修改返回 : 上一条命令出错:协议解析错误!!!");
                break;
            default:
                break;
        }
        return iResult;
    }

    public byte getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(byte commandCode) {
        this.commandCode = commandCode;
    }

    public byte getAction() {
        return action;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public byte[] getContentLen() {
        return contentLen;
    }

    public void setContentLen(byte[] contentLen) {
        Logger.i(TAG, "setContentLen成功!!!" + contentLen);
        this.contentLen = contentLen;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        Logger.i(TAG, "setContent成功!!!" + content);
        this.content = content;
    }

    public IResultCallback getiResultCallback() {
        return iResultCallback;
    }

    public void setiResultCallback(IResultCallback iResultCallback) {
        this.iResultCallback = iResultCallback;
    }
}
