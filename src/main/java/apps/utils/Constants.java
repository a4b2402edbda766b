/*
 * Holds int codes that name the Bluetooth messages exchanged with a watch, plus one String for the
 * New Relic agent. The first group, whose comment marks it as replies, uses eight-digit values.
 * The second, marked as sent orders, uses nine-digit values, so no code can appear in both groups,
 * and every value within a group is distinct. Related orders often share all digits but the last,
 * as in the four goal setters, the five delete orders and the unbound and bound status pair.
 * Nothing in this class reads or switches on these codes.
 */
package apps.utils;

/**
 * All members are public static final compile-time constants, so they are copied into the classes
 * that use them. A changed value takes effect in another class only once that class is rebuilt.
 */
public class Constants {

    /************************************蓝牙操作应答的数据*****************************************************/
    // 应答
    public static final int ORDER_RESPOND_RESPOND = 20150002;

    // 产品型号
    public static final int ORDER_RESPOND_PRODUCT_TYPE = 20150003;

    // SWITCH
    public static final int ORDER_RESPOND_SET_SWITCH = 20150024;

    // 手表ID
    public static final int ORDER_RESPOND_WATCHID = 20150004;

    // SCREEN
    public static final int ORDER_RESPOND_SET_SCREEN = 20150025;
    // SLEEP
    public static final int ORDER_RESPOND_SET_SLEEP = 20150026;
    // VOL
    public static final int ORDER_RESPOND_VOL = 20150027;
    // 同步运动数据
    public static final int ORDER_RESPOND_SPORT_DATA = 20150005;

    /**
     * Has no comment of its own. Its value continues the run after ORDER_RESPOND_VOL, so a new
     * reply code must avoid every value already taken in this group.
     */
    public static final int ORDER_RESPOND_SPO_SLE_MODE = 20150028;

    // 运动个数
    public static final int ORDER_RESPOND_SPORT_COUNT = 20150014;

    // 同步睡眠数据
    public static final int ORDER_RESPOND_SLEEP_DATA = 20150015;

    // 睡眠个数
    public static final int ORDER_RESPOND_SLEEP_COUNT = 20150017;

    // 固件版本
    public static final int ORDER_RESPOND_FIRM_INFO = 20150006;

    // 软件版本
    public static final int ORDER_RESPOND_SOFT_INFO = 20150007;

    // 电池电量,查询实时数据
    public static final int ORDER_RESPOND_BATTERY = 20150001;

    // 消息推送
    public static final int ORDER_RESPOND_REMIND = 20150013;

    // 初始化绑定
    public static final int ORDER_RESPOND_INIT_MARK = 20150008;

    // 个人信息
    public static final int ORDER_RESPOND_PERSON_INFO = 20150009;

    // 总的步数等数据
    public static final int ORDER_RESPOND_TOTAL_DATA = 20150011;

    /**
     * The last reply code. Its value sits between others in the group rather than after the
     * largest, so the order of declaration says nothing about numeric order.
     */
    public static final int ORDER_RESPOND_CAL_DIS = 20150022;

    /************************************ 蓝牙操作发送的数据 **********************************/

    // 绑定
    public static final int ORDER_SEND_PRODUCT_TYPE = 201510100;
    // 软件版本
    public static final int ORDER_SEND_SOFT_INFO = 201510200;

    // 查询手表ID
    public static final int ORDER_SEND_WATCHID = 201510300;

    // 同步运动数据
    public static final int ORDER_SEND_SPORT_DATA = 201510400;

    // 详情数据
    public static final int ORDER_SEND_TOTAL = 201511800;

    // 个人信息
    // 设置个人信息
    public static final int ORDER_SEND_SET_PERSON_INFO = 201510700;

    // 获取个人信息
    public static final int ORDER_SEND_GET_PERSON_INFO = 201511300;

    // 初始化个人信息
    public static final int ORDER_SEND_INIT_PERSON_INFO = 201511100;

    // 电池电量
    public static final int ORDER_SEND_BATTERY = 201510800;

    // 消息推送
    public static final int ORDER_SEND_REMIND = 201510500;

    // 恢复出厂
    public static final int ORDER_SEND_RESET = 201511000;

    // 手表升级
    public static final int ORDER_SEND_UPDATE = 201511900;

    // 设置绑定
    public static final int ORDER_SEND_INIT_MARK = 201510900;

