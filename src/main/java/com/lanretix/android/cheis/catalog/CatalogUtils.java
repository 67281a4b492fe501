/*
 * Reads the catalog XML kept in the local catalog directory into a CatalogParameter, and keeps
 * bookkeeping about it in SharedPreferencesUtils. loadCatalogFile parses the file and finds this
 * app's element by package name. It fills numbers through checkParam and setNumber, switches
 * through setOnOff, and lists and priorities through XPath in texts. A parse failure or a wrong
 * root throws KSLException with code 5, while a bad value only flags its parameter and loading
 * goes on. The other methods save the file, delete it after a failed save and compare stored times
 * to tell whether the catalog changed or was fetched today.
 */
package com.lanretix.android.cheis.catalog;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

/**
 * カタログ(外部定義ファイル)の保存・読み込み
 * <pre>
 * &lt;checker_android_cfg version="..."&gt;
 *   &lt;パッケージ名&gt;
 *     &lt;param type="log_send_fail_count" value="3"/&gt; ... (任意の階層)
 *     &lt;common&gt;&lt;apn_whitelist&gt;&lt;apn&gt;xxx&lt;/apn&gt;...
 *     &lt;enable&gt;&lt;model_blacklist&gt;&lt;model&gt;xxx&lt;/model&gt;...
 *     &lt;cheis&gt;&lt;priority&gt;&lt;package_name value="10"&gt;pkg&lt;/package_name&gt;...
 * </pre>
 * A numeric value outside its {min, max, step} row marks the catalog inconsistent and keeps the
 * default of that parameter.
 */
public class CatalogUtils {

    private static final String TAG = "CatalogUtils";

    /** カタログファイル名(既定) */
    private static final String CATALOG_NAME_DEFAULT = "checker_android_cfg.xml";

    /** 読み込めないカタログのエラーコード(ローカルデータを破棄する) */
    private static final int ERROR_CODE_CATALOG_BROKEN = 5;

    /**
     * A non-empty name from DebugConfig replaces the default; null or empty falls back to it.
     */
    public static String getCatalogName() {
        String name = DebugConfig.getCatalogFileName();
        return TextUtils.isEmpty(name) ? CATALOG_NAME_DEFAULT : name;
    }

    /**
     * Every read, existence check and delete here goes through this one path, so a debug name also
     * decides which file is loaded.
     */
    private static File getCatalogFile(Context context) {
        return new File(FileUtils.getLocalCatalogDir(context), getCatalogName());
    }

    public static boolean existCatalog(Context context) {
        return getCatalogFile(context).exists();
    }

