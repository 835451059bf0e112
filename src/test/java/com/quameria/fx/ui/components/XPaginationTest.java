/*
 * Runs XPagination without a stage, on the FX thread. The tests check the page count, arrow and
 * page buttons moving the zero-based index, and which page numbers and ellipses are visible for a
 * given count and index. The first child is the previous arrow and the last is the next arrow. The
 * ToggleButtons between them carry one-based page numbers, and labeled nodes between them show the
 * ".." ellipses; the helpers at the end read that layout.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.ToggleButton;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class XPaginationTest extends FxTest {

    @Test
    void chunkFromLengthAndSize() throws Exception {
        fxRun(() -> {
            XPagination p = new XPagination();
            p.setSize(10);
            p.setLength(45);
            // 45 items at 10 per page need 5 pages (4 full and one of 5); a length of 0 gives 0
            // pages.
            assertEquals(5, p.getChunk());
            p.setLength(0);
            assertEquals(0, p.getChunk());
            // A size of 0 and a negative length are rejected with IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> p.setSize(0));
            assertThrows(IllegalArgumentException.class, () -> p.setLength(-1));
        });
    }

    @Test
    void arrowsAndPageButtonsMoveTheIndex() throws Exception {
        fxRun(() -> {
            XPagination p = new XPagination();
            Button prev = (Button) p.getChildren().getFirst();
            Button next = (Button) p.getChildren().getLast();
            // No pages yet: both arrows off.
            assertTrue(prev.isDisable() && next.isDisable());

            p.setSize(10);
            // 30 items at 10 per page give 3 pages; index 0 leaves only the next arrow enabled.
            p.setLength(30);
            assertTrue(prev.isDisable());
            assertFalse(next.isDisable());
            p.next();
            assertEquals(1, p.getIndex());
            // The index is zero-based, while the selected button shows the one-based page number.
            assertEquals("2", selected(p));
            p.next();
            assertEquals(2, p.getIndex());
            // At index 2, the last page, the next arrow is disabled.
            assertTrue(next.isDisable());
            assertFalse(prev.isDisable());
            p.prev();
            assertEquals(1, p.getIndex());
            p.prev();
            assertEquals(0, p.getIndex());
            assertTrue(prev.isDisable());

            // A page button selects its page.
            pageButton(p, "3").fire();
            // Firing the button labelled "3" sets index 2.
            assertEquals(2, p.getIndex());
            assertEquals("3", selected(p));
        });
    }

    @Test
    void pageButtonsAndEllipsesShown() throws Exception {
        fxRun(() -> {
            XPagination p = new XPagination();
            p.setSize(10);
            p.setLength(50);
            // Up to 7 pages are all shown; at 8 pages the view becomes the first six, an ellipsis
            // and the last page.
            assertEquals("< 1 2 3 4 5 >", shown(p));
            p.setLength(70);
            assertEquals("< 1 2 3 4 5 6 7 >", shown(p));
            p.setLength(80);
            assertEquals("< 1 2 3 4 5 6 .. 8 >", shown(p));

            p.setLength(200);
            assertEquals("< 1 2 3 4 5 6 .. 20 >", shown(p));
            p.setIndex(3);
            // Index 3 (page 4) still lies in the leading run, so the view is unchanged.
            assertEquals("< 1 2 3 4 5 6 .. 20 >", shown(p));
            p.setIndex(10);
            // Index 10 (page 11) is centred with two pages on each side, 9 to 13, between the
            // first and last pages.
            assertEquals("< 1 .. 9 10 11 12 13 .. 20 >", shown(p));
            assertEquals("11", selected(p));
            p.setIndex(15);
            // Index 15 (page 16) still has a gap before 20, so both ellipses stay.
            assertEquals("< 1 .. 14 15 16 17 18 .. 20 >", shown(p));
            p.setIndex(16);
            // From index 16 (page 17) the window meets the end: the trailing ellipsis goes and
            // pages 15 to 20 show.
            assertEquals("< 1 .. 15 16 17 18 19 20 >", shown(p));
            assertEquals("17", selected(p));
            p.setIndex(19);
            assertEquals("< 1 .. 15 16 17 18 19 20 >", shown(p));
            assertEquals("20", selected(p));
        });
    }

    /** The visible children in order: arrows as &lt; and &gt;, page numbers and ellipses. */
    private static String shown(XPagination p) {
        List<Node> children = p.getChildren();
        // Hidden children are skipped; the arrows are told apart by identity with the first and
        // last child, since they carry no page text.
        return children.stream().filter(Node::isVisible).map(n -> {
            if (n == children.getFirst()) {
                return "<";
            } else if (n == children.getLast()) {
                return ">";
            }
            return ((Labeled) n).getText();
        }).collect(Collectors.joining(" "));
    }

    private static String selected(XPagination p) {
        // Fails unless exactly one page button is selected, then returns its text.
        List<String> texts = p.getChildren().stream()
                .filter(n -> n instanceof ToggleButton t && t.isSelected())
                .map(n -> ((ToggleButton) n).getText()).toList();
        assertEquals(1, texts.size(), "one page selected");
        return texts.getFirst();
    }

    private static ToggleButton pageButton(XPagination p, String text) {
        // Only visible page buttons are matched, so a hidden button with the same number is never
        // fired.
        return p.getChildren().stream()
                .filter(n -> n instanceof ToggleButton t && t.isVisible() && t.getText().equals(text))
                .map(ToggleButton.class::cast).findFirst().orElseThrow();
    }
}
