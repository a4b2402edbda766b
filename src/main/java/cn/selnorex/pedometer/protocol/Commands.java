/*
 * Constants shared by the pushes: the ack frame length, byte limits for names and SMS bodies, and
 * the message-type codes MsgCountPush puts first in its content.
 */
package cn.selnorex.pedometer.protocol;

/**
 * Protocol constants of the L38i link.
 */
public class Commands {
    /** length of the ack frame 6F 01 81 02 00 cmd rc 8F */
    public static final int ACTION_SET_RESPONSE_LEN = 8;

    /** longest name (caller, sender, track) sent to the watch, in bytes */
    public static final int MSGPUSHTYPE_MAXNAMELEN = 32;
    /** longest SMS body sent to the watch, in bytes */
    public static final int MSGPUSHTYPE_MAXCONTENTLEN = 120;

    /** message types: the first content byte of MsgCountPush */
    public static final byte MSGPUSHTYPE_INCOMECALL = 1;
    /**
     * The codes skip 2. Codes 9 to 22 are per-app kinds beside the generic SOCIAL 8.
     */
    public static final byte MSGPUSHTYPE_MISSCALL = 3;
    public static final byte MSGPUSHTYPE_OFFCALL = 4;
    public static final byte MSGPUSHTYPE_SMS = 5;
    public static final byte MSGPUSHTYPE_EMAIL = 6;
    public static final byte MSGPUSHTYPE_CALENDAR = 7;
    public static final byte MSGPUSHTYPE_SOCIAL = 8;
    public static final byte MSGPUSHTYPE_QQ = 9;
    public static final byte MSGPUSHTYPE_FACEBOOK = 10;
    public static final byte MSGPUSHTYPE_MESSENGER = 11;
    public static final byte MSGPUSHTYPE_TWITTER = 12;
    public static final byte MSGPUSHTYPE_WHATSAPP = 13;
    public static final byte MSGPUSHTYPE_WECHAT = 14;
    public static final byte MSGPUSHTYPE_LINE = 15;
    public static final byte MSGPUSHTYPE_SKYPE = 16;
    public static final byte MSGPUSHTYPE_INSTAGRAM = 17;
    public static final byte MSGPUSHTYPE_VIBER = 18;
    public static final byte MSGPUSHTYPE_SNAPCHAT = 19;
    public static final byte MSGPUSHTYPE_HANGOUTS = 20;
    public static final byte MSGPUSHTYPE_LINKEDIN = 21;
    public static final byte MSGPUSHTYPE_UBER = 22;
}
