/*
 * Draws one Dot for each page of the given ViewPager2 and recolours the dots on every page change,
 * with the selected one in colorAccent and the rest light grey.
 */
package com.calravo.voicecameratranslator.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import com.calravo.voicecameratranslator.R

/** One Dot per page of a ViewPager2, the current page's in the accent colour. */
class DotsIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    fun setViewPager(viewPager: ViewPager2) {
        // Earlier dots are cleared so a second call rebuilds them; a pager without an adapter gets
        // no dots.
        removeAllViews()
        repeat(viewPager.adapter?.itemCount ?: 0) {
            addView(Dot(context), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                // These margins are raw pixels, not dp.
                setMargins(8, 0, 8, 0)
            })
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // Colours the dots at once for the page already showing, without waiting for a page
        // change.
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        for (i in 0 until childCount) {
            // Every child is cast to Dot, so no other kind of view may be added to this layout.
            val dot = getChildAt(i) as Dot
            dot.color = if (i == position) ContextCompat.getColor(context, R.color.colorAccent) else Color.LTGRAY
            dot.invalidate()
        }
    }
}
