/*
 * Runs the same timed download as its parent against a caller-given address instead of the
 * configured auto-log URL; all other behavior is inherited unchanged.
 */
package com.lanretix.android.cheis.dl;

/**
 * 自動通信測定のHTTPSダウンロード。URLはカタログの auto_log_address。
 */
public class DownloadFileAutoLogHttps extends DownloadFileAutoLogHttp {

    /**
     * @param address ダウンロード先(カタログ auto_log_address)
     * @param requestTimeout 接続・読み込みタイムアウト[ms]
     * @param endJudgeTime 終了判定時間[ms]
     */
    public DownloadFileAutoLogHttps(String address, int requestTimeout, int endJudgeTime) {
        super(address, requestTimeout, endJudgeTime);
    }
}