    /**
     * Writes to the given path, not to getCatalogFile, replacing any content with the UTF-8 bytes
     * of catalog. The method returns true or throws: a failed open or write reaches the caller,
     * and finally still closes the stream after a failed write.
     */
    public static boolean saveCatalogFile(Context context, String fullPath, String catalog) throws Exception {
        Log.d(TAG, "saveCatalogFile(): " + fullPath);
        FileOutputStream out = new FileOutputStream(fullPath);
        try {
            out.write(catalog.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return true;
    }

    /** 保存失敗時は壊れたカタログを残さない */
    public static void catalogFileSaveError(Context context) {
        Log.d(TAG, "catalogFileSaveError()");
        File file = getCatalogFile(context);
        // A missing file needs nothing; a failed delete is only logged and the method returns
        // normally.
        if (file.exists() && !file.delete()) {
            Log.d(TAG, "catalogFileSaveError(): delete failed");
        }
    }

    /** ログ保持開始時のカタログ(最終更新時刻)を記録する */
    public static void setCatalogSaveTime(Context context) {
        // The last-modified value is stored as text in the catalog-version preference, which
        // equalsCatalogSaveTime later compares against.
        SharedPreferencesUtils.setCatalogVersion(context, String.valueOf(SharedPreferencesUtils.getCatalogLastModified(context)));
    }

    /** @return ログ保持開始時と同じカタログならtrue */
    public static boolean equalsCatalogSaveTime(Context context) {
        // The comparison is on strings: a stored "12345" matches only a last-modified of 12345, so
        // any later change of last-modified gives false until setCatalogSaveTime runs again.
        return String.valueOf(SharedPreferencesUtils.getCatalogLastModified(context))
                .equals(SharedPreferencesUtils.getCatalogVersion(context));
    }

    /** @return 今日すでにカタログをダウンロードしていればtrue */
    public static boolean checkTodayDownloadDate(Context context) {
        long date = SharedPreferencesUtils.getCatalogDownloadDate(context);
        // A value of 0 or less means no download has been recorded.
        if (date <= 0) {
            return false;
        }
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(date);
        Calendar now = Calendar.getInstance();
        // Year and day of year are taken in the device's default time zone: 23:59 and 00:01 of the
        // next day count as different days, and the same day one year apart does not match.
        return last.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && last.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * カタログを読み込む
     *
     * @return 読み込んだパラメータ(成功時 catalogLoaded = true)
     * @throws KSLException カタログが壊れていて読めない(コード5)
     */
    public static CatalogParameter loadCatalogFile(Context context) throws KSLException {
        CatalogParameter param = new CatalogParameter();
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references stay in the tree as reference nodes instead of being replaced by
            // their expansion.
            factory.setExpandEntityReferences(false);
            // A missing or unreadable file also throws here, so it ends as code 5 just like broken
            // XML.
            document = factory.newDocumentBuilder().parse(getCatalogFile(context));
        } catch (Exception e) {
            throw new KSLException(ERROR_CODE_CATALOG_BROKEN, "catalog parse error: " + e);
        }
        Element root = document.getDocumentElement();
        // A document whose root is not CFGLOG_TAG is treated as broken and gets the same code.
        if (root == null || !CatalogConstants.CFGLOG_TAG.equals(root.getTagName())) {
            throw new KSLException(ERROR_CODE_CATALOG_BROKEN, "catalog root missing");
        }
        // DOM getAttribute gives an empty string, never null, when the version attribute is
        // absent.
        param.catalogVersion = root.getAttribute(CatalogConstants.CFGLOG_TARGET_ATTRIB_VERSION);
        Element app = null;
        // Only direct children of the root are checked, comparing the tag with the package name
        // exactly; when several match, the last one wins because the loop never stops early.
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && context.getPackageName().equals(((Element) n).getTagName())) {
                app = (Element) n;
            }
        }
        if (app == null) {
            Log.d(TAG, "loadCatalogFile(): no entry for " + context.getPackageName());
            // With no entry for this app, the fresh CatalogParameter is returned before
            // catalogLoaded is set to true.
            return param;
        }

        // Params from any depth under the app element arrive in document order, so a later param
        // of the same type overwrites an earlier one.
        NodeList params = app.getElementsByTagName(CatalogConstants.CFGLOG_PARAM_TAG);
        for (int i = 0; i < params.getLength(); i++) {
            Element e = (Element) params.item(i);
            String key = e.getAttribute(CatalogConstants.CFGLOG_PARAM_ATTRIB_TYPE);
            // The value is trimmed, so " 15 " reads as 15, but the type is compared exactly as
            // written.
            String value = e.getAttribute(CatalogConstants.CFGLOG_PARAM_ATTRIB_VALUE).trim();
            // CATALOG_PARAM_KEY_DATA_BOUNDARY and CATALOG_PARAM_BOUNDARY are read in parallel: the
            // key at index i uses the {min, max, step} row at index i, so the two arrays must keep
            // the same order.
            int index = indexOf(CatalogConstants.CATALOG_PARAM_KEY_DATA_BOUNDARY, key);
            if (index >= 0) {
                int[] bounds = CatalogConstants.CATALOG_PARAM_BOUNDARY[index];
                Integer number = checkParam(value, bounds);
                // A rejected value leaves the field at its default and loading goes on.
                // catalogErrorParam ends up naming the last rejected key, and the flag stays set
                // even if a later param of the same type is valid.
                if (number == null) {
                    Log.d(TAG, "loadCatalogFile(): out of range " + key + " = " + value);
                    param.isParamConsistencyError = true;
                    param.catalogErrorParam = key;
                } else {
                    // A key that is listed for bounds but has no case in setNumber passes the
                    // check and is then dropped by its default branch.
                    setNumber(param, key, number);
                }
            } else if (indexOf(CatalogConstants.CATALOG_PARAM_KEY_DATA_ON_OFF, key) >= 0) {
                // Only "1" or "true" in any case turns a switch on; "0", "yes", "on" or a blank
                // value all set it off, overriding the default.
                setOnOff(param, key, "1".equals(value) || "true".equalsIgnoreCase(value));
            } else if (CatalogConstants.PARAM_KEY_AUTO_LOG_ADDRESS.equals(key)) {
                // The address is kept as given apart from trimming; its format is not checked.
                param.paramAutoLogAddress = value;
            }
        }

        String pkg = context.getPackageName();
        // Each XPath template gets the package name in place of PACKAGE_NAME_TEMP; a query that
        // fails leaves the list with whatever was gathered before the failure, possibly nothing.
        param.paramApnWhitelist = texts(document, CatalogConstants.PARAM_XPATH_APN_WHITELIST.replace(CatalogConstants.PACKAGE_NAME_TEMP, pkg), null);
        param.paramModelBlacklist = texts(document, CatalogConstants.PARAM_XPATH_MODEL_BLACKLIST.replace(CatalogConstants.PACKAGE_NAME_TEMP, pkg), null);
        // The returned list is discarded: this call is there to fill paramCheisPriority from the
        // value attributes.
        texts(document, CatalogConstants.PARAM_XPATH_CHEIS_PRIORITY_PACKAGE_NAME.replace(CatalogConstants.PACKAGE_NAME_TEMP, pkg), param);

        // catalogLoaded is set even when a range check failed, so callers must look at
        // isParamConsistencyError separately.
        param.catalogLoaded = true;
        Log.d(TAG, "loadCatalogFile(): loaded version " + param.catalogVersion);
        return param;
    }

