/*
 * Holds app-wide constants: REST paths, socket message tags, broadcast actions, request and state
 * codes, storage folders and fixed notice text. The paths start with "/" and are meant to be
 * joined to a server base. Int codes only mean something within their own group, because values
 * such as 0, 1 and 2 repeat across groups.
 */
package com.zennotec.basic;

/**
 * 常量
 */
public class Constants {
    //设置职务，法庭人物名称
    public static final int CONFERENCE_PARTICIPANT_PLAINTIFF = 2;
    /**
     * Judge, plaintiff and defendant are ints, while the witness code is a String, so witness
     * checks must compare strings, not ints.
     */
    public static final int CONFERENCE_PARTICIPANT_JUDGE = 1;
    public static final int CONFERENCE_PARTICIPANT_DEFENDANT = 0;
    public static final String CONFERENCE_PARTICIPANT_WITNESS = "255";
    /**
     * Status strings for a process outcome: success, failed or still underway.
     */
    public static final String PROCESS_SUCCESS = "success";
    public static final String PROCESS_FAILED = "failed";
    public static final String PROCESS_UNDERWAY = "underway";
    public static final int ID_CARD_18 = 18;// 18位身份证号码
    /**
     * Relative API paths. Words such as trialId, participantId and reserveId are literal text
     * inside these strings, so any value substitution is left to the caller.
     */
    public static final String MEET_URL = "/ots/api/v1/meeting/mark";
    public static final String LOGIN_URL = "/login/api/v1/litigantLogin";
    public static final String GET_TOKEN = "/auth/oauth/token";
    public static final String SERVICE_TIME = "/ots/api/v1/serverTime";
    public static final String RESERVE_STATUS = "/ots/api/v1/reserve-status/reserveId";
    public static final String GET_CONFIGURATION = "/ots/api/v1/configuration";
    public static final String GET_HOT_PHONE = "/ots/api/v1/configuration/court";
    public static final String GET_DISCIPLINE = "/ots/api/v1/discipline";
    public static final String ENTER_URL = "/ots/api/v1/participants/trialId/participantId/actions/enter";
    public static final String EXIT_URL = "/ots/api/v1/participants/trialId/participantId/actions/exit";
    /**
     * String tags carried in socket messages. The value, not the constant name, is the wire text;
     * for example, SOCKET_MESSAGE_GAVEL holds "SHOW_GAVE".
     */
    public static final String SOCKET_MESSAGE_CLOSE_COURT_DISCLPLINE = "JUDGE_CLOSE_DISCIPLINE";
    public static final String SOCKET_MESSAGE_COURT_DISCLPLINE = "JUDGE_COURT_DISCIPLINE";
    public static final String SOCKET_MESSAGE_MUTE = "MUTE";
    public static final String SOCKET_MESSAGE_UNMUTE = "UNMUTE";
    public static final String SOCKET_MESSAGE_PAUSE = "PAUSE";
    public static final String SOCKET_MESSAGE_JUDGE_SIGNATURE_SIGN = "JUDGE_SIGNATURE_SIGN";
    public static final String SOCKET_MESSAGE_RESUME = "RESUME";
    public static final String SOCKET_MESSAGE_START = "START";
    public static final String SOCKET_MESSAGE_END = "END";
    public static final String SOCKET_MESSAGE_SHIELD_SCREEN = "SHIELD_SCREEN";
    public static final String SOCKET_MESSAGE_UNBLOCK = "UNBLOCK";
    public static final String SOCKET_MESSAGE_QUIT = "QUIT";
    public static final String SOCKET_MESSAGE_GAVEL = "SHOW_GAVE";
    public static final String SOCKET_MESSAGE_NEW_FILE_UPLOAD = "NEW_FILE_UPLOAD";
    public static final String SOCKET_MESSAGE_CHANGE = "JUDGE_CONTROL_CHANGE";
    public static final String SOCKET_VOICE_MESSAGE="VOICEINFO";
    public static final String SOCKET_MESSAGE_ENTER_RESERVE = "ENTER_RESERVE";
    /**
     * The hex codes in this class all differ from one another, so they can share a single message
     * or request handler without clashing.
     */
    public static final int NETWORK_INDICATOR_LEVEL = 0x1010;

    public static final int CALL_FAILED = 0x1001;
    public static final int CONFERENCE_WIFI_ERROR = 0x4000;
    public static final int CONFREENCE_CONNECTTING = 0x4001;

    /**
     * These folder names are not final and can be reassigned at runtime.
     */
    public static String FILE_LOCATION = "zennotec/";
    public static String FILE_MATERIAL_LOCATION = "material/";
    /**
     * This is built once, when the class loads, as "zennotec/" + "signs/" = "zennotec/signs/".
     * Changing FILE_LOCATION afterwards does not update it.
     */
    public static String NOTE_SIGN_PATCH = FILE_LOCATION + "signs/";
    /**
     * Also mutable: the log folder name and the log name.
     */
    public static String FILE_LOG = "log/";
    public static String YHY_LOG = "yhy_log";
    //申请的权限
    public static final int PERMISION_CAMERA = 0x2000;
    public static final int PERMISION_RECORD_AUDIO = 0x2001;
    public static final int PERMISION_READ_EXTERNAL_STORAGE = 0x2002;
    public static final int PERMISION_WRITE_EXTERNAL_STORAGE = 0x2003;

