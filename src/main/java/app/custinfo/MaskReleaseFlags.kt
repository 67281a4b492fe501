/*
 * Decides whether one mask type should be released. It compares that type's stored flag with the
 * Release code and reads LoginControlStore on every call, so a changed list takes effect on the
 * next check.
 */
package app.custinfo

import app.sela.status.AppConstants
import store.LoginControlStore

/**
 * マスク解除制御リストを、マスク種類ごとに判定するヘルパー。
 *
 * 値は LoginControlStore の IF_MASK_RELEASE_LIST に保持される。
 * 形式: { "data": { "<マスク種類>": {"flag": "..."}, ... } }
 *
 * キー欠落・flag欠損・空の場合は解除しない (false)
 */
object MaskReleaseFlags {

    private fun resolveMaskFlag(maskKey: AppConstants.MaskKey): String {
        val maskList = LoginControlStore.getMap("IF_MASK_RELEASE_LIST") ?: hashMapOf()
        if (maskList.isEmpty()) return ""
        val data = maskList["data"] as? HashMap<String, Any?> ?: hashMapOf()
        if (data.isEmpty()) return ""
        val maskObj = data[maskKey.code] as? HashMap<String, Any?> ?: hashMapOf()
        if (maskObj.isEmpty()) return ""
        // A flag that is not a String is treated as missing.
        return maskObj["flag"] as? String ?: return ""
    }

    /** 指定マスク種類のマスクを解除すべきか */
    fun isMaskReleased(maskKey: AppConstants.MaskKey): Boolean =
        resolveMaskFlag(maskKey) == AppConstants.MaskFlag.Release.code
}
