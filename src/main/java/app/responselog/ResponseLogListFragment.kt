/*
 * Shows a one-line list of LogEntry keys. Tapping an entry opens a ResponseLogFragment for that
 * entry's items, titled with the entry's key, which replaces the content of navigation_wrapper and
 * is added to the back stack. As with ResponseLogFragment, setItems must be called before the view
 * is created, because the adapter is built only once.
 */
package app.responselog

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.SimpleAdapter
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.devfunction.BaseDevFragment
import com.lanretix.auuqcommon.devfunction.DevActivity
import app.logmodel.LogEntry

class ResponseLogListFragment : BaseDevFragment() {

    private var items: ArrayList<LogEntry>? = null

    fun setItems(items: ArrayList<LogEntry>?) {
        this.items = items
    }

    override fun getHeaderTitle(): String {
        return arguments?.getString("bundle_key_title") ?: ""
    }

    override fun getLayoutId(): Int = R.layout.fragment_select_responselog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val base = buildAdapter()

        val listView = view.findViewById<ListView>(R.id.listView)!!
        listView.adapter = base
        // This lambda's view parameter shadows onViewCreated's view and refers to the tapped row.
        listView.setOnItemClickListener { parent, view, position, id ->
            handleItemClick(parent, view, position, id)
        }
    }

    private fun buildAdapter(): SimpleAdapter {
        val data = ArrayList<MutableMap<String, String>>()

        items?.forEach {
            // key must be a String, because it fills a String-to-String map.
            val entry = hashMapOf(
                "key" to it.key,
            )
            data.add(entry)
        }

        return SimpleAdapter(
            context,
            data,
            android.R.layout.simple_list_item_1,
            arrayOf("key"),
            intArrayOf(android.R.id.text1)
        )
    }

    private fun handleItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Ignores taps once the fragment is no longer attached to an activity.
        val activity = activity ?: return

        val tag = ResponseLogFragment::class.java.name
        val args = Bundle()

        // The key stored here is a String, so ResponseLogFragment's getString reads it back as the
        // header title.
        val item: LogEntry? = items?.get(position)?.also{
            args.putSerializable("bundle_key_title", it.key)
        }

        val fragment = ResponseLogFragment()
        fragment.arguments = args
        // The child list is handed over through setItems, not through the arguments.
        fragment.setItems(item?.items)
        fragment.navigationTitle = navigationTitle

        (activity as DevActivity).supportFragmentManager
            .beginTransaction()
            .addToBackStack(tag)
            .replace(R.id.navigation_wrapper, fragment, tag)
            .commitAllowingStateLoss() // 保存されたインスタンスがある時点でコールされるとエラーになっちゃうからAllowingStateLoss
    }

}
