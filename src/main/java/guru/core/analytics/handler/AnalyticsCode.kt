package guru.core.analytics.handler

/**
 * Codes are grouped by range: 1–27 lifecycle and network, 101–110 errors, 1001+ events, 100001+
 * init steps; listeners receive only the integer.
 */
enum class AnalyticsCode(val code: Int) {
    STATE_INITIALIZED(1),
    STATE_START_WORK(2),

    //lifecycle
    INIT_DEVICE_INFO(11), //引入版本信息

    /**
     * Values need not be contiguous; gaps such as 17–20 are unused, so new codes must avoid
     * colliding with existing numbers.
     */
    DELETE_EXPIRED(12), //清理过期数据

    UPLOAD_SUCCESS(13), //上传成功

    UPLOAD_FAIL(14), //上传失败

    PERIODIC_WORK_ENQUEUE(15), //扫描数据库
    ENABLE_UPLOAD(16), //选择上传
    NETWORK_AVAILABLE(21), //网络可用
    NETWORK_LOST(22), //网络不可用
    LIFECYCLE_START(23), //app 启动
    LIFECYCLE_PAUSE(24), //app 退出

    //cronet
    CRONET_INIT_SUCCESS(25), //cronet engine inited
    CRONET_INIT_FAIL(26), //cronet init fail
    CRONET_INIT_EXCEPTION(27), //cronet init exception

    //error
    ERROR_API(101), //upload api error
    ERROR_RESPONSE(102), // upload response error

    ERROR_CACHE_CONTROL(103), //cache control

    ERROR_DELETE_EXPIRED(104), // 清理过期数据遇到错误

    ERROR_LOAD_MARK(105), // load mark info遇到错误

    ERROR_DNS(106), // dns error
    ERROR_ZIP(107),

    ERROR_DNS_CACHE(108), // dns cache error
    ERROR_CRONET_INTERCEPTOR(109), // Cronet intercepter error
    ERROR_SESSION_START_ERROR(110), // session_start error

    //event
    EVENT_FIRST_OPEN(1001), //first_open
    EVENT_FG(1002), //user_engagement
    EVENT_LOOKUP(1003), // remote looksup
    EVENT_SESSION_ACTIVE(1004), // session_active

    //初始化步骤
    INIT_STEP_1(100001), //[1]. bindContext startService
    INIT_STEP_2(100002), //[2]. workTask schedule
    INIT_STEP_3(100003), //[3]. timber init
    INIT_STEP_4(100004), //[4]. crash handler
    INIT_STEP_5(100005), //[5]. device manager
    INIT_STEP_6(100006), //[6]. Prefs init
    INIT_STEP_7(100007), //[7]. init	功能模块启动
    INIT_STEP_8(100008), //[8]. device event
    INIT_STEP_9(100009);  //[9]. config event

}
