/*
 * A blank screen with the shared main layout and an empty header title.
 */
package com.lanretix.cs.views.general

import com.lanretix.cs.app001.R
import com.lanretix.cs.common.flux.fragment.BaseFragment

class GeneralFragment : BaseFragment() {
    override fun getLayoutId() = R.layout.fragment_main

    override fun getHeaderTitle() = ""
}
