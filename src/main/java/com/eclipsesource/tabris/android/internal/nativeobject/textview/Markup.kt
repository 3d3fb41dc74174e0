/*
 * Converts a markup string into styled text. The string is parsed as XML with Jsoup and walked
 * depth-first, so each node builds its own spannable from its children's output. Each supported
 * element then lays its spans over the whole text of its subtree. Colors and fonts named in
 * attributes are resolved by calling the App object's encode functions in the JavaScript runtime.
 */
package com.eclipsesource.tabris.android.internal.nativeobject.textview

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
import android.text.SpannedString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.text.style.UnderlineSpan

import com.eclipsesource.tabris.android.Font
import com.eclipsesource.tabris.android.Scope
import com.eclipsesource.tabris.android.internal.ktx.call
import com.eclipsesource.tabris.android.internal.ktx.toColorInt
import com.eclipsesource.tabris.android.internal.nativeobject.app.App
import com.eclipsesource.tabris.android.internal.toolkit.util.TextUtil
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object

import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode
import org.jsoup.parser.Parser

/**
 * Elements with these names become spans, while other non-empty elements are written back as
 * literal tag text around their content.
 */
private val supportedTags = listOf(
  "span",
  "a",
  "del",
  "ins",
  "b", "i",
  "strong", "em",
  "big", "small"
)

internal fun String.processMarkup(scope: Scope): SpannedString {
  // The XML parser adds no html or body wrappers, so the root's children are exactly the top-level
  // nodes of the input.
  val node = Jsoup.parse(this, "", Parser.xmlParser())
  val spanned = generateSpannableString(scope, node, SpannableStringBuilder())
  return SpannedString.valueOf(spanned)
}

/**
 * Each child gets a fresh builder, so spans set over 0..length in it cover only that child's text;
 * appending copies them, shifted, into the parent. For example, "<b>Hi <i>you</i></b>" gives "Hi
 * you" with italic over 3..6 and bold over 0..6.
 */
private fun generateSpannableString(scope: Scope, node: Node, ssb: SpannableStringBuilder): SpannableStringBuilder {
  when (node) {
    is TextNode -> ssb.append(node.text())
    else -> {
      node.childNodes().forEach { child ->
        generateSpannableString(scope, child, SpannableStringBuilder()).let {
          ssb.append(it)
        }
      }

      // An element with no text gets no spans: an empty br becomes a newline, and any other empty
      // tag produces nothing.
      if (ssb.isNotEmpty() && node is Element) {
        applySpans(scope, node, ssb)
      } else if (node.nodeName() == "br") ssb.insert(0, "\n")
    }
  }
  return ssb
}

private fun applySpans(scope: Scope, element: Element, ssb: SpannableStringBuilder) {
  element.tagName().let { tag ->
    when {
      tag == "#root" -> return
      // The literal tags are inserted around content that is already spanned, and exclusive spans
      // do not stretch over the inserted text.
      tag !in supportedTags -> ssb.insert(0, "<$tag>").append("</$tag>")
      else -> getSpanListFromTag(scope, element).forEach { span ->
        ssb.setSpan(span, 0, ssb.length, SPAN_EXCLUSIVE_EXCLUSIVE)
      }
    }
  }
}

private fun getSpanListFromTag(scope: Scope, element: Element): List<Any> {
  val spans = mutableListOf<Any>()
  // The tag-based span comes first, then the attribute spans, so a "span" element carries only
  // attribute spans.
  when (element.tag().name) {
    "b", "strong" -> spans.add(StyleSpan(Typeface.BOLD))
    "i", "em" -> spans.add(StyleSpan(Typeface.ITALIC))
    "small" -> spans.add(RelativeSizeSpan(0.8f))
    "big" -> spans.add(RelativeSizeSpan(1.25f))
    "ins" -> spans.add(UnderlineSpan())
    "del" -> spans.add(StrikethroughSpan())
    "a" -> spans.add(URLSpan(element.attr("href")))
  }
  spans.addAll(getStyleAttributeSpans(scope, element))
  return spans
}

private fun getStyleAttributeSpans(scope: Scope, element: Element): List<Any> {
  val spans = mutableListOf<Any>()
  spans.addIfNotNull(getSpanForTextColor(scope, element.attr("textColor")))
  spans.addAllIfNotNull(getSpansForFont(scope, element.attr("font")))
  return spans
}

private fun getSpanForTextColor(scope: Scope, value: String?): ForegroundColorSpan? {
  return if (!value.isNullOrEmpty()) {
    // The first App in the registry supplies encodeColor. If there is no App, or the call does not
    // return an array, no color span is made.
    val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
    val color = app?.encodeColor?.call(scope, value) as? V8Array
    color?.let {
      ForegroundColorSpan(it.toColorInt())
    }
  } else null
}

private fun getSpansForFont(scope: Scope, value: String?): List<Any>? {
  return if (!value.isNullOrEmpty()) {
    val app = scope.objectRegistry.registryByNativeObject.keys.filterIsInstance<App>().firstOrNull()
    // As with colors, a missing App or a non-object result means no font spans at all.
    val fontObject = app?.encodeFont?.call(scope, value) as? V8Object
    fontObject?.let {
      val font = Font.fromV8Object(it)
      mutableListOf<Any>().apply {
        add(getCustomTypefaceSpan(scope, font))
        addIfNotNull(getAbsoluteSizeSpan(font))
      }
    }
  } else null
}

private fun <E> MutableList<E>.addIfNotNull(element: E?) {
  if (element != null) {
    add(element)
  }
}

private fun <E> MutableList<E>.addAllIfNotNull(elements: List<E>?) {
  elements?.let {
    addAll(it)
  }
}

private fun getCustomTypefaceSpan(scope: Scope, font: Font) =
  TextUtil.getTypefaceFromFont(scope, font).let {
    CustomTypefaceSpan(it)
  }

/**
 * The size is given in dp, since the second argument is true, and no size span is made when the
 * font has no size.
 */
private fun getAbsoluteSizeSpan(font: Font) =
  font.size?.let { AbsoluteSizeSpan(it, true) }
