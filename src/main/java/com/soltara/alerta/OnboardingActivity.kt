/*
 * Runs the first-run setup screen, which collects the baby's name, sex, birth date, accent color
 * and acceptance of the terms, then saves them through FeedStore.finishOnboarding and moves on to
 * MainActivity. When FeedStore reports that onboarding is already done, onCreate skips building
 * the screen and goes straight to MainActivity. The birth and accent fields are changed by the
 * date dialog and the color buttons. They are read only when the start button passes validation.
 */
package com.soltara.alerta

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import java.util.Calendar

class OnboardingActivity : AppCompatActivity() {
    /**
     * The placeholder stays and is saved as is if no date is picked. Otherwise it holds the picked
     * date as dd/MM/yyyy.
     */
    private var birth="Não informada"
    /**
     * Holds the default accent until a color swatch is tapped. The chosen value is passed to
     * finishOnboarding.
     */
    private var accent = Color.rgb(79,125,232)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The return is needed so no layout is built. openApp has already called finish on this
        // activity.
        if(FeedStore.onboardingDone(this)){openApp();return}
        val root = LinearLayout(this).apply { orientation=LinearLayout.VERTICAL; gravity=Gravity.CENTER_HORIZONTAL; setPadding(48,54,48,40); setBackgroundColor(Color.rgb(249,249,253)) }

        root.addView(TextView(this).apply{ text = "🍼"; textSize = 68f; gravity = Gravity.CENTER })
        root.addView(TextView(this).apply{ text = "Bem-vindo ao\nSoltara Alerta"; textSize=30f; gravity=Gravity.CENTER; setTextColor(Color.rgb(35,35,50)) })
        root.addView(TextView(this).apply{ text = "Organize a alimentação e a rotina do seu bebê com tranquilidade."; textSize=15f; gravity=Gravity.CENTER; setTextColor(Color.GRAY); setPadding(0,12,0,28) })

        val name = EditText(this).apply { hint="Nome do bebê"; setTextColor(Color.rgb(35,35,50)); setHintTextColor(Color.rgb(105,105,120)); backgroundTintList=ColorStateList.valueOf(Color.rgb(91,108,232)) }
        root.addView(name, params())
        val sex = Spinner(this).apply {
            // Both overrides force dark text on a white background in the closed spinner and its
            // dropdown. selectedItem later yields the displayed string itself.
            adapter=object:ArrayAdapter<String>(this@OnboardingActivity,android.R.layout.simple_spinner_dropdown_item,arrayOf("Menina","Menino","Prefiro não informar")){
                override fun getDropDownView(position:Int,convertView: View?,parent: ViewGroup):View{val v=super.getDropDownView(position,convertView,parent) as TextView;v.setTextColor(Color.rgb(35,35,50));v.setBackgroundColor(Color.WHITE);v.setPadding(24,20,24,20);return v}
                override fun getView(position:Int,convertView: View?,parent: ViewGroup):View{val v=super.getView(position,convertView,parent) as TextView;v.setTextColor(Color.rgb(35,35,50));v.setBackgroundColor(Color.WHITE);return v}
            }
            backgroundTintList=ColorStateList.valueOf(Color.rgb(91,108,232))
        }
        root.addView(sex, params())
        // The dialog opens on today's date. DatePicker months are zero-based, so m+1 is used: day
        // 5 with month index 2 gives "05/03/" followed by the four-digit year. Inside the
        // callback, text is the button's own label, so the button shows the chosen date.
        root.addView(Button(this).apply{ text="DATA DE NASCIMENTO"; setTextColor(Color.rgb(35,35,50)); backgroundTintList=ColorStateList.valueOf(Color.WHITE); setOnClickListener{ val c=Calendar.getInstance(); DatePickerDialog(this@OnboardingActivity,{_,y,m,d->birth="%02d/%02d/%04d".format(d,m+1,y);text="NASCIMENTO: $birth"},c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show() } }, params())

        root.addView(TextView(this).apply{text="Escolha uma cor";textSize=15f;setPadding(0,18,0,4)})
        val colors=LinearLayout(this).apply{gravity=Gravity.CENTER}
        // Each swatch is a 48x48 pixel button tinted with its hex color. Tapping it only updates
        // accent.
        listOf("#4F7DE8","#ED6F9E","#7C63D9","#3BAF8D","#F08A5D").forEach{c->colors.addView(Button(this).apply{text="";minimumWidth=0;minWidth=0;backgroundTintList=ColorStateList.valueOf(Color.parseColor(c));setOnClickListener{accent=Color.parseColor(c)}},LinearLayout.LayoutParams(48,48).apply{setMargins(5,4,5,4)})}
        root.addView(colors)
        val accepted=CheckBox(this).apply{text="Li e aceito os Termos de Uso e a Política de Privacidade";setTextColor(Color.rgb(35,35,50));buttonTintList=ColorStateList.valueOf(Color.rgb(91,108,232));setPadding(0,18,0,8)}
        root.addView(accepted)
        // Checks run in order: a name that is empty or only whitespace is rejected before the
        // terms checkbox is checked. When both pass, the untrimmed name, the birth string
        // (possibly the placeholder), the selected sex label and the current accent are saved.
        root.addView(Button(this).apply{text="COMEÇAR";textSize=17f;backgroundTintList=ColorStateList.valueOf(accent);setOnClickListener{when{name.text.isBlank()->toast("Informe o nome do bebê");!accepted.isChecked->toast("Aceite os termos para continuar");else->{FeedStore.finishOnboarding(this@OnboardingActivity,name.text.toString(),birth,sex.selectedItem.toString(),accent);openApp()}}}}, params())
        // The legal screen opens on top without finishing this one, so the entered values are
        // still there after returning.
        root.addView(Button(this).apply{text="LER TERMOS E PRIVACIDADE";setTextColor(Color.rgb(35,35,50));backgroundTintList=ColorStateList.valueOf(Color.WHITE);setOnClickListener{startActivity(Intent(this@OnboardingActivity,LegalActivity::class.java))}}, params())
        setContentView(ScrollView(this).apply{addView(root)})
    }
    /**
     * Finishing here removes onboarding from the back stack, so pressing back in MainActivity does
     * not return to setup.
     */
    private fun openApp(){startActivity(Intent(this,MainActivity::class.java));finish()}
    /**
     * Each call builds a fresh full-width LayoutParams with a 10-pixel bottom gap below the view.
     */
    private fun params()=LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT).apply{bottomMargin=10}
    /**
     * Uses the long duration so validation messages stay visible longer.
     */
    private fun toast(t:String)=Toast.makeText(this,t,Toast.LENGTH_LONG).show()
}
