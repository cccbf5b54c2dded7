/*
 * Groups compile-time strings under nested objects, so event names, parameter keys, device fields,
 * id keys and user property names each have one shared spelling. The top-level VERSION is an Int,
 * while Event.VERSION and DeviceInfo.VERSION are separate String keys that happen to be the same
 * text.
 */
package guru.core.analytics

object Constants {
  /**
   * This is an integer and has nothing to do with the "version" string keys in Event and
   * DeviceInfo, which can change independently of it.
   */
  const val VERSION = 10

  object Platform {
    const val ANDROID = "ANDROID"
    const val IOS = "IOS"
  }

  object DeviceType {
    const val PC = "pc"
    const val TABLET = "tablet"
    const val MOBILE = "mobile"
  }

  object AnmState {
    const val DEFAULT = "default"
    const val CRONET = "cronet"
  }

  /**
   * Holds both event names (FG through SDK_INIT_COMPLETE) and the parameter keys attached to
   * events (VERSION through DURATION), so a value here is not always an event name.
   */
  object Event {
    const val FG = "guru_engagement"
    const val FIRST_OPEN = "first_open"
    const val SESSION_START = "session_start"

    const val SDK_INIT = "guru_sdk_init"
    const val SDK_INIT_COMPLETE = "guru_sdk_init_complete"

    const val VERSION = "version"
    const val SCREEN = "screen_name"
    const val PROCESS = "process"
    const val ITEM_CATEGORY = "item_category"
    const val ITEM_NAME = "item_name"

    const val EVENT = "event"

    const val SESSION_ID = "session_id"
    const val PARAM = "param"
    const val ERROR_PROCESS = "error_process"
    const val TIMESTAMP = "timestamp"
    const val VALUE = "value"
    const val DURATION = "duration"

  }

  /**
   * These keys are camelCase, while Event and Properties use snake_case, so each key must be
   * copied exactly as written.
   */
  object DeviceInfo {
    const val BRAND = "brand"
    const val OS_VERSION = "osVersion"
    const val MODEL = "model"
    const val PLATFORM = "platform"
    const val COUNTRY = "country"
    const val LANGUAGE = "language"
    const val SCREEN_W = "screenW"
    const val SCREEN_H = "screenH"
    const val TZ_OFFSET = "tzOffset"
    const val DEVICE_TYPE = "deviceType"

    const val APP_ID = "appId"
    const val VERSION = "version"

    const val SDK_VERSION = "guruAnalyticsVersion"

    const val SDK_BUILD_ID = "guruAnalyticsBuildId"

    const val GURU_SDK_VERSION = "gurusdkVersion"

  }

  object Ids {
    const val UID = "uid"
    const val FIREBASE_ID = "firebaseId"
    const val AD_ID = "adId"
    const val ADJUST_ID = "adjustId"

    const val DEVICE_ID = "deviceId"
  }

  /**
   * User property names; the Int and String pairs are kept apart, with COIN, IAP_COIN and
   * NONIAP_COIN being three distinct keys.
   */
  object Properties {
    const val B_LEVEL = "b_level"
    const val B_PLAY = "b_play"
    const val GRADE = "grade"
    const val EXP = "exp"

    const val HP = "hp"
    const val COIN = "coin"
    const val IAP_COIN = "iap_coin"
    const val NONIAP_COIN = "noniap_coin"

    // 유저가 IAP 결제를 한 사람들인지 여부
    const val IS_IAP_USER = "is_iap_user"

    const val GURU_ANM = "guru_anm"

    const val FIRST_OPEN_TIME = "first_open_time"

  }
}
