/*
 * Shows a developer screen that lists labelled values for one data category. The category arrives
 * as a Serializable argument under "bundle_key_category". onViewCreated reads that argument, and
 * getDataList builds an ordered label-to-value map from DevDataProvider, CommonDataProvider,
 * factory wrappers and utility classes. devFunction may then swap in its own map, and makeAdapter
 * turns each entry into a two-line row. getHeaderTitle reads the same argument so the screen title
 * is the category's rawValue. For the NAZS and GA categories only, tapping a row copies that row's
 * value to the clipboard.
 */
package com.lanretix.auuqcommon.devfunction.displayData

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Toast
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.apputil.AccessTotalUtil
import com.lanretix.auuqcommon.apputil.ChatUtil
import com.lanretix.auuqcommon.apputil.KlopUtil
import com.lanretix.auuqcommon.const_.AppConst
import com.lanretix.auuqcommon.const_.LOLaAuthTokenKeyType
import com.lanretix.auuqcommon.dao.CommonDataProvider
import com.lanretix.auuqcommon.devfunction.BaseDevFragment
import com.lanretix.auuqcommon.devfunction.DevDataProvider
import com.lanretix.auuqcommon.devfunction.DisplayDataCategoryConst
import com.lanretix.auuqcommon.manager.FactoryManager
import com.lanretix.auuqcommon.util.JSONUtil

/**
 * 各種データ表示の共通画面用Fragment
 */
class DisplayDataDetailFragment : BaseDevFragment() {

    /**
     * Returns an empty title when there are no arguments or when the stored value is not a
     * DisplayDataCategoryConst.
     */
    override fun getHeaderTitle(): String {
        // API 33 added the typed getSerializable overload. Older versions need the deprecated
        // untyped call plus a safe cast, so a value of the wrong type becomes null instead of
        // throwing.
        val category = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(
                "bundle_key_category",
                DisplayDataCategoryConst::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments?.getSerializable("bundle_key_category") as? DisplayDataCategoryConst
        } ?: return ""
        return category.rawValue
    }

