package app.meldarix

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Opens the bundled map page in headless Chromium with a sample state and reads back its DOM. */
class MapPageTest {
    @Test
    fun pageShowsOnePinPerHotelAndMarksCurrentAndSelected() {
        val base = System.getProperty("basedir") ?: "."
        val page = File(base, "src/main/assets/map/index.html").readText()
        // Stand-in for the Android bridge: it records the calls and renders the state on onReady,
        // as NearbyWebMap does.
        val state = """{"dark":false,"colors":{"primaryFill":"rgba(47,111,235,1.000)",
            "cardBorder":"rgba(0,0,0,0.100)","fieldBorder":"rgba(0,0,0,0.200)"},
            "insets":{"top":24,"bottom":16,"left":0,"right":0},"photo":null,"selectedId":"h2","centerId":"h1",
            "pins":[{"id":"h1","lat":55.75,"lng":37.61,"current":true,"kind":"avatar","label":"4.5","color":"rgba(0,160,80,1.000)"},
            {"id":"h2","lat":55.76,"lng":37.63,"current":false,"kind":"score","label":"3.9","color":"rgba(240,160,0,1.000)"},
            {"id":"h3","lat":55.74,"lng":37.60,"current":false,"kind":"dot","label":"—","color":"rgba(120,120,120,1.000)"}]}"""
        val bridge = """<script>window.MeldaRixMap={
            log:function(m){document.documentElement.setAttribute('data-calls',(document.documentElement.getAttribute('data-calls')||'')+m+';')},
            onReady:function(){this.log('ready');var s=$state;setTimeout(function(){window.skMap.render(s)},0)},
            onShown:function(){this.log('shown')},onSelect:function(id){this.log('select:'+id)}};</script>"""
        val dir = Files.createTempDirectory("mappage").toFile()
        try {
            val html = File(dir, "index.html").apply { writeText(page.replaceFirst("<head>", "<head>$bridge")) }
            // Without a display, headless Chromium runs animation frames only when every compositor stage
            // runs before a draw; a cold one now and then still dumps the page early: it gets three tries.
            var dom = ""
            for (attempt in 1..3) {
                val process = ProcessBuilder(
                    "/usr/bin/chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
                    "--no-first-run", "--disable-background-networking", "--disable-component-update",
                    "--disable-sync", "--user-data-dir=" + File(dir, "profile").path,
                    "--run-all-compositor-stages-before-draw", "--virtual-time-budget=3000",
                    "--dump-dom", html.toURI().toString(),
                ).redirectError(ProcessBuilder.Redirect.DISCARD).start()
                dom = process.inputStream.bufferedReader().readText()
                assertTrue("chromium did not finish", process.waitFor(60, TimeUnit.SECONDS))
                if ("shown;" in dom) break
            }

            val pins = Regex("""class="pin ([^"]*)" data-id="([^"]+)"""").findAll(dom)
                .associate { it.groupValues[2] to it.groupValues[1].split(' ') }
            assertEquals(setOf("h1", "h2", "h3"), pins.keys)
            assertEquals(listOf("h1"), pins.filterValues { "current" in it }.keys.toList())
            assertEquals(listOf("h2"), pins.filterValues { "selected" in it }.keys.toList())
            assertTrue(dom, Regex("""data-calls="ready;shown;"""").containsMatchIn(dom))
        } finally {
            dir.deleteRecursively()
        }
    }
}