    // 设置手表时间
    public static final int ORDER_SEND_SET_TIME = 201511400;

    // 查询7日（15天）运动数据
    public static final int ORDER_SEND_SPORT_COUNT = 201512101;

    // 查询7日（15天）睡眠数据
    public static final int ORDER_SEND_SLEEP_COUNT = 201512102;

    // 删除指定日期运动数据
    public static final int ORDER_SEND_DEL_SPORT = 201512301;

    // 删除指定日期睡眠数据
    public static final int ORDER_SEND_DEL_SLEEP = 201512302;

    // 删除自动测量数据
    public static final int ORDER_SEND_DEL_AUTO = 201512303;

    // 删除手动测量数据
    public static final int ORDER_SEND_DEL_MANU = 201512304;

    // 删除心率数据
    public static final int ORDER_SEND_DEL_HEARTRATE = 201512305;

    // 查询睡眠数据
    public static final int ORDER_SEND_SLEEP_DATA = 201512200;

    // 其他应用数据推送
    public static final int ORDER_SEND_OTHER_MSG = 201512900;

    // 设置显示单位
    public static final int ORDER_SEND_SET_DISPLAY_FORMAT = 201513500;

    // 设置系统时间格式
    public static final int ORDER_SEND_READ_TIME_FORMAT = 201513600;

    // 设置目标值
    // 步数
    public static final int ORDER_SEND_SET_GOAL_STEP = 201513000;

    // 卡路里
    public static final int ORDER_SEND_SET_GOAL_CAL = 201513001;

    // 距离
    public static final int ORDER_SEND_SET_GOAL_DIS = 201513002;

    // 运动时间
    public static final int ORDER_SEND_SET_GOAL_TIME = 201513003;

    // 读取目标值
    public static final int ORDER_SEND_READ_GOAL = 201513900;

    // 设置手表端 是否要下发推送提醒
    public static final int ORDER_SEND_SET_PUSH_MSG = 201513300;

    // 设置睡眠功能
    public static final int ORDER_SEND_SET_SLEEP_TIME = 201513200;

    // 设置完成
    public static final int ORDER_SEND_INIT_COMPLETE = 201513700;

    // 来电提醒
    public static final int ORDER_SEND_INCOME_CALL = 201513800;

    // 未接来电
    public static final int ORDER_SEND_MISS_CALL = 201514000;

    // 未读短信提醒
    // 未读短信 姓名
    public static final int ORDER_SEND_MISS_SMS_NAME = 201514100;

    // 未读短信 内容
    public static final int ORDER_SEND_MISS_SMS_CONTENT = 201514200;

    // 未读短信 时间
    public static final int ORDER_SEND_MISS_SMS_TIME = 201514300;

    // 读取睡眠功能
    public static final int ORDER_SEND_READ_SLEEP_MODE = 201514400;

    // 设置音量
    public static final int ORDER_SEND_SET_VOLUE = 201514600;

    // 读取音量
    public static final int ORDER_SEND_READ_VOLUE = 201514500;

    // 查询睡眠状态
    public static final int ORDER_SEND_CHECK_SLEEP_MODE = 201514700;

    // 设置心率报警
    public static final int ORDER_SEND_HEARTRATE_ALARM = 201514800;

    // 同步心率数据
    public static final int ORDER_SEND_HEARTRATE_DATA = 201514900;

    // 设置铃声
    public static final int ORDER_SEND_SET_RING_MODE = 201515000;

    // 设置亮度
    public static final int ORDER_SEND_SET_BRIGHT = 201515100;

    // 设置推送的名称
    public static final int ORDER_SEND_SET_NAME = 201515200;

    // 设置绑定 解绑
    // 未绑定
    public static final int ORDER_SEND_STATUS_UNBINDED = 201515300;

    // 已绑定
    public static final int ORDER_SEND_STATUS_BINDED = 201515301;

    // 设置USER ID,查询USER ID
    public static final int ORDER_SEND_SET_USERID = 201604100;

    /**
     * Shares the comment above with ORDER_SEND_SET_USERID. The two differ in the hundreds digit,
     * 100 against 200, unlike the paired orders that differ only in the last digit.
     */
    public static final int ORDER_SEND_READ_USERID = 201604200;

    // new relic application_key
    public static final String NEWRELIC_APPLICATION_TOKEN = "YOUR_NEWRELIC_APPLICATION_TOKEN";

}
