/*
 * Checks that FileSelector and DirectorySelector, given the relative path pom.xml, start their
 * chooser in the absolute folder that holds that file.
 */
package com.quameria.fx.utils;

import java.io.File;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileSelectorTest {

    @Test
    void relativeFileOpensInItsFolder() {
        File folder = new File("pom.xml").getAbsoluteFile().getParentFile();
        assertEquals(folder, new FileSelector("pom.xml").getChooser().getInitialDirectory());
        assertEquals(folder, new DirectorySelector("pom.xml").getChooser().getInitialDirectory());
    }
}
