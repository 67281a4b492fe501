/*
 * Identifiers for debug-menu entries, each holding display text in rawValue. DevDialogFragment
 * uses that text as the button label and appends live status for IS_SHORT_SCHEDULE,
 * USE_APPEND_TEXT and SELECT_WELCOME_CONVERSATION. The fragment's when block and didTapped's
 * parameter both work with the constant itself, not the text. Which entries appear, and in what
 * order, comes from getDevFuncConstList rather than declaration order here.
 */
package com.lanretix.auuqcommon.devfunction

/**
 * rawValue is shown verbatim as the menu label, so editing it changes only visible text in the
 * fragment's matching.
 */
enum class DevFunctionConst(val rawValue: String) {
  // デバッグ画面
  URL_SETTING("url一覧確認"),
  VIRTUAL_AU_ID("擬似auID選択"),
  LOG_FILTER("ログフィルタ設定"),

  DELETE_DATA_REFRESH_INTERVAL("データ更新インターバル削除"),
  CLEAR_REFRESH_DATE("前回自動更新時間削除(画面遷移時IF実行用)"),
  RESET_IF_CACHE("全画面のIFデータ削除"),
  RESET_CLOSE_KEY("closeKeyキー全リセット"),
  RESET_PERMISSION_AND_TUTORIAL("許諾・チュートリアルのリセット"),

  DETECT_DOZE("Dozeモード検知"),
  DB_DUMP("dbDump"),
  RUNNING_JOBS("ジョブ実行時間一覧"),
  /**
   * The menu label for this entry gets a status suffix showing whether the "is_short_schedule"
   * debug value is "1".
   */
  IS_SHORT_SCHEDULE("スケジュール間隔短縮"),
  CANCEL_HTTP_REQUEST("通信キャンセル"),
  REPRO_PUSH("Reproプッシュ 配信分散用数値（ランダム値）"),
  PUSH_TEST("PUSHテスト"),
  START_TIMER_TURBO("タイマーターボ開始"),
  STOP_TIMER_TURBO("タイマーターボ終了"),
  SHOW_WEBVIEW_UPDATE("webView更新案内画面表示"),
  /**
   * The label gets the current value from SendLogUtil.getUseAppendText() as its status suffix.
   */
  USE_APPEND_TEXT("ログファイル書き込み"),
  SEND_CRASH("クラッシュ送信"),

  // 共通ダウングレードメニュー

  DL_CDX_ZIP("CDX資材ZIPダウンロード"),
  CLEAR_CDX_PICTURE_VER("CDX画像バージョンクリア"),
  CLEAR_CDX_NEWS_STATUS("CDXお知らせ新着既読クリア"),
  DOWNGRADE_FILE("ファイルバージョンを下げる"),
  UPGRADE_ALL_FILE("全ファイルバージョンを上げる"),
  DOWNGRADE_SCREEN_INFO("screeninfoのファイルバージョンを下げる"),
  DOWNGRADE_WWW("wwwのファイルバージョンを下げる"),
  CLEAR_VERSION_UP_ACTION_DATA("バージョンアップ毎に実行するAction情報のクリア"),
  CLEAR_LOCATION_FLAG("WebViewの位置情報ダイアログ表示必要フラグのクリア"),
  CANCEL_AUTO_UPDATE("ウィジェット自動更新スケジュールのキャンセル"),
  INVOKE_AUTO_UPDATE("10秒後にウィジェット自動更新を仮想実施する"),

  // 個別ダウングレードメニュー：au
  CLEAR_COOKIE("Cookie削除"),
  COPY_DATA("表示データのコピー"),
  DOWNGRADE_ALL_FILE("全ファイルバージョンを下げる"),
  DELETE_LOLA_DATA("LOLa情報削除"),
  LOLA_MIGRATION_FLAG("LOLa移行実施フラグ"),
  AST_LOGOUT_FLAG("aSTログアウト完了フラグ"),
  // au用データ表示
  DISPLAY_DATA("データ表示"),

  // 個別ダウングレードメニュー：DOKA
  CHECK_RESPONSE_DATA("IF応答結果確認"),

  // 個別ダウングレードメニュー：SLS
  SALESFORCE("Salesforce"),


  // dev向け以下全てのメニュー

  // ---フロー確認
  CHANGE_RESOURCE("資材切り替え"),
  CLEAR_RE_AGREED_SCREEN_VERSION("位置情報の再許諾済画面バージョンクリア"),

  // ---AUUQテスト項目
  TEST_SITE("テストサイト"),
  IF_UPLOAD("IFデータをアップロード"),

  // ---DOKAテスト項目
  SELECT_WELCOME_CONVERSATION("ウェルカムメッセージ")
}
