/*
 * Tests TimiFXIcon, which turns an icon name into a Text glyph in the icon font, into an image of
 * a given size, or into a 16 by 16 window icon. The name "Folder" gives the same character as
 * "FOLDER", and unknown names throw.
 */
package com.quameria.fx.icon;

import com.quameria.fx.FxTest;

import javafx.scene.image.Image;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimiFXIconTest extends FxTest {

    @Test
    void textImageAndWindowIconFromName() throws Exception {
        fxRun(() -> {
            Text text = TimiFXIcon.fromName("Folder", 20, Color.RED);
            // The mixed-case name "Folder" resolves to the same glyph as the upper-case "FOLDER".
            assertEquals(String.valueOf(TimiFXIcon.toChar("FOLDER")), text.getText());
            assertNotEquals(TimiFXIcon.toChar("FOLDER"), TimiFXIcon.toChar("FILE"));
            assertEquals(TimiFXIcon.getFont(20).getFamily(), text.getFont().getFamily());
            // A family other than "System" shows that the icon font was loaded, not the default
            // font.
            assertNotEquals("System", text.getFont().getFamily());
            assertEquals(20, text.getFont().getSize());
            assertEquals(Color.RED, text.getFill());
            assertTrue(text.getStyleClass().contains("timi-icon"));

            Image image = TimiFXIcon.imageFromName("FILE", 32);
            assertEquals(32, image.getWidth());
            assertEquals(32, image.getHeight());

            // Without a size, iconFromName gives a 16 by 16 image, and it must load without an
            // error.
            Image icon = TimiFXIcon.iconFromName("WRITING");
            assertEquals(16, icon.getWidth());
            assertEquals(16, icon.getHeight());
            assertFalse(icon.isError());
        });
    }

    @Test
    void unknownNameFails() throws Exception {
        fxRun(() -> {
            // An unknown name makes fromName throw a NullPointerException, and makes iconFromName
            // throw some RuntimeException.
            assertThrows(NullPointerException.class, () -> TimiFXIcon.fromName("NO_SUCH_ICON"));
            assertThrows(RuntimeException.class, () -> TimiFXIcon.iconFromName("NO_SUCH_ICON"));
        });
    }
}
