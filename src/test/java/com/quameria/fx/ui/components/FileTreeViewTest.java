/*
 * Tests FileTreeView against a temporary folder: children load sorted with hidden files filtered
 * out, selectItem reveals nested files, and new folder, rename and delete go through their alerts
 * from shortcut keys or the context menu. The test also checks which menu items each selection
 * enables. Setup writes the files, shows the tree, walks it to the folder and waits in loaded
 * until the tree is enabled again and the folder's children have replaced the loading placeholder.
 * The helpers read FX state through fx, poll with waitUntil, find the showing alert by its window
 * type and pick its buttons by their default and cancel flags. After each test every window is
 * hidden, so no alert stays open and window counts start from the tree alone.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.FxTest;
import com.quameria.fx.ui.components.alert.AlertConfirm;
import com.quameria.fx.ui.components.alert.AlertTextField;
import com.quameria.fx.ui.components.alert.AlertTips;
import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

class FileTreeViewTest extends FxTest {

    /**
     * JUnit gives each test a new folder, so the files written in open always start the same.
     */
    @TempDir
    File dir;

    FileTreeView tree;
    TreeItem<File> dirItem;

    @BeforeEach
    void open() throws Exception {
        // Sets up a plain file, a folder with a file inside, a file with no extension, and a dot
        // file that is hidden by default.
        Files.writeString(new File(dir, "b.txt").toPath(), "b");
        Files.createDirectory(new File(dir, "A").toPath());
        Files.writeString(new File(dir, "A/inner.txt").toPath(), "i");
        Files.writeString(new File(dir, "c").toPath(), "c");
        Files.writeString(new File(dir, ".hidden").toPath(), "h");
        tree = fx(() -> {
            FileTreeView view = new FileTreeView();
            Stage stage = new Stage();
            stage.setScene(new Scene(view, 400, 500));
            stage.show();
            // Walks the chain from the filesystem root down to the folder.
            view.selectItem(dir);
            return view;
        });
        dirItem = loaded(dir);
    }

    @AfterEach
    void close() throws Exception {
        // The windows are copied first because hiding a window changes the live list while it is
        // being walked.
        fxRun(() -> List.copyOf(Window.getWindows()).forEach(Window::hide));
    }

    @Test
    void childrenLoadSortedWithHiddenFilteredUntilShowHide() throws Exception {
        // .hidden is missing because hidden files are filtered out by default.
        assertEquals(List.of("A", "b.txt", "c"), fx(() -> names(dirItem)));
        assertTrue(fx(() -> dirItem.isExpanded() && tree.getSelectionModel().getSelectedItem() == dirItem));

        fxRun(() -> {
            tree.setShowHide(true);
            // Setting showHide alone does not change the loaded children; refreshItem reloads them
            // with the new filter.
            tree.refreshItem(dirItem);
        });
        waitUntil(() -> names(dirItem).size() == 4);
        assertEquals(List.of(".hidden", "A", "b.txt", "c"), fx(() -> names(dirItem)));
    }

    @Test
    void selectItemRevealsANestedFile() throws Exception {
        File nested = new File(dir, "A/inner.txt");
        fxRun(() -> tree.selectItem(nested));
        TreeItem<File> item = loaded(nested);
        // A row index of 0 or more means the item sits in a shown row, so every ancestor is
        // expanded.
        assertTrue(fx(() -> tree.getRow(item) >= 0), "row shown");
        assertTrue(fx(() -> item.getParent().isExpanded()));
        assertFalse(fx(tree::isDisabled));

        // Through a hidden folder the walk ends at the last folder shown, which stays selected.
        File hidden = new File(dir, ".h/x.txt");
        Files.createDirectories(hidden.getParentFile().toPath());
        Files.writeString(hidden.toPath(), "x");
        fxRun(() -> tree.selectItem(hidden));
        waitUntil(() -> !tree.isDisabled());
        assertEquals(dir, fx(() -> tree.getSelectionModel().getSelectedItem().getValue()));
    }

    @Test
    void newFolderThroughItsAlert() throws Exception {
        // Ctrl+Shift+N opens the same alert as the menu; cancelled, nothing is made.
        fxRun(() -> Event.fireEvent(tree, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.N, true, true, false, false)));
        AlertTextField alert = alert(AlertTextField.class);
        fxRun(() -> {
            text(alert).setText("made");
            // false picks the cancel button, so no folder may be made.
            button(alert, false).fire();
        });
        assertFalse(fx(alert::isShowing));
        assertFalse(new File(dir, "made").exists());

        TreeItem<File> a = fx(() -> child(dirItem, "A"));
        // mkdir on item A must create the folder inside A, and the test checks A's children for
        // it.
        fxRun(() -> tree.mkdir(a));
        AlertTextField confirm = alert(AlertTextField.class);
        fxRun(() -> {
            text(confirm).setText("made");
            button(confirm, true).fire();
        });
        assertTrue(new File(dir, "A/made").isDirectory());
        waitUntil(() -> names(a).contains("made"));
        assertFalse(fx(confirm::isShowing));
    }

    @Test
    void renameThroughItsAlert() throws Exception {
        TreeItem<File> b = fx(() -> child(dirItem, "b.txt"));
        fxRun(() -> tree.getSelectionModel().clearAndSelect(tree.getRow(b)));
        // F2 opens the rename alert for the selected b.txt.
        fxRun(() -> Event.fireEvent(tree, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.F2, false, false, false, false)));
        AlertTextField alert = alert(AlertTextField.class);
        fxRun(() -> {
            text(alert).setText("x.txt");
            button(alert, false).fire();
        });
        // The alert was cancelled, so b.txt keeps its name.
        assertTrue(new File(dir, "b.txt").exists());

        // The call renames its argument, not the selection.
        fxRun(() -> {
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(child(dirItem, "c"));
            tree.rename(b);
        });
        AlertTextField confirm = alert(AlertTextField.class);
        fxRun(() -> {
            text(confirm).setText("x.txt");
            button(confirm, true).fire();
        });
        assertFalse(new File(dir, "b.txt").exists());
        assertTrue(new File(dir, "x.txt").isFile());
        // After the rename the parent is reloaded and x.txt sorts after c.
        waitUntil(() -> names(dirItem).equals(List.of("A", "c", "x.txt")));

        // Onto an existing name nothing is renamed, and neither file is lost.
        fxRun(() -> tree.rename(child(dirItem, "x.txt")));
        AlertTextField onto = alert(AlertTextField.class);
        fxRun(() -> {
            text(onto).setText("c");
            button(onto, true).fire();
        });
        // x.txt still holds b's content and c keeps its own, so no file was overwritten.
        assertEquals("b", Files.readString(new File(dir, "x.txt").toPath()));
        assertEquals("c", Files.readString(new File(dir, "c").toPath()));
    }

    @Test
    void deleteThroughItsAlertAndItsErrorTips() throws Exception {
        fxRun(() -> {
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(child(dirItem, "A"));
            // Both A and c end up selected, so the Delete key asks about the two items.
            tree.getSelectionModel().select(child(dirItem, "c"));
            Event.fireEvent(tree, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DELETE, false, false, false, false));
        });
        AlertConfirm alert = alert(AlertConfirm.class);
        fxRun(() -> button(alert, false).fire());
        // A cancel gives nothing to poll for, so a fixed pause lets any wrongly started delete run
        // before the check.
        waitFx(300);
        assertTrue(new File(dir, "A/inner.txt").exists() && new File(dir, "c").exists());

        // Confirmed: the folder goes with its content, and the parent is reloaded.
        fxRun(() -> menu(4).fire());
        AlertConfirm confirm = alert(AlertConfirm.class);
        fxRun(() -> button(confirm, true).fire());
        waitUntil(() -> names(dirItem).equals(List.of("b.txt")));
        assertFalse(new File(dir, "A").exists());
        assertFalse(new File(dir, "c").exists());

        // A file gone before the delete runs fails it, which shows an error over the tree.
        fxRun(() -> tree.getSelectionModel().select(child(dirItem, "b.txt")));
        // The file goes from disk while its tree item stays, so the delete that follows fails.
        Files.delete(new File(dir, "b.txt").toPath());
        fxRun(() -> menu(4).fire());
        AlertConfirm last = alert(AlertConfirm.class);
        fxRun(() -> button(last, true).fire());
        AlertTips tips = alert(AlertTips.class);
        // The error tips window has a single button.
        assertTrue(fx(() -> tips.getScene().getRoot().lookupAll(".button").size() == 1));
    }

    @Test
    void menuItemsEnabledBySelection() throws Exception {
        TreeItem<File> a = fx(() -> child(dirItem, "A"));
        TreeItem<File> c = fx(() -> child(dirItem, "c"));
        fxRun(() -> tree.getSelectionModel().clearSelection());
        // Lower case means disabled: with nothing selected every item is off.
        assertEquals("mkdir rename refresh delete", enabled(), "nothing selected");
        fxRun(() -> tree.getSelectionModel().select(a));
        assertEquals("MKDIR RENAME REFRESH DELETE", enabled(), "one folder");
        fxRun(() -> {
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(c);
        });
        // For a single file only rename and delete are enabled.
        assertEquals("mkdir RENAME refresh DELETE", enabled(), "one file");
        fxRun(() -> tree.getSelectionModel().select(a));
        // With two items selected only delete stays enabled.
        assertEquals("mkdir rename refresh DELETE", enabled(), "two selected");
        fxRun(() -> {
            tree.getSelectionModel().clearSelection();
            tree.getSelectionModel().select(tree.getRoots().getFirst());
        });
        // A filesystem root allows everything except delete.
        assertEquals("MKDIR RENAME REFRESH delete", enabled(), "a filesystem root");
        // A shortcut does nothing where its item is disabled: no confirmation to delete the root.
        fxRun(() -> Event.fireEvent(tree, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DELETE, false, false, false, false)));
        // Only the tree's own stage is open, so the Delete key opened no alert.
        assertEquals(1, fx(() -> Window.getWindows().size()));
    }

    /** Upper case for each enabled item of mkdir, rename, refresh and delete. */
    private String enabled() throws Exception {
        return fx(() -> {
            // Index 3 is never read; its null keeps each name at the same index as its menu item.
            String[] names = {"mkdir", "rename", "refresh", null, "delete"};
            StringBuilder out = new StringBuilder();
            for (int i : new int[]{0, 1, 2, 4}) {
                out.append(out.isEmpty() ? "" : " ")
                        .append(menu(i).isDisable() ? names[i] : names[i].toUpperCase());
            }
            return out.toString();
        });
    }

    private MenuItem menu(int i) {
        return tree.getContextMenu().getItems().get(i);
    }

    /** Waits until the walk is over and the item of the file is in the tree with its children loaded. */
    private TreeItem<File> loaded(File file) throws Exception {
        // A one-element array lets the lambda hand out the item it found.
        TreeItem<File>[] found = new TreeItem[1];
        waitUntil(() -> {
            // The tree is disabled while a walk is in progress, so it is not searched until it is
            // enabled again.
            if (tree.isDisabled()) {
                return false;
            }
            found[0] = find(tree.getRoot(), file);
            // A child with a null value is the loading placeholder, so the item counts only once
            // none are left.
            return found[0] != null && found[0].getChildren().stream().noneMatch(i -> i.getValue() == null);
        });
        return found[0];
    }

    private static TreeItem<File> find(TreeItem<File> item, File file) {
        if (file.equals(item.getValue())) {
            return item;
        }
        for (TreeItem<File> child : item.getChildren()) {
            // The search goes down only into children whose path starts the target path, and it
            // returns null when no match is found.
            if (child.getValue() != null && file.getPath().startsWith(child.getValue().getPath())) {
                TreeItem<File> found = find(child, file);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static TreeItem<File> child(TreeItem<File> item, String name) {
        // Throws NoSuchElementException when no child has that name; it reads the children, so it
        // is called inside fx or fxRun.
        return item.getChildren().stream().filter(i -> i.getValue().getName().equals(name)).findFirst().orElseThrow();
    }

    /** Names of the children, "?" for the loading placeholder; read on the FX thread. */
    private static List<String> names(TreeItem<File> item) {
        return item.getChildren().stream().map(i -> i.getValue() == null ? "?" : i.getValue().getName()).toList();
    }

    /** The showing alert of that type (one shows at a time). */
    private static <T extends Window> T alert(Class<T> type) throws Exception {
        Object[] found = new Object[1];
        waitUntil(() -> {
            found[0] = Window.getWindows().stream().filter(w -> type.isInstance(w) && w.isShowing()).findFirst().orElse(null);
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static TextField text(Window alert) {
        return (TextField) alert.getScene().getRoot().lookup(".text-field");
    }

    private static Button button(Window alert, boolean confirm) {
        // true picks the default (confirm) button and false the cancel button.
        return alert.getScene().getRoot().lookupAll(".button").stream().map(Button.class::cast)
                .filter(b -> confirm ? b.isDefaultButton() : b.isCancelButton()).findFirst().orElseThrow();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Checks the condition through fx every 50 ms and fails once 20 seconds have passed.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!fx(condition)) {
            if (System.currentTimeMillis() > deadline) {
                fail("condition not met in time");
            }
            Thread.sleep(50);
        }
    }
}
