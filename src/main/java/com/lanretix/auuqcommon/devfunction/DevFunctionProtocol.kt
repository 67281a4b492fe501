package com.lanretix.auuqcommon.devfunction

import android.content.Context
import android.content.DialogInterface

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.lanretix.auuqcommon.apputil.commonpageutil.CheckContentResult
import com.lanretix.auuqcommon.const_.FuncId
import com.lanretix.auuqcommon.devfunction.logFilterSetting.Filter
import com.lanretix.auuqcommon.flux.action.BaseIFAction
import com.lanretix.auuqcommon.flux.action.SettingDataUpdateActionDelegate
import com.lanretix.auuqcommon.flux.base.ActionName
import com.lanretix.auuqcommon.util.ContentType

import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap

import okhttp3.Response

/**
 * Per-app implementation, obtained by DevDialogFragment through env().devFunction.
 * getDevFuncConstList() decides which buttons exist and in what order; entries it leaves out have
 * no button. didTapped() receives the tapped constant before the dialog dismisses. For
 * createAlertDialog, only message and positiveListener are required; the buttons are all caps
 * unless buttonIsAllCaps is false. checkContent assumes a JSON response type and an empty url and
 * actionName unless given. addDisplayData and getCopyDataList use LinkedHashMap, so display keeps
 * insertion order.
 */
interface DevFunctionProtocol {
    /**
     * ダイアログを閉じるクリックリスナを取得する
     *
     * @param onClick クリック時の挙動を引数から渡してもらう
     */
    fun getAlertCloseDialogClickListener(onClick: () -> Unit): DialogInterface.OnClickListener

    /**
     * アラート生成処理
     *
     * @param activity 親画面
     * @param title アラートのタイトル
     * @param message アラートのメッセージ
     * @param positiveLabel はいボタンの文言
     * @param positiveListener はいボタン押下時処理
     * @param negativeLabel いいえボタンの文言
     * @param negativeListener いいえボタン押下時処理
     * @param dismissListener アラート非表示時処理
     * @param neutralLabel 中立ボタンの文言
     * @param neutralListener 中立ボタン押下時処理
     * @param buttonIsAllCaps 大文字設定
     */
    fun createAlertDialog(
        activity: AppCompatActivity,
        title: String? = null,
        message: String,
        positiveLabel: String? = null,
        positiveListener: DialogInterface.OnClickListener,
        negativeLabel: String? = null,
        negativeListener: DialogInterface.OnClickListener? = null,
        dismissListener: DialogInterface.OnDismissListener? = null,
        neutralLabel: String? = null,
        neutralListener: DialogInterface.OnClickListener? = null,
        buttonIsAllCaps: Boolean = true,
    )

    /**
     * 資材サーバURLのベース
     */
    fun getResourceUrlBase() : String

    /**
     * AUUQのCDX, 資材サーバURL, ステージをリストとして定義
     */
    fun getSelectUrlList() : HashMap<String, String>

    /**
     * テストサイト用クッキーキーリスト
     */
    fun getTestSiteCategory() : ArrayList<HashMap<String, String>>

    /**
     * 会社共通の各種処理
     *
     * @param activity 親画面
     * @param devFuncConst タップされた処理の定数
     */
    fun didTapped(activity: FragmentActivity, devFuncConst: DevFunctionConst)

    /**
     * IF生成処理
     *
     * @param actionName Action名
     * @param resourceCategory リソースカテゴリ
     * @param context コンテキスト
     * @return IFデータ
     */
    fun ifAction(actionName: ActionName, resourceCategory: String, context: Context): BaseIFAction

    /**
     * デバッグメニューで表示する機能全リスト
     */
    fun getDevFuncConstList(): List<DevFunctionConst>

    /**
     * コンテンツデータを平文文字列に変換して返す
     *
     * @param response すべての種類のコンテンツの取得結果
     * @param data コンテンツデータ
     * @return 平文文字列
     */
    fun encodeContent(response: Response?, data: ByteArray?): String

    /**
     * データ表示画面表示用データ生成処理
     *
     * @param category データ表示カテゴリー
     * @param list 追加先のデータ
     */
    fun addDisplayData(category: DisplayDataCategoryConst, list: LinkedHashMap<String, String>): LinkedHashMap<String, String>

    /**
     * データ表示カテゴリーのリスト
     */
    fun getDisplayDataCategory(): ArrayList<DisplayDataCategoryConst>

    /**
     * データ表示のコピー用データ
     */
    fun getCopyDataList(): LinkedHashMap<String, String>

    /**
     * 端末ファイル保存先パス名 ZIP
     */
    fun getSendLogZipFullPath(): String

    /**
     * 端末ファイル保存先パス名
     */
    fun getSendLogFileFullPath(): String

    /**
     * アップロード用の擬似auIDプレフィックス
     */
    fun vAuIdPrefixForUploading(): String

    /**
     * 取得したCDXに格納されているContentType情報と実際に取得しているデータのcontentTypeが異なるか比較する。
     * @param  content 実データ
     * @param responseType ヘッダから取得した定義上のtypeデータ
     * @param url 読み込んだURL
     * @param actionName アクション名
     * @return result  チェック結果を返す。
     */
    fun checkContent(content : String,
                     funcId: FuncId? = null,
                     responseType: String = ContentType.JSON.rawValue,
                     url: String = "",
                     actionName: String = ""): CheckContentResult

    /**
     * ジョブID一覧
     */
    fun getJobIdList() : HashMap<Int, String>

    /**
     * ログフィルタのマスタリストを返す
     */
    fun getFILTER_MASTER_LIST(): ArrayList<Filter>

    /**
     * 資材切り替え後アクション
     */
    fun onChangedResource()

    /**
     * デバッグ用トークンが渡されたかを判定する
     *
     * フラグメントからaST用のデバッグフラグを取得して、値を判定する
     *
     * @return  true : デバッグトークンが渡されている
     *          false : デバッグトークンが渡されていない
     */
    fun isDebugAstToken(fragment : Fragment) : Boolean

    /**
     * 設定画面用データ更新処理のインスタンス
     */
    fun getSettingDataUpdateActionDelegate(): SettingDataUpdateActionDelegate?
}
