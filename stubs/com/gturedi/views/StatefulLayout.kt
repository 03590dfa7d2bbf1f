// Small working replacement for com.gturedi:stateful-layout (not served): a layout that holds its
// screen's content and shows either that content, a progress bar, or an offline message with a
// retry button.
package com.gturedi.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

class StatefulLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val message = TextView(context)
    private val retry = Button(context).apply { text = "Retry" }
    private var content = listOf<View>()

    init {
        orientation = VERTICAL
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        content = (0 until childCount).map { getChildAt(it) }
        listOf(progress, message, retry).forEach { addView(it, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)) }
        showContent()
    }

    private fun show(visible: List<View>) {
        (content + progress + message + retry).forEach { it.visibility = if (it in visible) VISIBLE else GONE }
    }

    fun showContent() = show(content)

    fun showLoading() = show(listOf(progress))

    fun showOffline(text: String, clickListener: OnClickListener) {
        message.text = text
        retry.setOnClickListener(clickListener)
        show(listOf(message, retry))
    }
}