    /**
     * The match is exact and case-sensitive, the first match wins, and -1 means the key is absent.
     */
    private static int indexOf(String[] keys, String key) {
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return i;
            }
        }
        return -1;
    }

    /** @return 範囲内かつ刻みに乗っていればその値、それ以外はnull */
    private static Integer checkParam(String value, int[] bounds) {
        int number;
        try {
            // parseInt accepts a leading sign but rejects "1.5", inner spaces or an empty string,
            // and each of those gives null.
            number = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return null;
        }
        // The step is counted from min: with {0, 60, 5}, "15" passes, "17" fails on 17 % 5 = 2 and
        // "65" is over max; with {1, 9, 2}, 3 passes and 4 fails. Since number is at least min
        // here, the remainder is never negative.
        if (number < bounds[CatalogConstants.MIN] || number > bounds[CatalogConstants.MAX]
                || (number - bounds[CatalogConstants.MIN]) % bounds[CatalogConstants.UNIT] != 0) {
            return null;
        }
        return number;
    }

    /** XPathの要素テキスト一覧。priorityMapが渡されたら value属性を優先度として登録する */
    private static String[] texts(Document document, String xpath, CatalogParameter priorityMap) {
        List<String> list = new ArrayList<>();
        try {
            // A new XPath is made on every call, and the result is read as a node set in document
            // order.
            NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, document, XPathConstants.NODESET);
            for (int i = 0; i < nodes.getLength(); i++) {
                // Any exception during the walk, this cast included, ends it at the outer catch;
                // the list then keeps the entries gathered so far.
                Element e = (Element) nodes.item(i);
                String text = e.getTextContent().trim();
                // Each text is listed whether or not its priority parses, and repeated names are
                // kept.
                list.add(text);
                if (priorityMap != null) {
                    try {
                        // A missing or non-numeric value attribute only skips the priority; the
                        // package name stays in the list.
                        int priority = Integer.parseInt(e.getAttribute(CatalogConstants.CFGLOG_PARAM_ATTRIB_VALUE).trim());
                        // Both bounds are inclusive. An out-of-range priority is dropped without a
                        // log, and a repeated package name keeps the last accepted priority
                        // because put overwrites.
                        if (priority >= CatalogConstants.CHEIS_PRIORITY_MIN && priority <= CatalogConstants.CHEIS_PRIORITY_MAX) {
                            priorityMap.paramCheisPriority.put(text, priority);
                        }
                    } catch (NumberFormatException ignored) {
                        Log.d(TAG, "texts(): priority not a number for " + text);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "texts(): " + xpath, e);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Called only for keys in CATALOG_PARAM_KEY_DATA_ON_OFF; a key listed there without a case
     * here is ignored by the default branch.
     */
    private static void setOnOff(CatalogParameter p, String key, boolean on) {
        switch (key) {
            case CatalogConstants.PARAM_KEY_ENABLE_ALL: p.paramEnableAll = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER: p.paramEnableLogChecker = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_AUTO_LOG: p.paramEnableLogCheckerAutoLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_NR_BOOST_LOG: p.paramEnableLogCheckerNrBoostLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_CHARGE_BOOST_LOG: p.paramEnableLogCheckerChargeBoostLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_SHARED_LOG: p.paramEnableLogCheckerSharedLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_USER_LOG: p.paramEnableLogCheckerUserLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_OUT_OF_SERVICE_LOG: p.paramEnableLogCheckerOutOfServiceLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_CHECKER_TP_LOG: p.paramEnableLogTPLog = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOG_WIFI: p.paramEnableLogWifi = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_LOAD_BALANCING: p.paramEnableLoadBalancing = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_FORCED_VOICELOG_DURING_LOG_RESTRICT_SPAN_HOME: p.paramEnableForcedVoiceLogDuringRestrictSpanHome = on; break;
            case CatalogConstants.PARAM_KEY_ENABLE_TAIKAN_ENHANCE: p.paramEnableTaikanEnhance = on; break;
            default: break;
        }
    }

    /**
     * Values arrive already range-checked. Some keys land in fields with other names
     * (TP_LOG_INTERVAL_TIME in paramTPMonitoringSpan, TP_LOG_TIMER in paramTPCollectionSpan,
     * TP_LOG_REQUEST_TIMEOUT in paramTPCollectionTimeout, OUTOFSERVICELOG_KEEP_DAY_COUNT in
     * paramDailyLogCountOutOfService), so trace a catalog value by its key, not by its field.
     */
    private static void setNumber(CatalogParameter p, String key, int v) {
        switch (key) {
            case CatalogConstants.PARAM_KEY_CHECKER_REBOOT_DAY: p.paramCheckerRebootDay = v; break;
            case CatalogConstants.PARAM_KEY_LOG_SEND_FAIL_COUNT: p.paramLogSendFailCount = v; break;
            // AlarmSendLog.getNextSendTime divides the day into this many send slots and sets no
            // alarm when the count is 0 or less.
            case CatalogConstants.PARAM_KEY_LOG_SEND_NUM_PER_DAY: p.paramLogSendNumParDay = v; break;
            case CatalogConstants.PARAM_KEY_NOT_JP_USER_COUNT: p.paramNotJpUserCount = v; break;
            case CatalogConstants.PARAM_KEY_LOG_KEEP_COUNT: p.paramLogKeepCount = v; break;
            case CatalogConstants.PARAM_KEY_LINKLOSS_JUDGE_TIME: p.paramLinkLossJudgeTime = v; break;
            case CatalogConstants.PARAM_KEY_LOG_RESTRICT_SPAN_COUNT_HOME: p.paramLogRestrictSpanCountHome = v; break;
            case CatalogConstants.PARAM_KEY_LOG_END_JUDGE_TIME: p.paramLogEndJudgeTime = v; break;
            case CatalogConstants.PARAM_KEY_LOG_RESTRICT_SPAN_HOME: p.paramLogRestrictSpanHome = v; break;
            case CatalogConstants.PARAM_KEY_LOG_KEEP_DAY_COUNT_HOME: p.paramLogKeepDayCountHome = v; break;
            case CatalogConstants.PARAM_KEY_GPS_DAY_COUNT: p.paramGpsDayCount = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_RESTRICT_SPAN: p.paramAutoLogRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_KEEP_DAY_COUNT: p.paramAutoLogKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_PERIODIC_KEEP_DAY_COUNT: p.paramAutoLogPeriodicKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_GPS_DAY_COUNT: p.paramAutoLogGpsDayCount = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_PROTOCOL: p.paramAutoLogProtocol = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_REQUEST_TIMEOUT: p.paramAutoLogRequestTimeout = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_END_JUDGE_TIME: p.paramAutoLogEndJudgeTime = v; break;
            case CatalogConstants.PARAM_KEY_AUTO_LOG_RESTRICT: p.paramAutoLogRestrict = v; break;
            case CatalogConstants.PARAM_KEY_AMASE_AUTO_LOG_DELAY_TIME: p.paramAmaseAutoLogDelayTime = v; break;
            case CatalogConstants.PARAM_KEY_NR_BOOST_LOG_RESTRICT_SPAN: p.paramNrBoostLogRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_NR_BOOST_LOG_KEEP_DAY_COUNT: p.paramNrBoostLogKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_NR_BOOST_LOG_GPS_DAY_COUNT: p.paramNrBoostLogGpsDayCount = v; break;
            case CatalogConstants.PARAM_KEY_CHARGE_BOOST_LOG_RESTRICT_SPAN: p.paramChargeBoostLogRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_CHARGE_BOOST_LOG_KEEP_DAY_COUNT: p.paramChargeBoostLogKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_CHARGE_BOOST_LOG_GPS_DAY_COUNT: p.paramChargeBoostLogGpsDayCount = v; break;
            case CatalogConstants.PARAM_KEY_CHARGE_BOOST_LOG_REMAINING_THRESHOLD: p.paramChargeBoostLogRemainingThreshold = v; break;
            case CatalogConstants.PARAM_KEY_SHARED_LOG_KEEP_DAY_COUNT: p.mSharedLogKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_SHARED_LOG_RESTRICT_SPAN: p.mSharedLogRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_SHARED_LOG_ACCURACY_H: p.mSharedLogAccuracyH = v; break;
            case CatalogConstants.PARAM_KEY_OUTOFSERVICELOG_KEEP_DAY_COUNT: p.paramDailyLogCountOutOfService = v; break;
            // AlarmTPMonitoring reads this as seconds and multiplies it by 1000; a negative value
            // there means no alarm is set.
            case CatalogConstants.PARAM_KEY_TP_LOG_RESTRICT_SPAN: p.paramTPLogRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_KEEP_DAY_COUNT: p.paramTPLogKeepDayCount = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_GPS_DAY_COUNT: p.paramTPLogGpsDayCount = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_INTERVAL_TIME: p.paramTPMonitoringSpan = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_START_SIZE_UL: p.paramTPStartThresholdUL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_START_SIZE_DL: p.paramTPStartThresholdDL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_VALID_VALUES_UL: p.paramTPInvalidValueUL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_VALID_VALUES_DL: p.paramTPInvalidValueDL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_END_SIZE_UL: p.paramTPEndThresholdUL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_END_SIZE_DL: p.paramTPEndThresholdDL = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_REQUEST_TIMEOUT: p.paramTPCollectionTimeout = v; break;
            case CatalogConstants.PARAM_KEY_TP_LOG_TIMER: p.paramTPCollectionSpan = v; break;
            case CatalogConstants.PARAM_KEY_TAIKAN_END_JUDGE_TIME: p.paramTaikanEndJudgeTime = v; break;
            case CatalogConstants.PARAM_KEY_TAIKAN_COLLECT_RESTRICT_SPAN: p.paramTaikanCollectRestrictSpan = v; break;
            case CatalogConstants.PARAM_KEY_TAIKAN_KEEP_COUNT: p.paramTaikanKeepCount = v; break;
            case CatalogConstants.PARAM_KEY_TAIKAN_ENHANCE_THRESHOLD: p.paramTaikanEnhanceThreshold = v; break;
            case CatalogConstants.PARAM_KEY_LOG_KEEP_WIFI_CONNECT_COUNT: p.paramLogKeepWifiConnectCount = v; break;
            case CatalogConstants.PARAM_KEY_LOG_KEEP_WIFI_DISCONNECT_COUNT: p.paramLogKeepWifiDisconnectCount = v; break;
            default: break;
        }
    }
}
