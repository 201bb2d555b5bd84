/*
 * Shows an empty-state panel whose subheading is looked up by id on every access.
 */
package com.renbevia.renbevia.core.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.renbevia.renbevia.R

/** An empty-state panel; its heading and subheading are child TextViews given in the layout. */
class BlankStateView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Null when the layout has no child with this id.
     */
    val blankstateSubheading: TextView? get() = findViewById(R.id.blankstate_subheading)
}
