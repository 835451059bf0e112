/*
 * Feeds markup strings to TextFlower.matcher and checks the child nodes it builds, in order. Plain
 * runs become Text nodes, bracketed links become XHyperlinks, angle-bracket entries become icon
 * glyphs in a colour, and backtick spans become styled Text. The other tests check that a
 * backslash keeps markup as literal text, and how a link label is taken around commas.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import com.quameria.fx.icon.TimiFXIcon;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextFlowerTest extends FxTest {

    /**
     * Fails the test unless the node is a Text, and returns its string.
     */
    private static String text(Node node) {
        return assertInstanceOf(Text.class, node).getText();
    }

    @Test
    void matcherBuildsLinksIconsAndSpans() throws Exception {
        // The matcher runs through fx because it builds nodes; only the resulting child list is
        // checked afterwards.
        List<Node> nodes = fx(() -> new TextFlower().matcher("see [Docs, https://a.b/c] and <red, FILE> `u blue, note` [https://x.y]").getChildren());
        // The nine nodes: "see ", the Docs link, " and ", the red FILE icon, " ", the note span, "
        // ", the bare link, and a trailing empty Text.
        assertEquals(9, nodes.size());
        assertEquals("see ", text(nodes.get(0)));
        XHyperlink docs = assertInstanceOf(XHyperlink.class, nodes.get(1));
        assertEquals("Docs", docs.getText());
        assertEquals(" and ", text(nodes.get(2)));
        // The angle-bracket entry becomes a Text holding the icon's glyph, filled with the named
        // colour.
        Text icon = assertInstanceOf(Text.class, nodes.get(3));
        assertEquals(String.valueOf(TimiFXIcon.toChar("FILE")), icon.getText());
        assertEquals(Color.RED, icon.getFill());
        assertEquals(" ", text(nodes.get(4)));
        // A span starting with "u" and a colour is underlined and filled with that colour, showing
        // the text after the comma.
        Text span = assertInstanceOf(Text.class, nodes.get(5));
        assertEquals("note", span.getText());
        assertTrue(span.isUnderline());
        assertEquals(Color.BLUE, span.getFill());
        assertEquals(" ", text(nodes.get(6)));
        // A link without a comma shows its address.
        assertEquals("https://x.y", assertInstanceOf(XHyperlink.class, nodes.get(7)).getText());
        // Markup at the very end still leaves an empty Text node after it.
        assertEquals("", text(nodes.get(8)));
    }

    @Test
    void escapedMarkupStaysText() throws Exception {
        List<Node> plain = fx(() -> new TextFlower().matcher("a \\[b] c").getChildren());
        // The backslash keeps the brackets from forming a link, so the whole string, backslash
        // included, stays one Text.
        assertEquals(1, plain.size());
        assertEquals("a \\[b] c", text(plain.getFirst()));
        // An escape after other markup is still found where the text was rewritten.
        List<Node> mixed = fx(() -> new TextFlower().matcher("[Docs, https://a.b] and \\[b] \\<FILE>").getChildren());
        assertInstanceOf(XHyperlink.class, mixed.get(0));
        assertEquals(2, mixed.size());
        // Both escaped parts stay inside the single Text after the link, with their backslashes.
        assertEquals(" and \\[b] \\<FILE>", text(mixed.get(1)));
    }

    @Test
    void linkWithOnlyAnEscapedOrALeadingComma() throws Exception {
        List<Node> nodes = fx(() -> new TextFlower().matcher("[a\\,b] [,https://a.b]").getChildren());
        // An escaped comma does not split label from address, so the whole content, backslash
        // kept, is the label; nodes.get(1) is the " " between the links.
        assertEquals("a\\,b", assertInstanceOf(XHyperlink.class, nodes.get(0)).getText());
        // A leading comma leaves an empty label.
        assertEquals("", assertInstanceOf(XHyperlink.class, nodes.get(2)).getText());
    }
}
