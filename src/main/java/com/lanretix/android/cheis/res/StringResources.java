package com.lanretix.android.cheis.res;

/*******************************************************************************
 * 定数クラス
 * 
 * 項目設定値一覧
 ******************************************************************************/
public abstract class StringResources {
	/**
	 * Toast
	 */
	// デバックNW構成サービス不可Toast
	public static final String DEBUG_TOAST_ROAMING_WARNING  = "ローミング中はサービスを起動できません。";
	// デバックコンフィグファイル読み込み失敗Toast
	public static final String DEBUG_TOAST_CONFIG_READ_FAILURE = "デバッグコンフィグファイル読み込み失敗";
	// デバックコンフィグファイル読み込み成功Toast
	public static final String DEBUG_TOAST_CONFIG_READ_SUCCESS = "デバッグコンフィグファイル読み込み成功";
	// デバックコンフィグファイル読み込み失敗パラメータエラーToast
	public static final String DEBUG_TOAST_CONFIG_READ_FAILURE_PARAMETER = "デバッグコンフィグファイルパラメータエラー";
	// デバックコンフィグファイル読み込み成功再起動必要toast
	public static final String DEBUG_TOAST_CONFIG_READ_NEED_RESTART = "アプリ再起動が必要なパラメータが変更されたため、アプリを終了してください";
	// デバッグダウンロードエラーtoast
	public static final String DEBUG_TOAST_DOWNLOAD_ERROR = "ダウンロードに失敗しました。サービスを起動できません。";
	// トラフィック変動量チェックエラーToast
	public static final String DEBUG_TOAST_TRAFFIC_CHECK_ERROR = "ﾄﾗﾌｨｯｸ変動量ﾁｪｯｸにおいて、算出回数に対して経過時間が不足しています";

}
