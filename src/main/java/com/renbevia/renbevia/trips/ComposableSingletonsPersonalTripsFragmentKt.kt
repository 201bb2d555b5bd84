/*
 * Holds ready-made composable lambdas for a button that opens a web page, in themed and unthemed
 * variants.
 */
package com.renbevia.renbevia.trips

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.renbevia.renbevia.R
import com.renbevia.renbevia.core.openWebPage

object `ComposableSingletons$PersonalTripsFragmentKt` {

    /**
     * Typed with a RowScope receiver because Button gives its content lambda that scope, so it can
     * be passed straight to Button's content parameter.
     */
    internal val learnAboutTripPlansLabel: @Composable RowScope.() -> Unit = {
        Text("Learn About Trip Plans")
    }

    /**
     * Opens the product web page. The label comes from learnAboutTripPlansLabel, shown in white on
     * renbevia_blue with 4dp corners.
     */
    internal val learnAboutTripPlansButton: @Composable () -> Unit = {
        Button(
            onClick = { openWebPage("https://www.product-site.example") },
            shape = RoundedCornerShape(4.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = colorResource(R.color.renbevia_blue),
                contentColor = Color.White
            ),
            content = learnAboutTripPlansLabel
        )
    }

    /**
     * Wrapping in MaterialTheme supplies the theme values that Button and Text read for typography
     * and defaults, while the explicit container and content colors still override the theme's.
     */
    internal val themedLearnAboutTripPlansButton: @Composable () -> Unit = {
        MaterialTheme(content = learnAboutTripPlansButton)
    }
}
