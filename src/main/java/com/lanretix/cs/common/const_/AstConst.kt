/*
 * Reads two AST addresses from the URL master through ResourceManager on every access; nothing is
 * cached.
 */
package com.lanretix.cs.common.const_

import android.net.Uri
import com.lanretix.auuqcommon.resource.ResourceManager

/**
 * AST（認証サーバー）関連の値。アドレスはURLマスタから読む
 * （URL_AST_CHAT_COOKIE: チャットCookieのオリジン、URL_AST_K3_DOMAIN: K3環境のドメイン）。
 */
object AstConst {

    /** チャットAPIに Origin として付けるURL */
    val chatCookieUrl: String
        get() = ResourceManager.getURL("URL_AST_CHAT_COOKIE")

    /** url のホストが K3環境のドメイン（またはそのサブドメイン）か */
    fun isK3Domain(url: String?): Boolean {
        // A master URL without a host, or a null or hostless url, gives false.
        val domain = Uri.parse(ResourceManager.getURL("URL_AST_K3_DOMAIN")).host ?: return false
        val host = Uri.parse(url ?: return false).host ?: return false
        // A host that merely ends with the domain text, without a dot before it, does not match.
        return host == domain || host.endsWith(".$domain")
    }
}
