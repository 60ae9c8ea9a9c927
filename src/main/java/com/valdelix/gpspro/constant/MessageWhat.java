/*
 * Holds int codes used as message identifiers across the app. Values 1 to 5 cover gesture capture.
 * Values from 60000 upward cover flight modes, TF card state, format results and calibration
 * notices.
 */
package com.valdelix.gpspro.constant;

public class MessageWhat {
 // 手势拍照
 public static final int MESSAGE_GESTURE_RESET = 1;
 public static final int MESSAGE_GESTURE_PICTURE = 2;
 public static final int MESSAGE_GESTURE_VIDEO = 3;
 public static final int MESSAGE_GESTURE_START = 4;
 public static final int MESSAGE_WHAT_CANCEL = 5;

 // 尾飞
 public static final int MESSAGE_WHAT_FOLLOW = 60000;
 public static final int MESSAGE_WHAT_AROUND = 60001;
 public static final int MESSAGE_WHAT_POINT = 60002;
 public static final int MESSAGE_TF_REQUEST_STATE = 60003;

 // tf卡消息
 public static final int NOTIFY_TF_STATE_NORMAL = 60006;// TF卡正常
 /**
  * The TF card state codes are not numbered in declaration order: format is 60004, no card 60005,
  * normal 60006 and dismiss 60007, so compare them by name rather than by size.
  */
 public static final int NOTIFY_TF_STATE_NO = 60005;// 没有TF卡
 public static final int NOTIFY_TF_STATE_FORMAT = 60004;// 需要格式化
 public static final int NOTIFY_TF_STATE_DISMISS = 60007;// 不提示

 // light format 完成
 public static final int NOTIFY_TF_LOADING_DISMISS = 60008;
 public static final int NOTIFY_TF_FORMAT_SUCCESS = 60009;
 public static final int NOTIFY_TF_FORMAT_FAIL = 60010;

 // light calibration 完成
 public static final int NOTIFY_LEVEL_CALIBRATION = 60011;
 public static final int NOTIFY_GUIDE_CALIBRATION = 60012;

 public static final int MESSAGE_FAR_FLY = 60020;
 public static final int MESSAGE_SKY_FLY = 60021;
 public static final int MESSAGE_SPIRAL_FLY = 60022;
 public static final int MESSAGE_COMET_FLY = 60023;

}
