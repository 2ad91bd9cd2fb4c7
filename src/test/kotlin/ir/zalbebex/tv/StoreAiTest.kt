package ir.zalbebex.tv

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.zalbebex.tv.Stub.view
import ir.zalbebex.tv.ui.ai.AiActivity
import ir.zalbebex.tv.ui.player.PlayerActivity
import ir.zalbebex.tv.ui.store.StoreActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** Jobs 14 and 15: the store and the AI productions, against the stub server. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StoreAiTest {

    @Before fun reset() = Stub.resetSingletons()

    private fun <T : Activity> open(cls: Class<T>) = Robolectric.buildActivity(cls).setup().get()
    private fun Activity.text(id: Int) = view<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = view<View>(id).visibility == View.VISIBLE
    private fun RecyclerView.card(i: Int) = getChildAt(i).findViewById<View>(R.id.cardBox)
    private fun RecyclerView.label(i: Int, id: Int) = getChildAt(i).findViewById<TextView>(id).text.toString()

    @Test fun storeGridOpensThePayPanelWithShopUrlAndGroupedPrice() {
        Stub.up()
        val a = open(StoreActivity::class.java)
        val grid = a.view<RecyclerView>(R.id.stGrid)
        Stub.waitUntil { grid.childCount > 0 }
        assertFalse(a.shown(R.id.stateBox))
        assertEquals(listOf("رشتهٔ طلایی", "نمک کویر", "قطار شب", "باغ انار"), (0 until grid.childCount).map { grid.label(it, R.id.cardTitle) })
        assertEquals("از ۶۵۰۰۰ تومان", grid.label(0, R.id.cardPrice))
        assertTrue(grid.card(0).isFocused)

        grid.card(0).performClick()
        assertTrue(a.shown(R.id.stPay))
        assertEquals("رشتهٔ طلایی", a.text(R.id.payTitle))
        assertEquals("shop.example/store/golden-thread-dvd", a.text(R.id.payUrl))
        assertEquals("۶۵٬۰۰۰ تومان", a.text(R.id.payPrice))
        Stub.waitUntil { a.view<View>(R.id.payClose).isFocused }
        // Back closes the panel first, then leaves the store.
        a.onBackPressed()
        assertFalse(a.shown(R.id.stPay)); assertFalse(a.isFinishing)
        // An item without a price: no price on its card nor in its panel.
        grid.card(3).performClick()
        assertFalse(a.shown(R.id.payPrice))
        a.view<View>(R.id.payClose).performClick()
        assertFalse(a.shown(R.id.stPay))
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test fun storeAndAiShowEmptyAndErrorStatesAndRetry() {
        FakeApi().on("/store/titles", """{"data":[]}""").on("/ai-productions", """{"data":{"rows":[{"key":"d","items":[{"id":"x","slug":""}]}]}}""").use { fake ->
            System.setProperty(Stub.PROP, fake.base)
            val store = open(StoreActivity::class.java)
            Stub.waitUntil { store.text(R.id.stateTitle) == store.getString(R.string.store_empty) }
            assertFalse(store.shown(R.id.stateRetry))
            // A row whose items all lack a slug is dropped, which leaves nothing.
            val ai = open(AiActivity::class.java)
            Stub.waitUntil { ai.text(R.id.stateTitle) == ai.getString(R.string.ai_empty) }

            fake.on("/store/titles", """{"error":{"code":"STORE_DOWN"}}""", 503)
            fake.on("/ai-productions", """{"error":{"code":"AI_DOWN"}}""", 503)
            val s2 = open(StoreActivity::class.java)
            val a2 = open(AiActivity::class.java)
            Stub.waitUntil { s2.shown(R.id.stateRetry) && a2.shown(R.id.stateRetry) }
            assertEquals(s2.getString(R.string.offline_title), s2.text(R.id.stateTitle))
            assertEquals(s2.getString(R.string.error_detail, "STORE_DOWN"), s2.text(R.id.stateBody))
            assertEquals(a2.getString(R.string.error_detail, "AI_DOWN"), a2.text(R.id.stateBody))

            fake.on("/store/titles", """{"data":[{"id":"1","slug":"box","name":"جعبه","posterUrl":"p.png","qualities":[{"amountToman":1250000}],"fromPriceToman":1250000}]}""")
            s2.view<View>(R.id.stateRetry).performClick()
            val grid = s2.view<RecyclerView>(R.id.stGrid)
            Stub.waitUntil { grid.childCount == 1 }
            assertFalse(s2.shown(R.id.stateBox))
            grid.card(0).performClick()
            assertEquals("۱٬۲۵۰٬۰۰۰ تومان", s2.text(R.id.payPrice))
        }
    }

    @Test fun aiRowsPlayTvItemsInThePlayerAndShowThePhonePanelForOthers() {
        Stub.up()
        val a = open(AiActivity::class.java)
        val rows = a.view<RecyclerView>(R.id.aiRows)
        Stub.waitUntil { rows.childCount > 0 && rows.hasFocus() }
        // Items without a slug are skipped, and the drafts row left empty is dropped.
        assertEquals(1, rows.adapter!!.itemCount)
        assertEquals("کوتاه‌های هوش مصنوعی", rows.getChildAt(0).findViewById<TextView>(R.id.rowTitle).text)
        val strip = rows.getChildAt(0).findViewById<RecyclerView>(R.id.rowList)
        assertEquals(listOf("شهر باران", "پرنده‌های کاغذی"), (0 until strip.childCount).map { strip.label(it, R.id.cardTitle) })
        assertTrue(strip.card(0).isFocused)
        assertEquals(listOf(View.GONE, View.VISIBLE), (0..1).map { strip.getChildAt(it).findViewById<View>(R.id.cardPhoneOnly).visibility })

        strip.card(0).performClick()
        val play = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, play.component!!.className)
        assertEquals(System.getProperty(Stub.PROP) + "/media/o35ye4scmejvqtia4d5rgn5s7.wav", play.getStringExtra("directUrl"))
        assertEquals("شهر باران", play.getStringExtra("title"))

        strip.card(1).performClick()
        assertEquals(null, shadowOf(a).nextStartedActivity)
        assertTrue(a.shown(R.id.aiPhone))
        assertEquals("پرنده‌های کاغذی", a.text(R.id.aiPhoneTitle))
        assertEquals("streaming.example/ai-productions/ai-paper-birds", a.text(R.id.aiPhoneUrl))
        // Back closes the phone panel first, then leaves.
        a.onBackPressed()
        assertFalse(a.shown(R.id.aiPhone)); assertFalse(a.isFinishing)
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }
}