    public static final int CONFERENCE_TITLE_HIDE = 0x3000;
    /**
     * Case stage, authorization, source and connection codes reuse the small values 0 to 2, so
     * compare them only against their own group.
     */
    public static final int CASE_STAGE_ONE = 1;
    public static final int CASE_STAGE_TWO = 2;
    public static final int AUTHORIZATION_NONE = 0;
    public static final int AUTHORIZATION_BEFORE = 1;
    public static final int AUTHORIZATION_AFTER = 2;
    public static final int SOURCE_US = 1;
    public static final int SOURCE_OTHERS = 2;
    public static final int CONNECT_STATUS_DISCONNECT = 0;
    public static final int CONNECT_STATUS_CONNECTED = 1;

    public static final int CONNECT_SERVICE_FAIL = 0x1002;
    public static final int CONNECT_SERVICE_SUCCESS = 0x1003;
    public static final int CALL_STATE_CHANGE_CONNECTTING = 0x1004;
    public static final int VIDEO_DATA_SOURCE_CONNECED = 0x1005;
    public static final int CALL_STATE_CHANGE_DISCONNECTED = 0x1006;
    public static final int VIDEO_DATA_SOURCE_CHANGE = 0x1009;

    /**
     * Broadcast action strings; a sender and a receiver must use the same value.
     */
    public final static String CONFERENCE_CONNECTTING_STATE_BROADCAST = "com.zennotec.net.state.broadcast";//网络通知
    public final static String VIDEO_DICONNECTED_BROADCAST = "com.zennotec.video.disconnected";
    public final static String SOCKET_BROAD_CAST = "socket.broad.cast";//socket返回广播
    public final static String SOCEKT_OPEN_NOTE = "OPEN_NOTE";//打开速笔
    public final static String MESSAGE_TYPE_ACCOUNT_REPEATED_LOGIN = "ACCOUNT_REPEATED_LOGIN";//重复登录
    public final static String FACE_VERIFICATION = "FACE_VERIFICATION";
    public final static String JUDGE_CONFIRM_FACE_VERIFICATION = "JUDGE_CONFIRM_FACE_VERIFICATION";

    /**
     * Keys under which a class name and an exception flag are stored.
     */
    public final static String CLASS_NAME = "className";//类名
    public final static String HASH_EXCEPTION = "hashException";

    /**
     * LOAD_FILES and UPLOAD_FILES hold the same path, so as values they are interchangeable.
     */
    public static final String LOAD_FILES = "/ots/api/v1/files";

    public static final String UPLOAD_FILES = "/ots/api/v1/files";
    //版本更新上传版本号
    public final static String VERSION_UPLOAD = "/update/api/v1/version/2";
    /**
     * Account logout, signature upload and log upload paths, all relative like those above.
     */
    public final static String LOG_OUT = "/login/api/v1/account/actions/logout";
    public final static String UPLOAD_SIGN = "/record/api/v1/signatures";
    public final static String UPLOAD_LOGS = "/log/api/v1/files";

    public final static String AUTHORIZATION_NOTIFY = "com.zennotec.authorization";

    public final static String NOTE_SIGNATURE_SPONSOR = "signature_sponsor";
    public final static String NOTE_RECORD_PUBLISH = "record_publish";
    public static final String SIGN_NOTE = "/record?data=signData&mode=2";
    //预约庭审bs状态
    public final static int CONFERENCE_BS_STATE_NOT_BEGIN = 1;//未开始
    public final static int CONFERENCE_BS_STATE_NOT_HAVEN_IN_HAND = 2;//未结案（进行中）
    public final static int CONFERENCE_BS_STATE_IS_OVER = 3;//已结案
    public final static int CONFERENCE_BS_STATE_IS_OVERDUE = 4;//已经过期

    public final static int CONFERENCE_BS_STATE_IS_STOP = 5;//暂停

    public static final String SOCKET_NETWORK_INFO = "NETWORK_INFO";

    /**
     * Status strings for uploaded material, plus the nextStep key.
     */
    public static final String MATERIAL_APPROVING = "approving";
    public static final String MATERIAL_UPLOADING = "uploading";
    public static final String MATERIAL_UPLOAD_FAIL = "uploadFail";
    public static final String NEXT_STEP = "nextStep";


    /* ---------------------- 动态庭审法庭纪律 开始 -------------------------*/
    public static final String DISCIPLINE_HEADER = "全体人员在庭审活动中应当服从审判长或独任审判员的指挥，尊重司法礼仪，遵守法庭纪律，不得实施下列行为：";
    /**
     * Fixed wording for the closing part of the court discipline notice; DISCIPLINE_HEADER holds
     * the opening part.
     */
    public static final String DISCIPLINE_BOTTOM = "审判长或独任审判员对违反法庭纪律的人员应当予以警告；对不听警告的，予以训诫；对训诫无效的，法院有权强制其退出旁听账号。";

    /* ---------------------- 动态庭审法庭纪律 结束 -------------------------*/
}
