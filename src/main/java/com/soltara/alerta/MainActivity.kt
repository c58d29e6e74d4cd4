package com.soltara.alerta

import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

/**
 * Main screen: the baby's name, the PRO state, the weekly chart, logging of feeds and routine
 * events with the latest entries, the PDF report and the account with the PRO plans.
 */
class MainActivity : AppCompatActivity() {
    private lateinit var billing: ExternalBillingManager
    private lateinit var pro: TextView
    private lateinit var chart: FrameLayout
    private lateinit var history: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        billing = ExternalBillingManager(this, ::showPro) { Toast.makeText(this, it, Toast.LENGTH_LONG).show() }
        val accent = FeedStore.themeColor(this)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(38,34,38,40); setBackgroundColor(Color.rgb(249,249,253)) }
        root.addView(TextView(this).apply { text = FeedStore.babyName(this@MainActivity); textSize = 27f; setTextColor(accent) })
        pro = TextView(this).apply { setTextColor(Color.rgb(35,35,50)) }
        root.addView(pro)
        chart = FrameLayout(this)
        root.addView(chart, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 300))

        // The first two kinds are feeds and take an amount in ml; the others are routine events.
        val kinds = arrayOf("Mamadeira", "Amamentação", "Sono", "Fralda", "Medicamento")
        val ml = EditText(this).apply { hint = "Quantidade (ml)"; inputType = InputType.TYPE_CLASS_NUMBER }
        val type = Spinner(this).apply {
            adapter = ArrayAdapter(this@MainActivity, android.R.layout.simple_spinner_dropdown_item, kinds)
            onItemSelectedListener = SimpleItemSelected { ml.visibility = if (it < 2) View.VISIBLE else View.GONE }
        }
        val detail = EditText(this).apply { hint = "Detalhes" }
        root.addView(type); root.addView(ml); root.addView(detail)
        root.addView(Button(this).apply { text = "REGISTRAR"; setOnClickListener {
            val now = System.currentTimeMillis()
            val kind = type.selectedItem.toString()
            if (type.selectedItemPosition < 2) FeedStore.addFeed(this@MainActivity, FeedRecord(now, kind, ml.text.toString().toIntOrNull() ?: 0, detail.text.toString()))
            else FeedStore.addRoutine(this@MainActivity, RoutineRecord(now, kind, detail.text.toString()))
            ml.text.clear(); detail.text.clear()
            showEntries()
        } })
        history = TextView(this).apply { setTextColor(Color.rgb(35,35,50)); setPadding(0,12,0,12) }
        root.addView(history)

        root.addView(Button(this).apply { text = "GERAR RELATÓRIO PDF"; setOnClickListener { PdfExporter.createAndShare(this@MainActivity) } })
        root.addView(Button(this).apply { text = "Minha conta"; setOnClickListener { billing.showAccount() } })
        listOf("mensal", "anual").forEach { plan ->
            root.addView(Button(this).apply { text = "PRO $plan • ${billing.price(plan)}"; setOnClickListener { billing.purchase(plan) } })
        }
        setContentView(ScrollView(this).apply { addView(root) })
        showPro(FeedStore.isPro(this))
        showEntries()
        billing.refresh()
    }

    private fun showPro(active: Boolean) {
        pro.text = if (active) "PRO ativo" else "Plano gratuito"
    }

    /**
     * Redraws the chart and the latest entries, feeds and routine events together, newest first.
     */
    private fun showEntries() {
        chart.removeAllViews()
        chart.addView(WeeklyChartView(this, FeedStore.last7Days(this), FeedStore.themeColor(this)))
        val entries = FeedStore.feeds(this).map { it.time to "${it.type}${if (it.ml > 0) " • ${it.ml} ml" else ""} ${it.detail}" } +
            FeedStore.routines(this).map { it.time to "${it.type} ${it.detail}" }
        history.text = entries.sortedByDescending { it.first }.take(15).joinToString("\n") { "${FeedStore.format(it.first)}  •  ${it.second.trim()}" }
    }
}
