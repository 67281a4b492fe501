/*
 * Lists the display-data categories supplied by devFunction and opens DisplayDataDetailFragment
 * for the tapped one. The chosen category is passed under "bundle_key_category", the key the
 * detail screen reads. The transaction replaces the content of navigation_wrapper and adds it to
 * the back stack, so Back returns to this list.
 */
package com.lanretix.auuqcommon.devfunction.displayData

import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import com.lanretix.auuqcommon.R
import com.lanretix.auuqcommon.devfunction.BaseDevFragment
import com.lanretix.auuqcommon.devfunction.DevActivity
import com.lanretix.auuqcommon.devfunction.DisplayDataCategoryConst

/**
 * 各種データ表示カテゴリ選択画面用Fragment
 */
class DisplayDataFragment : BaseDevFragment() {

    override fun getHeaderTitle() = "データ表示"
    override fun getLayoutId() = R.layout.fragment_select_responselog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val listView = view.findViewById<ListView>(R.id.listView)!!

        // Without a devFunction the list is empty and no rows appear.
        val displayDataCategoryList = devFunction?.getDisplayDataCategory() ?: arrayListOf()
        listView.adapter = makeAdapter(displayDataCategoryList)

        listView.setOnItemClickListener { _, _, position, _ ->
            val activity = activity ?: return@setOnItemClickListener

            val name = DisplayDataDetailFragment::class.java.name

            val bundle = Bundle()
            // The position indexes the same list that built the adapter, so the tapped row and the
            // category always match.
            bundle.putSerializable(
                "bundle_key_category",
                displayDataCategoryList[position]
            )

            val displayDataFragment = DisplayDataDetailFragment()
            displayDataFragment.arguments = bundle
            // The detail screen needs devFunction so it can call addDisplayData.
            displayDataFragment.devFunction = devFunction
            (activity as DevActivity).supportFragmentManager.beginTransaction()
                .addToBackStack(name).replace(
                    R.id.navigation_wrapper,
                    displayDataFragment, name
                )
                .commitAllowingStateLoss()
        }
    }

    /**
     * Each row shows only the category's rawValue, in text1 of simple_list_item_1.
     */
    private fun makeAdapter(categoryList: ArrayList<DisplayDataCategoryConst>): SimpleAdapter {
        val retList = ArrayList<Map<String, String>>()
        for (category in categoryList) {
            val m = linkedMapOf(
                "key" to category.rawValue
            )
            retList.add(m)
        }

        return SimpleAdapter(
            context,
            retList,
            android.R.layout.simple_list_item_1,
            arrayOf("key"),
            intArrayOf(android.R.id.text1)
        )
    }
}
