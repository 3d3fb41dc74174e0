/*
 * Loads one PNG from every kind of source the scope's imageLoader accepts and checks the Drawables
 * handed to the callbacks. The same redBluePng bytes are placed in the app folder, in the
 * activity's files folder, in a MockWebServer response, in a V8 ArrayBuffer and in a decoded
 * ImageBitmap. A platform drawable and a missing file complete the list. Loads finish
 * asynchronously, so the test polls the looper until all eight callbacks have fired, then checks
 * sizes and looks for the console warning about the missing file.
 */
package com.eclipsesource.tabris.android.internal.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.eclipsesource.tabris.android.TestApp
import com.eclipsesource.tabris.android.idle
import com.eclipsesource.tabris.android.internal.ktx.toV8ArrayBuffer
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.ImageBitmap
import com.eclipsesource.tabris.android.internal.nativeobject.imagebitmap.redBluePng
import android.graphics.BitmapFactory
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {

  @Test
  fun loadsImagesOfEverySourceAndWarnsAboutUnloadableOnes() {
    val activity = TestApp.start("")
    val scope = activity.scope
    val png = redBluePng()
    // A relative name such as "app.png" resolves against scope.baseUri, which is the folder
    // TestApp wrote, so the file must be placed there.
    File(scope.baseUri.path!!, "app.png").writeBytes(png)
    val file = File(activity.filesDir, "file.png").apply { writeBytes(png) }
    val bitmap = ImageBitmap(scope).apply { this.bitmap = BitmapFactory.decodeByteArray(png, 0, png.size) }
    MockWebServer().use { server ->
      server.enqueue(MockResponse().setBody(Buffer().write(png)))
      val images = listOf(
        UriImage("app.png"), UriImage(file.absolutePath), UriImage(server.url("/web.png").toString()),
        ArrayBufferImage(png.toV8ArrayBuffer(scope)), ImageBitmapImage(bitmap, 8f, 4f),
        UriImage("android-drawable://notify_panel_notification_icon_bg"), UriImage("missing.png")
      )
      // Results are keyed by position in images, with 7 for the ImageView load. A null result
      // still adds its key, which is how the missing file counts as delivered.
      val results = mutableMapOf<Int, Drawable?>()
      images.forEachIndexed { i, image -> scope.imageLoader.load(image) { results[i] = it } }
      val view = ImageView(activity)
      scope.imageLoader.load(UriImage("app.png", 4f, 2f), view) { results[7] = it }
      // Each round sleeps 10 ms and then runs 10 ms of looper time, giving network and decoder
      // threads time to post back. Waiting stops once all eight keys exist, after at most 300
      // rounds.
      repeat(300) { if (results.size < 8) { Thread.sleep(10); idle(10) } }
      // Every index must have arrived, including 6 with null. The four sources at 0 to 3 are built
      // from the raw PNG bytes and must all report 4 by 2.
      assertEquals((0..7).toList(), results.keys.sorted())
      (0..3).forEach { assertEquals("$it", 4 to 2, results[it]!!.intrinsicWidth to results[it]!!.intrinsicHeight) }
      // The ImageBitmapImage reports the 8 by 4 passed to its constructor rather than the decoded
      // bitmap's size.
      assertEquals(8 to 4, results[4]!!.intrinsicWidth to results[4]!!.intrinsicHeight)
      assertNotNull(results[5])
      // The missing file still calls back, but with null. Its warning is checked at the end of the
      // test.
      assertEquals(null, results[6])
      assertNotNull(view.drawable)
    }
    assertTrue(ShadowLog.getLogsForTag("console").any { it.msg.contains("missing.png' could not be loaded") })
  }

}
