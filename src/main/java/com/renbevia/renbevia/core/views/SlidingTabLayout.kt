/*
 * Builds one TextView tab per adapter page inside a horizontal strip and switches the pager when a
 * tab is tapped. As the pager reports page changes, the tab of the selected page is shown in bold.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** A row of tabs, one per page title of a ViewPager; tapping a tab shows its page. */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    HorizontalScrollView(context, attrs) {

    /**
     * Only tabs built by a later setViewPager call use this value, and with it each tab takes an
     * equal share of the width.
     */
    var distributeEvenly = false

    private val strip = LinearLayout(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)) }

    init {
        // Lets the strip stretch to the full width, so evenly distributed tabs fill the row.
        isFillViewport = true
    }

    fun setViewPager(viewPager: ViewPager?) {
        // Old tabs are removed first, so a null pager or a pager without an adapter leaves the
        // strip empty.
        strip.removeAllViews()
        val adapter = viewPager?.adapter ?: return
        for (position in 0 until adapter.count) {
            val tab = TextView(context).apply {
                text = adapter.getPageTitle(position)
                gravity = Gravity.CENTER
                // These padding values are raw pixels, not dp.
                setPadding(32, 24, 32, 24)
                setOnClickListener { viewPager.currentItem = position }
            }
            strip.addView(tab, if (distributeEvenly) LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
                else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = select(position)
        })
        // The current page is marked right away, because the listener fires only on later changes.
        select(viewPager.currentItem)
    }

    private fun select(position: Int) {
        // For example, position 2 of four tabs makes the third tab bold and the other three
        // normal.
        for (i in 0 until strip.childCount) {
            (strip.getChildAt(i) as TextView).setTypeface(null, if (i == position) Typeface.BOLD else Typeface.NORMAL)
        }
    }
}
