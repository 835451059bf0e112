/*
 * Each test shows a TextAreaEditor, or a field that opens one, on a fresh stage and drives it
 * through synthetic key releases and button fires. The tests cover find and replace, the line
 * shortcuts, the line-number column and the field's editor window. The find pane is searched by
 * style class and polled for until its toggle icon exists, since its controls may appear after it
 * is asked for. Its buttons are found by icon glyph or by localized text. The stage of the current
 * test is kept in a field so @AfterEach can hide it.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;

import javafx.event.Event;
import javafx.geometry.NodeOrientation;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.IndexRange;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TextAreaEditorTest extends FxTest {

    /**
     * Set by show on the FX thread and hidden after each test; stays null for a test that never
     * called show.
     */
    private Stage stage;

    @AfterEach
    void close() throws Exception {
        fxRun(() -> {
            // The null check keeps cleanup from throwing when a test failed before showing
            // anything.
            if (stage != null) {
                stage.hide();
            }
        });
    }

    /**
     * Returns its argument so a test can create and show an editor in one expression; the 300 ms
     * wait lets the skin be built before lookups.
     */
    private <T extends Parent> T show(T node) throws Exception {
        fxRun(() -> {
            stage = new Stage();
            stage.setScene(new Scene(new StackPane(node), 700, 400));
            stage.show();
        });
        waitFx(300);
        return node;
    }

    private static void key(Node node, KeyCode code, boolean shift, boolean control) {
        // Sends the shortcut as a KEY_RELEASED event with empty character and text; the two flags
        // are shift and control, while meta and alt stay off.
        Event.fireEvent(node, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, shift, control, false, false));
    }

    /** The find pane, once shown with its keyword field built. */
    private static Node findPane(TextAreaEditor editor) throws Exception {
        // Polls up to 200 times, 50 ms apart (10 s at most), for the find pane's toggle icon; each
        // lookup runs through fx. The pane is returned even if the wait ran out.
        for (int i = 0; i < 200 && fx(() -> editor.lookup(".find-pane").lookup(".toggle-icon")) == null; i++) {
            Thread.sleep(50);
        }
        return fx(() -> editor.lookup(".find-pane"));
    }

    /** The find pane's button whose icon is the named one, or whose text is the key's text. */
    private static Button button(Node pane, String icon, String key) {
        // With no icon name the button is matched by the localized text of the key; otherwise its
        // graphic must be a Text holding the icon's glyph.
        return pane.lookupAll(".button").stream()
            .map(Button.class::cast)
            .filter(b -> icon == null
                ? TimiFXUI.MULTILINGUAL.text(key).equals(b.getText())
                : b.getGraphic() instanceof Text t && t.getText().equals(String.valueOf(TimiFXIcon.toChar(icon))))
            .findFirst().orElseThrow();
    }

    private static String result(Node pane) {
        // The result label reads like "2 / 3", or is blank when nothing matches; trimming makes
        // the blank case compare equal to "".
        return pane.lookupAll(".label").stream()
            .map(n -> ((Label) n).getText())
            .filter(s -> s.contains("/") || s.isBlank())
            .findFirst().orElseThrow().trim();
    }

    @Test
    void findWithAndWithoutCaseThenWrap() throws Exception {
        TextAreaEditor editor = show(new TextAreaEditor());
        fxRun(() -> {
            // "Foo foo FOO bar" has three case-insensitive hits, at 0, 4 and 8; Ctrl+F opens the
            // find pane.
            editor.setText("Foo foo FOO bar");
            key(editor, KeyCode.F, false, true);
        });
        Node pane = findPane(editor);
        fxRun(() -> {
            assertTrue(pane.isVisible());
            ((TextField) pane.lookup(".find-field")).setText("FOO");
            // The first hit after the caret (at 0) is the current one.
            assertEquals("2 / 3", result(pane));
            // With the caret at 0 the current hit is the one at 4-7, the second of three, and it
            // is selected.
            assertEquals("foo", editor.getSelectedText());
            // The next and previous buttons carry icon glyphs and no text, so they are found by
            // icon name.
            Button next = button(pane, "ARROW_0_S", null);
            Button prev = button(pane, "ARROW_0_N", null);
            next.fire();
            assertEquals("3 / 3", result(pane));
            assertEquals(new IndexRange(8, 11), editor.getSelection());
            // Past the last hit the search wraps to the first, and previous from the first wraps
            // back to the last.
            next.fire();
            assertEquals("1 / 3", result(pane));
            prev.fire();
            assertEquals("3 / 3", result(pane));
            ((ToggleIcon) pane.lookup(".toggle-icon")).setSelected(true);
            // With the toggle on, only the exact "FOO" at 8-11 matches, giving 1 / 1 and selecting
            // it.
            assertEquals("1 / 1", result(pane));
            assertEquals(new IndexRange(8, 11), editor.getSelection());
            // Escape on the editor hides the find pane.
            key(editor, KeyCode.ESCAPE, false, false);
            assertFalse(pane.isVisible());
        });
    }

    @Test
    void replaceAndReplaceAll() throws Exception {
        TextAreaEditor editor = show(new TextAreaEditor());
        fxRun(() -> {
            editor.setText("foo bar FOO");
            // Opens the find pane in code, without the Ctrl+F shortcut.
            editor.setVisibleFindPane(true);
        });
        Node pane = findPane(editor);
        fxRun(() -> {
            ((TextField) pane.lookup(".find-field")).setText("foo");
            ((TextField) pane.lookup(".replace-field")).setText("baz");
            // The current hit here is "FOO" at 8, so it is the one replaced; the "foo" at 0
            // remains as the only hit, 1 / 1.
            button(pane, null, "replace").fire();
            assertEquals("foo bar baz", editor.getText());
            assertEquals("1 / 1", result(pane));
            // With the caret moved off the hit, the next hit is found as the search found it.
            editor.setText("x Foo");
            // Setting the caret to 0 leaves "Foo" at 2 as the next hit, which replace then
            // rewrites.
            editor.positionCaret(0);
            button(pane, null, "replace").fire();
            assertEquals("x baz", editor.getText());
            editor.setText("foo FOO x");
            // Both hits are replaced at once; with no hits left the result label is blank and
            // replace is disabled.
            button(pane, null, "replace_all").fire();
            assertEquals("baz baz x", editor.getText());
            assertEquals("", result(pane));
            assertTrue(button(pane, null, "replace").isDisabled());
        });
    }

    @Test
    void shortcutsDeleteLineAndToggleWordCase() throws Exception {
        TextAreaEditor editor = show(new TextAreaEditor());
        fxRun(() -> {
            // The caret at 4 lies in the "cd" line, so Ctrl+D removes that line with its line
            // break; the caret at 1 then removes "ab" the same way.
            editor.setText("ab\ncd\nef");
            editor.positionCaret(4);
            key(editor, KeyCode.D, false, true);
            assertEquals("ab\nef", editor.getText());
            editor.positionCaret(1);
            key(editor, KeyCode.D, false, true);
            assertEquals("ef", editor.getText());

            editor.setText("hello World");
            editor.positionCaret(2);
            // Ctrl+Shift+U on the word under the caret: "hello" at caret 2 becomes "HELLO" and is
            // selected, and "World" at caret 8 becomes "world".
            key(editor, KeyCode.U, true, true);
            assertEquals("HELLO World", editor.getText());
            assertEquals("HELLO", editor.getSelectedText());
            editor.positionCaret(8);
            key(editor, KeyCode.U, true, true);
            assertEquals("HELLO world", editor.getText());
        });
    }

    @Test
    void lineNumbersFollowParagraphs() throws Exception {
        TextAreaEditor editor = show(new TextAreaEditor());
        // The line-number column is the TextArea other than the editor itself whose orientation is
        // right to left.
        TextArea numbers = fx(() -> editor.lookupAll(".text-area").stream()
            .filter(n -> n != editor && n.getNodeOrientation() == NodeOrientation.RIGHT_TO_LEFT)
            .map(TextArea.class::cast)
            .findFirst().orElseThrow());
        fxRun(() -> {
            assertEquals("1", numbers.getText());
            editor.setText("a\nb\nc");
            assertEquals("1\n2\n3", numbers.getText());
            editor.setShowLineNumber(false);
            assertFalse(numbers.isVisible());
        });
    }

    @Test
    void fieldOpensItsEditorBoundToTheField() throws Exception {
        // The field gets its text and title before it is shown, so the editor window opened below
        // must start from both.
        TextAreaEditorField field = fx(() -> {
            TextAreaEditorField f = new TextAreaEditorField("first");
            f.setTitle("Notes");
            return f;
        });
        show(new StackPane(field));
        // The field's icon button opens the editor window; the pause lets it show before
        // getEditorStage is read.
        fxRun(() -> ((Button) field.lookup(".icon-button")).fire());
        waitFx(300);
        TextAreaEditorField.EditorStage editorStage = field.getEditorStage();
        try {
            fxRun(() -> {
                assertTrue(editorStage.isShowing());
                assertEquals("Notes", editorStage.getTitle());
                assertEquals("first", editorStage.editor.getText());
                // Text typed in the editor reaches the field at once, and the field's editable
                // flag reaches the editor.
                editorStage.editor.appendText(" line");
                assertEquals("first line", field.getText());
                field.setEditable(false);
                assertFalse(editorStage.editor.isEditable());
            });
        } finally {
            // Only the editor window is hidden here; the main stage is hidden by close after the
            // test.
            fxRun(editorStage::hide);
        }
    }
}
