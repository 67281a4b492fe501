/*
 * Sends one app-launch custom event to the analytics helper each time onAppLaunch is called;
 * nothing here stops it being sent twice in one process.
 */
package tracking

import com.lanretix.auuqcommon.apputil.AccessTotalUtil

/**
 * アプリ起動の計測。新UIでアプリ起動処理を実行したときに、起動イベントをアクセス解析（Firebase）へ送る。
 */
object LaunchTracker {

    /** 起動イベント名（アクセス解析のカスタムイベント） */
    private const val EVENT_APP_LAUNCH = "app_launch"

    fun onAppLaunch() {
        AccessTotalUtil.trackCustomEventByFirebase(EVENT_APP_LAUNCH)
    }
}
