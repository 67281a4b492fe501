/*
 * Lists developer-function entries as two-line rows showing each entry's name and URL. Tapping a
 * row runs that entry's settings action if it has one; otherwise it copies the URL to the
 * clipboard and shows a toast. Items must be set through setItems before the view is created,
 * because buildAdapter reads them only once, in onViewCreated. The header title comes from the
 * "bundle_key_title" argument and is empty when that argument is absent.
 */
package app.responselog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.Toast
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.devfunction.BaseDevFragment
import com.lanretix.auuqcommon.devfunction.DevFunctionInfo

class ResponseLogFragment : BaseDevFragment() {

    /**
     * When null, the list is built empty and every tap does nothing.
     */
    private var items: ArrayList<DevFunctionInfo>? = null

    fun setItems(items: ArrayList<DevFunctionInfo>?) {
        this.items = items
    }

    override fun getHeaderTitle(): String {
        return arguments?.getString("bundle_key_title") ?: ""
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_responselog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val base = buildAdapter()

        // The !! throws if the layout has no listView.
        val listView = view.findViewById<ListView>(R.id.listView)!!
        listView.adapter = base

        listView.setOnItemClickListener { parent, itemView, position, id ->
            handleItemClick(parent, itemView, position, id)
        }
    }

    private fun handleItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes items directly, which matches the list because buildAdapter adds
        // exactly one row per item, in the same order.
        items?.get(position)?.let { devFunctionItem ->
            val action = devFunctionItem.settings
            if (action != null) {
                // context is passed as it is and may be null if the fragment is detached.
                action(context)
            } else {
                copyItemToClipboard(devFunctionItem)
            }
        }
    }

    private fun copyItemToClipboard(devFunctionItem: DevFunctionInfo) {
        val name = devFunctionItem.name
        val url = devFunctionItem.url

        // 1. ClipData を生成（ラベルは一応アイテム名にしておく）
        val clip = ClipData.newPlainText(name, url)

        // 2. ClipboardManager を取得してセット
        val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // When no ClipboardManager is obtained, the copy is skipped but the toast below is still
        // shown.
        clipboard?.setPrimaryClip(clip)

        // 3. ユーザー向けフィードバック（Toast）
        Toast.makeText(context, "${name}をコピーしました。", Toast.LENGTH_SHORT).show()
    }

    private fun buildAdapter(): SimpleAdapter {
        val data = ArrayList<MutableMap<String, String>>()

        // The map keys "key" and "value" are bound to text1 and text2 through the arrays passed to
        // SimpleAdapter.
        items?.forEach {
            val entry = mutableMapOf(
                "key" to it.name,
                "value" to it.url,
            )
            data.add(entry)
        }

        return SimpleAdapter(
            context,
            data,
            R.layout.select_url_child_item,
            arrayOf("key", "value"),
            intArrayOf(R.id.text1, R.id.text2)
        )
    }

}
