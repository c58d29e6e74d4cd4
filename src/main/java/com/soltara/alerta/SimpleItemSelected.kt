/*
 * Adapts a lambda to a spinner selection listener. It passes on only the selected position and
 * ignores the case where nothing is selected.
 */
package com.soltara.alerta

import android.view.View
import android.widget.AdapterView

class SimpleItemSelected(val action: (Int) -> Unit) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = action(position)
    override fun onNothingSelected(parent: AdapterView<*>?) = Unit
}
