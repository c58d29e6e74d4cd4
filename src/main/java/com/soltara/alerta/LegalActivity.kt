/*
 * Builds a single scrollable screen in code, with no XML layout, that shows the fixed privacy
 * policy and terms of use text. The title is tinted with the color from FeedStore.themeColor, and
 * one button closes the screen.
 */
package com.soltara.alerta

import android.graphics.Color
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

class LegalActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The padding values are raw pixels, not dp, so spacing changes with screen density.
        val root=LinearLayout(this).apply{orientation=LinearLayout.VERTICAL;setPadding(38,34,38,40);setBackgroundColor(Color.rgb(249,249,253))}
        // The color is read each time onCreate runs, so the title picks up whatever
        // FeedStore.themeColor returns when the screen opens.
        root.addView(TextView(this).apply{text="Privacidade e Termos";textSize=27f;setTextColor(FeedStore.themeColor(context))})
        // trimIndent drops the blank first and last lines of the raw string, so the text starts
        // directly with the first heading.
        root.addView(TextView(this).apply{text="""
POLÍTICA DE PRIVACIDADE

O Soltara Alerta V7 armazena no aparelho os dados da rotina do bebê. Para criar a conta e validar o plano PRO, o servidor recebe nome, e-mail, credencial protegida, situação e validade da assinatura. Os dados não são vendidos. O Mercado Pago processa os dados de pagamento conforme a política própria dele.

Os dados incluem nome, data de nascimento, alimentação, sono, fraldas, medicamentos, preferências e horários. A exclusão dos dados pode ser feita apagando os registros ou os dados do aplicativo nas configurações do Android.

TERMOS DE USO

O aplicativo é uma ferramenta de organização e lembrete. Ele não oferece diagnóstico, tratamento ou recomendação médica e não substitui pediatra ou outro profissional de saúde. Horários, quantidades, medicamentos e cuidados devem seguir orientação profissional.

O responsável deve verificar se alarmes e notificações estão autorizados e não deve depender exclusivamente do aplicativo em situações de saúde ou emergência.

RECURSOS PRO

Os recursos identificados com cadeado fazem parte do Soltara Alerta PRO. Os pagamentos são processados em ambiente seguro do Mercado Pago, por Pix ou cartão. O aplicativo não recebe nem armazena os dados completos do cartão.

Os planos são pré-pagos por 1 ou 12 meses e não possuem renovação automática nesta edição. O acesso permanece até a data indicada em Minha conta e pode ser renovado pelo responsável.

Contato de privacidade: privacidade@contato.example
""".trimIndent();textSize=15f;setTextColor(Color.rgb(35,35,50));setLineSpacing(4f,1f)})
        // finish returns to whichever activity launched this screen, for example the onboarding
        // screen, which stays alive underneath.
        root.addView(Button(this).apply{text="VOLTAR";setTextColor(Color.rgb(35,35,50));setOnClickListener{finish()}})
        // A ScrollView accepts only one direct child, so every view is collected in root first and
        // the long text can scroll.
        setContentView(ScrollView(this).apply{addView(root)})
    }
}
