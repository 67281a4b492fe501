/*
 * Inflates the generated CloseAlertBinding from the application context. It checks that the
 * binding's fields are the views found through R ids, and that AppResourceIds holds the same
 * values as R for the layout and one id. A mismatch would mean the binding or AppResourceIds point
 * at ids other than those in the built resources.
 */
package com.lanretix.cs.app001

import android.view.LayoutInflater
import com.lanretix.cs.app001.databinding.CloseAlertBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcePipelineTest {

    @Test
    fun committedBindingInflatesItsLayoutAtThePinnedIds() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        val binding = CloseAlertBinding.inflate(inflater)

        assertNotNull(binding.root.findViewById(R.id.positive_button))
        assertEquals(binding.title, binding.root.findViewById(R.id.title))
        assertEquals(AppResourceIds.layout.close_alert, R.layout.close_alert)
        assertEquals(AppResourceIds.id.negative_button, binding.negativeButton.id)
    }
}