    override fun getLayoutId() = R.layout.fragment_select_responselog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is the same category lookup as in getHeaderTitle. Without a valid category the
        // method returns early, leaving the list with no adapter and no click handler.
        val category = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getSerializable(
                "bundle_key_category",
                DisplayDataCategoryConst::class.java
            )
        } else {
            @Suppress("DEPRECATION")
            arguments?.getSerializable("bundle_key_category") as? DisplayDataCategoryConst
        } ?: return

        // The layout returned by getLayoutId must contain R.id.listView, because the !! throws if
        // the view is absent.
        val listView = view.findViewById<ListView>(R.id.listView)!!

        // The adapter is kept in a local variable so the click listener can read a row's map back
        // by its position.
        val adapter = makeAdapter(getDataList(category))
        listView.adapter = adapter

        //== 項目によって、タップでクリップボードへコピー可能とするか
        if ((category == DisplayDataCategoryConst.NAZS) || (category == DisplayDataCategoryConst.GA)) {
            listView.setOnItemClickListener { _, _, position, _ ->
                val item = adapter.getItem(position)
                // Each item is a row map built in makeAdapter; any item that is not a map is
                // ignored.
                val hashMap = item as? HashMap<*, *> ?: return@setOnItemClickListener
                val keyStr = (hashMap["key"] as? String) ?: ""
                val valueStr = (hashMap["value"] as? String) ?: ""
                // The row label becomes the clip's description and the value becomes its text. For
                // example, the row ("GA4アプリインスタンスID", "x1") puts "x1" on the clipboard.
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(
                    ClipData.newPlainText(
                        keyStr, valueStr
                    )
                )
                Toast.makeText(
                    context, "${keyStr}をコピーしました。",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * linkedMapOf keeps insertion order, so rows appear in the order written below even though the
     * declared return type is HashMap. The final map may come from devFunction instead.
     */
    private fun getDataList(category: DisplayDataCategoryConst): HashMap<String, String> {
        // This is the fallback shown for values that are absent or not Strings in the KLOP2 and GA
        // rows.
        @Suppress("LocalVariableName") val MESSAGE_NO_DATA: String = ""
        // Categories without a branch fall to else and produce an empty map, unless devFunction
        // supplies rows.
        val resultMap = when (category) {
            DisplayDataCategoryConst.PUSH -> {
                linkedMapOf(
                    "Push受信時のペイロード" to (DevDataProvider.pushReceivedPayload),
                    "デバイストークンを取得した時間" to (DevDataProvider.deviceTokenTime),
                    "デバイストークン" to (CommonDataProvider.deviceToken)
                )
            }

            DisplayDataCategoryConst.SELa -> {
                val selaWrapper = FactoryManager.selaFactory.createSELaWrapper()
                linkedMapOf(
                    "バージョン" to (selaWrapper.getVersion())
                )
            }

            DisplayDataCategoryConst.OPO -> {
                val applicationContext = FactoryManager.lolaLoginFactory.createKPPWrapper()
                linkedMapOf(
                    "KPPバージョン" to (applicationContext.version),
                    "KPPプロビした時間" to (DevDataProvider.kppProviTime),
                    "KPPプロビ成功した時間" to (DevDataProvider.kppProviSuccessTime),
                    "KPPデプロビした時間" to (DevDataProvider.kppDeproviTime)
                )
            }

            DisplayDataCategoryConst.LOLA -> {
                val lolaWrapper = FactoryManager.lolaLoginFactory.createLOLaWrapper()
                // A null ID token is shown as an empty value.
                val idToken = lolaWrapper.getSecureString(LOLaAuthTokenKeyType.ID_TOKEN)
                linkedMapOf(
                    "バージョン" to (lolaWrapper.version),
                    "IDトークン" to (if (idToken != null) idToken else "")
                )
            }

            DisplayDataCategoryConst.KLOP2 -> {
                // Each stored KLOP2 record is parsed as JSON into a map. When toJSONMapDirect
                // returns null, an empty map is used instead, so every lookup below falls back to
                // MESSAGE_NO_DATA.
                val noticeApplicationLaunchedInfo =
                    (JSONUtil.toJSONMapDirect(DevDataProvider.klop2NoticeApplicationLaunchedData)
                        ?: hashMapOf())
                val setUserAgreementInfo =
                    (JSONUtil.toJSONMapDirect(DevDataProvider.klop2SetUserAgreementData)
                        ?: hashMapOf())
                val setAuIdTokenInfo =
                    (JSONUtil.toJSONMapDirect(DevDataProvider.klop2SetAuIdTokenData)
                        ?: hashMapOf())
                val clearAuIdTokenInfo =
                    (JSONUtil.toJSONMapDirect(DevDataProvider.klop2ClearAuIdTokenData)
                        ?: hashMapOf())

                // Each of the four calls gets a pair of rows, one for "updateTime" and one for
                // "result", and a value is read only when it is a String. For example, a numeric
                // result of 0 displays as MESSAGE_NO_DATA.
                linkedMapOf(
                    "バージョン" to KlopUtil.getVersion(),
                    "initした時間" to DevDataProvider.klop2InitTime,
                    "noticeApplicationLaunchedした時間" to (noticeApplicationLaunchedInfo["updateTime"]
                            as? String ?: MESSAGE_NO_DATA),
                    "noticeApplicationLaunched実行結果" to (noticeApplicationLaunchedInfo["result"]
                            as? String ?: MESSAGE_NO_DATA),
                    "setUserAgreementした時間" to (setUserAgreementInfo["updateTime"]
                            as? String ?: MESSAGE_NO_DATA),
                    "setUserAgreement実行結果" to (setUserAgreementInfo["result"]
                            as? String ?: MESSAGE_NO_DATA),
                    "setAuIdTokenした時間" to (setAuIdTokenInfo["updateTime"]
                            as? String ?: MESSAGE_NO_DATA),
                    "setAuIdToken実行結果" to (setAuIdTokenInfo["result"] as? String ?: MESSAGE_NO_DATA),
                    "clearAuIdTokenした時間" to (clearAuIdTokenInfo["updateTime"]
                            as? String ?: MESSAGE_NO_DATA),
                    "clearAuIdToken実行結果" to (clearAuIdTokenInfo["result"]
                            as? String ?: MESSAGE_NO_DATA),
                )
            }

            DisplayDataCategoryConst.NAZS -> {
                // Values are rendered with toString, so a missing entry shows as the text "null"
                // rather than an empty value.
                val dataMap1 = DevDataProvider.nazsApiRequestInfo
                val dataMap2 = DevDataProvider.nazsApiResponseInfo

                // The first eight rows come from the request map; the last two come from the
                // response map.
                linkedMapOf(
                    "リクエストした時間" to (dataMap1["requestTime"].toString()),
                    "リクエストの送信先URL" to (dataMap1["url"].toString()),
                    "リクエストのHTTPメソッド" to (dataMap1["method"].toString()),
                    "リクエストパラメータのヘッダーのContent-Type" to (dataMap1["contentType"].toString()),
                    "リクエストパラメータのヘッダーのUser-Agent" to (dataMap1["userAgentType"].toString()),
                    "リクエストパラメータのbodyのapplitype" to (dataMap1["applitype"].toString()),
                    "リクエストパラメータのbodyのhashedid" to (dataMap1["hashedid"].toString()),
                    "リクエストパラメータのbodyのadid" to (dataMap1["adid"].toString()),
                    "レスポンスのbody" to (dataMap2["body"].toString()),
                    "レスポンスのstatusのcode" to (dataMap2["code"].toString()),
                )
            }

            DisplayDataCategoryConst.LIVE_ENGAGE -> {
                val chatUtil = ChatUtil.version
                linkedMapOf(
                    "バージョン" to (chatUtil),
                    "LPSDKのログアウトを実施した時間" to (DevDataProvider.lpSdkLogoutTime),
                    "LPSDKの初期化を実施した時間" to (DevDataProvider.lpSdkInitializeTime)
                )
            }

            // Each value is looked up by a string key. The download keys append
            // AppConst.ZipType.APP or DX to the same three prefixes, so the screeninfo and www
            // rows read matching fields for each type.
            DisplayDataCategoryConst.CDX -> {
                linkedMapOf(
                    "腹持ちファイルをローカルにロードした時間" to (DevDataProvider.getCdxDetailData(
                        "SaveAssetsZipTimestamp"
                    )),
                    "ダウンロードしたscreeninfoパス" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipURL_" + AppConst.ZipType.APP
                    )),
                    "ダウンロードしたscreeninfo保存時間" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipTimestamp_" + AppConst.ZipType.APP
                    )),
                    "ダウンロードしたscreeninfoサイズ" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipSize_" + AppConst.ZipType.APP
                    )),
                    "ダウンロードしたwwwパス" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipURL_" + AppConst.ZipType.DX
                    )),
                    "ダウンロードしたwww保存時間" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipTimestamp_" + AppConst.ZipType.DX
                    )),
                    "ダウンロードしたwwwサイズ" to (DevDataProvider.getCdxDetailData(
                        "DL_ZipSize_" + AppConst.ZipType.DX
                    ))
                )
            }

            DisplayDataCategoryConst.GA -> {
                // The client ID may be null and then falls back to MESSAGE_NO_DATA. The app
                // instance ID is used as it is.
                val GA360ClientId = AccessTotalUtil.gaClientId
                val GA4AppInstanceId = DevDataProvider.appInstanceId
                linkedMapOf(
                    "GA360クライアントID" to (GA360ClientId ?: MESSAGE_NO_DATA),
                    "GA4アプリインスタンスID" to (GA4AppInstanceId)
                )
            }

            else -> linkedMapOf()
        }

        // When devFunction is set and addDisplayData returns non-null, that map is shown instead
        // of the one built above. Otherwise, whether devFunction is missing or the call returns
        // null, resultMap is used.
        devFunction?.addDisplayData(category, resultMap)?.let {
            return it
        }

        return resultMap
    }

    /**
     * Turns each entry into a row map with the fixed keys "key" and "value". SimpleAdapter binds
     * these keys to text1 and text2 of select_url_child_item, and the click listener in
     * onViewCreated reads the same keys back. Rows follow the map's iteration order.
     */
    private fun makeAdapter(dataList: HashMap<String, String>): SimpleAdapter {
        val retList = ArrayList<Map<String, String>>()
        for ((key, value) in dataList) {
            val m = linkedMapOf(
                "key" to key,
                "value" to value
            )
            retList.add(m)
        }

        return SimpleAdapter(
            context,
            retList,
            R.layout.select_url_child_item,
            arrayOf("key", "value"),
            intArrayOf(R.id.text1, R.id.text2)
        )
    }

}
