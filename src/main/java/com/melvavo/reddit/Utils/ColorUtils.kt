/*
 * Holds a fixed palette of 14 color resource ids and picks one of them uniformly at random.
 */
package com.melvavo.reddit.Utils

import com.melvavo.reddit.R
import java.util.ArrayList
import java.util.Random

class ColorUtils {

    val randomColor: Int
        get() {
            // Each read rebuilds the list and creates a new Random.
            val colors = colors
            val rand = Random()
            val index = rand.nextInt(colors.size)
            // The result is an R.color resource id, which callers must resolve to an actual color
            // value.
            return colors[index]
        }

    val colors: List<Int>
        get() {
            val colors = ArrayList<Int>()
            colors.add(R.color.belize_hole)
            colors.add(R.color.wisteria)

            colors.add(R.color.carrot)
            colors.add(R.color.alizarin)
            colors.add(R.color.concrete)

            colors.add(R.color.orange)
            colors.add(R.color.pumpkin)
            colors.add(R.color.pomegranate)


            colors.add(R.color.asbestos)
            colors.add(R.color.turquoise)
            colors.add(R.color.peter_river)
            colors.add(R.color.amethyst)
            colors.add(R.color.green_sea)
            colors.add(R.color.nephritis)
            return colors
        }
}
