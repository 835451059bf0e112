/*
 * Starts the examples program's Main once for the whole class, with user.home in a temp directory
 * and a separate update-server process on loopback, then checks each sidebar page through
 * synthetic events. The tests share static state: the main stage, its BorderPane root and the
 * first center page. Each test reaches its page through open, which fires the sidebar entry and
 * lays the page out. The language test saves the config and launches Relaunch in a child JVM,
 * which prints the shown texts and exits. The version test rewrites the versions file and restarts
 * the server. end hides every window, stops the server and restores the system properties.
 */
package com.quameria.fx.ui.examples;

import com.quameria.fx.FxTest;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TrayFX;
import com.quameria.fx.ui.components.VersionLabel;
import com.quameria.fx.ui.components.XPagination;
import com.quameria.fx.ui.components.XTabPane;
import com.quameria.fx.ui.components.alert.AlertConfirm;
import com.quameria.fx.ui.examples.bean.Config;
import com.quameria.fx.ui.examples.component.TimiVersionLabel;
import com.quameria.fx.ui.examples.component.sidebar.SidebarItem;
import com.quameria.fx.ui.examples.ctrl.Main;
import com.quameria.fx.ui.examples.util.Resources;
import com.quameria.fx.ui.examples.view.pages.Welcome;
import com.quameria.fx.ui.examples.view.pages.other.TrayFXDemo;
import com.quameria.java.bean.Language;

import java.awt.SystemTray;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Slider;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.stage.Popup;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

/**
 * The examples program as it joins its parts: Main started once on a new Stage (its stop() ends
 * the JVM, so the start from main() and the tray's exit run in a child JVM), the config in a temp
 * home and the update service stood in for by stubs/update-server, run on loopback with a versions
 * file that the tests rewrite.
 */
class ExamplesTest extends FxTest {

    /**
     * The program key written into the versions file, so the server reports a version for this
     * program.
     */
    private static final String PROGRAM = TimiFXExamples.class.getSimpleName();

    /**
     * Shared by all tests, since static; the config file and the versions file both live here.
     */
    @TempDir
    static Path home;
    /**
     * The user.home in force before the tests, restored in end.
     */
    private static String oldHome;
    /**
     * Kept once known, so the server can be restarted on the same port the version label was
     * pointed at.
     */
    private static int port;
    /**
     * The running server process; updateServer replaces it and end destroys it.
     */
    private static Process server;
    private static Path versions;
    private static Stage stage;
    private static BorderPane root;
    /**
     * The center node right after start, before any test swaps the center.
     */
    private static Node startPage;

    @BeforeAll
    static void start() throws Exception {
        // user.home is set before Main starts, so the program's config is read and written under
        // the temp home.
        oldHome = System.setProperty("user.home", home.toString());
        versions = home.resolve("versions.properties");
        // The versions file exists before the server starts, since the server is given its path.
        latest("1.1.1");
        port = updateServer(0);
        // Set before Main starts, so the version label built with Welcome already uses this
        // address.
        System.setProperty(TimiVersionLabel.SERVER_PROPERTY, "http://localhost:" + port);
        stage = fx(() -> {
            Stage stage = new Stage();
            new Main().start(stage);
            return stage;
        });
        root = (BorderPane) stage.getScene().getRoot();
        // Captured here because later tests replace the root's center.
        startPage = root.getCenter();
    }

    @AfterAll
    static void end() throws Exception {
        fxRun(() -> {
            // The tray is only touched when the platform supports one, as in the tray test.
            if (SystemTray.isSupported()) {
                TrayFX.getInstance().remove();
            }
            // toList copies the window list first, since hiding a window changes Window.getWindows
            // while it is being walked.
            Window.getWindows().stream().filter(w -> w != stage).toList().forEach(Window::hide);
            stage.close();
        });
        server.destroy();
        System.setProperty("user.home", oldHome);
        System.clearProperty(TimiVersionLabel.SERVER_PROPERTY);
    }

    /** Writes the stand-in's versions file: this version on record for the program, none for null */
    private static void latest(String version) throws Exception {
        // With null the file is written empty, so the server has no version on record for the
        // program.
        Files.writeString(versions, version != null ? PROGRAM + "=" + version + "\n" : "");
    }

    /** Starts stubs/update-server on the port (0: a free one) and returns the port it listens on */
    private static int updateServer(int port) throws Exception {
        // Runs the server as a single-file Java source with the same java binary, passing the port
        // and the versions path; stderr is merged so the first line read is its start message.
        server = new ProcessBuilder(java(), "stubs/update-server/UpdateServer.java", String.valueOf(port), versions.toString())
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        // Takes the digits after "localhost:" in the first line; if the line does not match,
        // parseInt of the whole line throws and start fails.
        return Integer.parseInt(line.replaceAll("^update server on http://localhost:(\\d+) .*$", "$1"));
    }

    private static String java() {
        // The java binary of the running runtime, so child processes run on the same JDK.
        return Path.of(System.getProperty("java.home"), "bin", "java").toString();
    }

    @Test
    void startShowsTheWindowWithItsSidebarOnWelcome() throws Exception {
        fxRun(() -> {
            assertTrue(stage.isShowing());
            assertEquals(TimiFXUI.MULTILINGUAL.text("fx.example.title"), stage.getTitle());
            assertSame(Resources.ICON_X64, stage.getIcons().getFirst());
            assertTrue(stage.getScene().getStylesheets().containsAll(List.of("/timifx/style.css", "/timifx/font.css")));
            List<ToggleButton> buttons = sidebar();
            // The sidebar shows one entry per SidebarItem, in enum order.
            assertEquals(Arrays.stream(SidebarItem.values()).map(SidebarItem::getText).toList(),
                    buttons.stream().map(ToggleButton::getText).toList());
            // The tray entry is disabled exactly when the system has no tray.
            assertEquals(!SystemTray.isSupported(), buttons.get(SidebarItem.TRAY.ordinal()).isDisable());
            // Welcome's restart asks the running container for Main.
            assertInstanceOf(Main.class, TimiFXExamples.getInject().getBean(Main.class));
        });
        // startPage was captured at start, so this check needs no FX call.
        assertInstanceOf(Welcome.class, startPage);
    }

    @Test
    void everySidebarEntryOpensItsPageAndAClickKeepsItSelected() throws Exception {
        for (SidebarItem item : SidebarItem.values()) {
            // Disabled entries cannot be clicked, which skips the tray entry on systems without a
            // tray.
            if (fx(() -> sidebar().get(item.ordinal()).isDisable())) {
                continue;
            }
            fxRun(() -> {
                ToggleButton button = sidebar().get(item.ordinal());
                // click fires press, release and click rather than fire(), so handlers on the
                // mouse events are the ones exercised.
                click(button);
                assertTrue(button.isSelected(), item.name());
                assertInstanceOf(item.getPage(), root.getCenter());
                if (item != SidebarItem.TRAY) {
                    // For entries other than TRAY the page shown is the bean the container holds
                    // for that page class.
                    assertSame(TimiFXExamples.getInject().getBean(item.getPage()), root.getCenter());
                }
                // Clicking the selected entry again does not leave the sidebar without a page.
                click(button);
                assertTrue(button.isSelected(), item.name());
                // Exactly one entry stays selected after the second click.
                assertEquals(1, sidebar().stream().filter(ToggleButton::isSelected).count());
            });
        }
    }

    @Test
    void welcomeSavesThePickedLanguageOffersTheRestartAndTheRestartSpeaksIt() throws Exception {
        Welcome welcome = (Welcome) open(SidebarItem.WELCOME);
        Config config = TimiFXExamples.getInject().getBean(Config.class);
        Language.Enum from = config.getLanguage().get();
        // Picks whichever of EN and ZH_CN is not current, so the change always takes effect.
        Language.Enum other = from == Language.Enum.EN ? Language.Enum.ZH_CN : Language.Enum.EN;

        fxRun(() -> find(welcome, ComboBox.class, b -> true).setValue(other));
        // The combo box writes the language into Config at once, since this check runs right after
        // the FX call returns.
        assertEquals(other, config.getLanguage().get());
        // The restart offer opens as an AlertConfirm window, polled for because it may appear
        // after the FX call returns.
        AlertConfirm alert = waitFor(() -> Window.getWindows().stream()
                .filter(w -> w instanceof AlertConfirm && w.isShowing()).map(AlertConfirm.class::cast).findFirst().orElse(null));
        fxRun(() -> {
            assertNotNull(find(alert.getScene().getRoot(), Label.class, l -> TimiFXUI.MULTILINGUAL.text("tips.restart").equals(l.getText())));
            find(alert.getScene().getRoot(), Button.class, b -> TimiFXUI.MULTILINGUAL.text("cancel").equals(b.getText())).fire();
            assertFalse(alert.isShowing());
        });
        // What Main.stop() writes before Welcome's restart command runs.
        TimiFXExamples.saveConfig();
        Path file = home.resolve(".timifx/examples.yaml");
        // The saved YAML holds just the language line.
        assertEquals("language: " + other, Files.readString(file).trim());

        // The restart: the program's own start in a child JVM whose locale is the old language's,
        // which then leaves by the tray menu's exit (Main.stop without a tray).
        Path out = home.resolve("relaunch.log");
        // The child runs with the same class path and home, the locale of the old language and the
        // server address, so the new language can only come from the saved config.
        Process process = new ProcessBuilder(java(),
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home,
                "-Duser.language=" + from.getLocale().getLanguage(), "-Duser.country=" + from.getLocale().getCountry(),
                "-D" + TimiVersionLabel.SERVER_PROPERTY + "=http://localhost:" + port, Relaunch.class.getName())
                .redirectErrorStream(true).redirectOutput(out.toFile()).start();
        // Waits up to 60 s; a child still running is killed and reaped before its log is read, so
        // the failure message below can show the log.
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly().waitFor();
        }
        String log = Files.readString(out);
        assertTrue(ended, "still running after the exit\n" + log);
        assertEquals(0, process.exitValue(), log);
        // The two languages must have different titles, or the checks below could not tell them
        // apart.
        assertNotEquals(text(from, "fx.example.title"), text(other, "fx.example.title"));
        // Each printed line ends in "\n", so the check matches the whole value and not a prefix.
        assertTrue(log.contains("title=" + text(other, "fx.example.title") + "\n"), log);
        assertTrue(log.contains("welcome=" + text(other, "fx.example.sidebar.welcome") + "\n"), log);
        // The child removed the file just before the exit: stop() wrote it again.
        assertEquals("language: " + other, Files.readString(file).trim());
    }

    /** Run in a child JVM: the program's main(), then, once it shows, the texts and the exit. */
    public static class Relaunch {

        public static void main(String[] args) throws Exception {
            // A daemon thread, so it never keeps the child JVM alive; it polls until the program's
            // container exists, a sign that main has started it.
            Thread.ofPlatform().daemon().start(() -> {
                while (TimiFXExamples.getInject() == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                // Reads the window on the FX thread.
                Platform.runLater(() -> {
                    // Takes the first showing window as the program's stage.
                    Stage stage = (Stage) Window.getWindows().stream().filter(Window::isShowing).findFirst().orElseThrow();
                    BorderPane root = (BorderPane) stage.getScene().getRoot();
                    // The first sidebar entry is the welcome entry whose text is printed.
                    Labeled welcome = (Labeled) ((Parent) root.getLeft()).getChildrenUnmodifiable().getFirst();
                    System.out.print("title=" + stage.getTitle() + "\nwelcome=" + welcome.getText() + "\n");
                    // Flushed before the exit is triggered, so the lines reach the log file.
                    System.out.flush();
                    try {
                        // Deleting the file lets the parent's last check prove that stop wrote it
                        // again on the way out.
                        Files.delete(Path.of(System.getProperty("user.home"), ".timifx", "examples.yaml"));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                    if (SystemTray.isSupported()) {
                        // With the icon on the tray, as it is when its menu is used.
                        TrayFX.getInstance().show("timifx/icon.png");
                        // Fires the exit item whose text is the localized "exit"; orElseThrow
                        // fails the child if the menu has none.
                        TrayFX.getInstance().getMenu().getItems().stream()
                                .filter(i -> TimiFXUI.MULTILINGUAL.text("exit").equals(i.getText())).findFirst().orElseThrow().fire();
                    } else {
                        TimiFXExamples.getInject().getBean(Main.class).stop();
                    }
                });
            });
            // Starts the program on this thread; the watcher thread above reads the texts and
            // triggers the exit.
            TimiFXExamples.main(args);
        }
    }

    @Test
    void versionLabelChecksAgainstTheUpdateService() throws Exception {
        Welcome welcome = (Welcome) open(SidebarItem.WELCOME);
        // The label has a type argument, so it is found through the raw VersionLabel class.
        VersionLabel<?> label = fx(() -> find(welcome, VersionLabel.class, l -> true));
        Label version = (Label) label.getChildren().getFirst();
        String fail = TimiFXUI.MULTILINGUAL.text("version.fail");

        // Checked when Welcome was built: the service has this version on record.
        waitFor(() -> "1.1.1".equals(version.getText()) ? true : null);

        latest("1.2.0");
        // The service now has 1.2.0, newer than the 1.1.1 passed in, so the label turns into the
        // update text.
        fxRun(() -> label.checkVersion("1.1.1"));
        waitFor(() -> version.getText().equals(TimiFXUI.MULTILINGUAL.textArgs("version.update", Map.of("version", "1.2.0"))) ? true : null);
        assertTrue(version.getText().contains("1.2.0"));
        // The update text carries a click handler.
        assertNotNull(version.getOnMouseClicked());

        // Not on record, then the service down: both fail, and a click retries.
        latest(null);
        fxRun(() -> label.checkVersion("1.1.1"));
        waitFor(() -> fail.equals(version.getText()) ? true : null);
        // A failed check shows the fail text in red.
        assertEquals(TimiFXUI.Colorful.RED, fx(version::getTextFill));
        server.destroy();
        // Waiting for the server process to end frees the port before a server is started on it
        // again.
        server.waitFor();
        latest("1.1.1");
        fxRun(() -> label.checkVersion("1.1.1"));
        // The check fails while the server is down, and the label keeps a click handler for
        // retrying.
        waitFor(() -> fail.equals(version.getText()) && version.getOnMouseClicked() != null ? true : null);
        // Restarted on the same port, since the label's server address was fixed at start.
        updateServer(port);
        // The click repeats the check, which now finds 1.1.1 again.
        fxRun(() -> Event.fireEvent(version, mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0)));
        waitFor(() -> "1.1.1".equals(version.getText()) ? true : null);
    }

    @Test
    void styleShowsTheTimiFXColoursAndShadows() throws Exception {
        Node style = open(SidebarItem.STYLE);
        fxRun(() -> {
            Label light = find(style, Label.class, l -> TimiFXUI.MULTILINGUAL.text("light").equals(l.getText()));
            // The label shown for "light" is filled with the light focus colour.
            assertEquals(TimiFXUI.Colorful.FOCUSED_LIGHT, light.getBackground().getFills().getFirst().getFill());
            Label popup = find(style, Label.class, l -> TimiFXUI.MULTILINGUAL.text("fx.example.style.shadow.popup").equals(l.getText()));
            // The popup shadow sample uses the shared Shadow.POPUP effect instance.
            assertSame(TimiFXUI.Shadow.POPUP, popup.getEffect());
        });
    }

    @Test
    void paginationSlidersSetTheChunkAndIndex() throws Exception {
        Node page = open(SidebarItem.X_PAGINATION);
        fxRun(() -> {
            XPagination pagination = find(page, XPagination.class, p -> true);
            // The grid holding the sliders; its rows are length, size, page count and index, with
            // the value in column 1.
            GridPane grid = find(page, GridPane.class, g -> find(g, Slider.class, s -> true) != null);
            List<Slider> sliders = findAll(grid, Slider.class);
            // Slider 0 sets the length and slider 1 the page size.
            sliders.get(0).setValue(801);
            sliders.get(1).setValue(95);
            assertEquals("801", value(grid, 0).getText());
            assertEquals("95", value(grid, 1).getText());
            // 801 items at 95 per page need 9 pages, since 8 × 95 = 760 < 801.
            assertEquals("9", value(grid, 2).getText());
            pagination.next();
            pagination.next();
            // Two calls to next move the index from 0 to 2.
            assertEquals("2", value(grid, 3).getText());
            // Fewer pages than the index: back to the first.
            sliders.get(1).setValue(200);
            // At 200 per page, 801 items need 5 pages (4 × 200 = 800), so index 2 stays.
            assertEquals("5", value(grid, 2).getText());
            assertEquals("2", value(grid, 3).getText());
            sliders.get(0).setValue(300);
            // 300 items at 200 per page give 2 pages; index 2 would be past the last page and is
            // reset to 0.
            assertEquals("2", value(grid, 2).getText());
            assertEquals("0", value(grid, 3).getText());
        });
    }

    @Test
    void tabPaneAddButtonsAddATab() throws Exception {
        Node page = open(SidebarItem.X_TAB_PANE);
        fxRun(() -> {
            XTabPane tabPane = find(page, XTabPane.class, t -> true);
            int tabs = tabPane.getTabs().size();
            assertTrue(tabs >= 1);
            // The page's "add" button and the header's add control each add one tab.
            find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("add").equals(b.getText())).fire();
            tabPane.getAdd().fire();
            assertEquals(tabs + 2, tabPane.getTabs().size());
            // The length of the new tab's text is fixed at 8 characters.
            assertEquals(8, tabPane.getTabs().getLast().getText().length());
        });
    }

    @Test
    void draggableNodeStaysInsideItsBox() throws Exception {
        Node page = open(SidebarItem.DRAGGABLE_NODE);
        fxRun(() -> {
            Label dragMe = find(page, Label.class, l -> TimiFXUI.MULTILINGUAL.text("fx.example.drag_me").equals(l.getText()));
            StackPane pane = (StackPane) dragMe.getParent();
            Pane box = (Pane) pane.getParent();
            // The pane sits in the centre of its box and translate moves it from there, so each
            // limit is half the free space in that axis.
            double maxX = (box.getWidth() - pane.getWidth()) / 2, maxY = (box.getHeight() - pane.getHeight()) / 2;
            assertTrue(maxX > 30 && maxY > 20, maxX + " " + maxY);

            Event.fireEvent(pane, mouseEvent(MouseEvent.MOUSE_PRESSED, 500, 500));
            // The drag moves the pane by the screen delta since the press, (30, 20), while it is
            // inside the limits.
            Event.fireEvent(pane, mouseEvent(MouseEvent.MOUSE_DRAGGED, 530, 520));
            assertEquals(30, pane.getTranslateX(), 0.01);
            assertEquals(20, pane.getTranslateY(), 0.01);
            // A drag far outside is clamped to the limits, on both sides.
            Event.fireEvent(pane, mouseEvent(MouseEvent.MOUSE_DRAGGED, 5000, 5000));
            assertEquals(maxX, pane.getTranslateX(), 0.01);
            assertEquals(maxY, pane.getTranslateY(), 0.01);
            Event.fireEvent(pane, mouseEvent(MouseEvent.MOUSE_DRAGGED, -5000, -5000));
            assertEquals(-maxX, pane.getTranslateX(), 0.01);
            assertEquals(-maxY, pane.getTranslateY(), 0.01);
            // The release ends the drag.
            Event.fireEvent(pane, mouseEvent(MouseEvent.MOUSE_RELEASED, -5000, -5000));
        });
    }

    @Test
    void draggableWindowPopupTogglesDragsByItsTitleAndHidesWithThePage() throws Exception {
        Node page = open(SidebarItem.DRAGGABLE_WINDOW);
        Button toggle = fx(() -> find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("show").equals(b.getText())));
        // Fires the toggle and finds the popup in one FX call, so the popup is found as soon as it
        // is shown.
        Popup popup = fx(() -> {
            toggle.fire();
            return Window.getWindows().stream().filter(w -> w instanceof Popup && w.isShowing()).map(Popup.class::cast).findFirst().orElseThrow();
        });
        waitFx(300);
        fxRun(() -> {
            assertNotNull(find(page, Label.class, l -> SidebarItem.DRAGGABLE_WINDOW.getText().equals(l.getText())));
            assertEquals(TimiFXUI.MULTILINGUAL.text("close"), toggle.getText());
            BorderPane content = (BorderPane) popup.getContent().getFirst();
            // The popup content has the title strip on top and the body at the bottom.
            Node title = content.getTop(), body = content.getBottom();
            double x = popup.getX(), y = popup.getY();

            // The body does not drag the popup.
            Event.fireEvent(body, mouseEvent(MouseEvent.MOUSE_PRESSED, x + 40, y + 40));
            Event.fireEvent(body, mouseEvent(MouseEvent.MOUSE_DRAGGED, x + 140, y + 90));
            Event.fireEvent(body, mouseEvent(MouseEvent.MOUSE_RELEASED, x + 140, y + 90));
            assertEquals(x, popup.getX());
            assertEquals(y, popup.getY());
            // The title strip does, keeping the grab point (10, 10 in the strip) under the cursor.
            Point2D grab = title.localToScene(10, 10);
            Event.fireEvent(title, mouseEvent(MouseEvent.MOUSE_PRESSED, grab, x + 10, y + 10));
            Event.fireEvent(title, mouseEvent(MouseEvent.MOUSE_DRAGGED, grab, x + 110, y + 60));
            Event.fireEvent(title, mouseEvent(MouseEvent.MOUSE_RELEASED, grab, x + 110, y + 60));
            assertEquals(x + 100, popup.getX(), 0.01);
            assertEquals(y + 50, popup.getY(), 0.01);

            toggle.fire();
            // A second fire hides the popup and sets the text back to "show".
            assertFalse(popup.isShowing());
            assertEquals(TimiFXUI.MULTILINGUAL.text("show"), toggle.getText());
            toggle.fire();
            assertTrue(popup.isShowing());
        });
        open(SidebarItem.STYLE);
        // Switching to another page hides the popup.
        fxRun(() -> assertFalse(popup.isShowing()));
    }

    @Test
    void screenIdentifyShowsTheScreenNumbersForFourSeconds() throws Exception {
        Node page = open(SidebarItem.SCREEN);
        // Timing starts before the button fires, so the elapsed time covers the whole display.
        long start = System.nanoTime();
        List<Window> shown = fx(() -> {
            List<Window> before = new ArrayList<>(Window.getWindows());
            find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("fx.example.screen.show_identify").equals(b.getText())).fire();
            // Windows that were not there before the fire and are showing are the identify
            // windows, one per screen.
            return Window.getWindows().stream().filter(w -> !before.contains(w) && w.isShowing()).toList();
        });
        assertEquals(Screen.getScreens().size(), shown.size());
        // The first window's root is a Label with its screen's number, starting at 1.
        assertEquals("1", fx(() -> ((Label) shown.getFirst().getScene().getRoot()).getText()));
        Thread.sleep(2500);
        assertTrue(fx(() -> shown.stream().allMatch(Window::isShowing)));
        waitFor(() -> shown.stream().noneMatch(Window::isShowing) ? true : null);
        // The windows were still showing at 2.5 s and the whole run took at least 3.9 s, which
        // bounds the time they stayed open.
        assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(3900));
    }

    @Test
    void trayShowsAndRemovesTheIconSendsAMessageAndItsMenuShowsTheWindow() throws Exception {
        // Skipped, not failed, on systems without a tray.
        assumeTrue(SystemTray.isSupported(), "no system tray");
        TrayFXDemo page = (TrayFXDemo) open(SidebarItem.TRAY);
        TrayFX trayFX = TrayFX.getInstance();
        Button show = fx(() -> find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("show").equals(b.getText())));
        Button remove = fx(() -> find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("remove").equals(b.getText())));
        Button send = fx(() -> find(page, Button.class, b -> TimiFXUI.MULTILINGUAL.text("send").equals(b.getText())));
        fxRun(() -> {
            assertTrue(remove.isDisable());
            // Without the icon, sending does nothing; a tooltip set before show() reaches the icon.
            send.fire();
            trayFX.setToolTip("TimiFX");
            show.fire();
            assertTrue(trayFX.isShowing());
            assertEquals("TimiFX", trayFX.getTrayIcon().getToolTip());
            assertTrue(show.isDisable());
            assertFalse(remove.isDisable());
            // Exactly one icon is on the system tray while shown.
            assertEquals(1, SystemTray.getSystemTray().getTrayIcons().length);

            find(page, TextField.class, t -> true).setText("Title");
            find(page, TextArea.class, t -> true).setText("Message");
        });
        // The message shows in a window of its own.
        List<java.awt.Window> before = Arrays.stream(java.awt.Window.getWindows()).filter(java.awt.Window::isShowing).toList();
        fxRun(send::fire);
        waitFor(() -> Arrays.stream(java.awt.Window.getWindows()).anyMatch(w -> w.isShowing() && !before.contains(w)) ? true : null);

        // Menu items are read off the FX thread and used in the FX call below.
        List<MenuItem> menu = trayFX.getMenu().getItems();
        fxRun(() -> {
            assertTrue(menu.stream().anyMatch(i -> TimiFXUI.MULTILINGUAL.text("exit").equals(i.getText())));
            stage.hide();
            // Hides the stage, then the tray menu's "show" item brings it back.
            menu.stream().filter(i -> TimiFXUI.MULTILINGUAL.text("show").equals(i.getText())).findFirst().orElseThrow().fire();
            assertTrue(stage.isShowing());

            remove.fire();
            assertFalse(trayFX.isShowing());
            // Removing the icon leaves the tray empty and enables show again.
            assertEquals(0, SystemTray.getSystemTray().getTrayIcons().length);
            assertFalse(show.isDisable());
        });
    }

    /** Opens the page through its sidebar entry and returns it, laid out */
    private static Node open(SidebarItem item) throws Exception {
        Node page = fx(() -> {
            ToggleButton button = sidebar().get(item.ordinal());
            // Only an unselected entry is fired, so opening the current page leaves it as it is.
            if (!button.isSelected()) {
                button.fire();
            }
            return root.getCenter();
        });
        waitFx(200);
        // CSS and layout are applied at once, so the page's nodes have real sizes for the tests
        // that measure them.
        fxRun(() -> {
            root.applyCss();
            root.layout();
        });
        return page;
    }

    private static List<ToggleButton> sidebar() {
        // Every child of the left node is cast to ToggleButton, so the sidebar must hold nothing
        // else.
        return ((Parent) root.getLeft()).getChildrenUnmodifiable().stream().map(ToggleButton.class::cast).toList();
    }

    private static MouseEvent mouseEvent(EventType<MouseEvent> type, double screenX, double screenY) {
        // Uses the scene point (0, 0) when only screen coordinates matter to the handler.
        return mouseEvent(type, Point2D.ZERO, screenX, screenY);
    }

    private static MouseEvent mouseEvent(EventType<MouseEvent> type, Point2D scene, double screenX, double screenY) {
        // The primary button counts as held for press and drag but not for release and click; the
        // click count is 1 and there is no pick result.
        return new MouseEvent(type, scene.getX(), scene.getY(), screenX, screenY, MouseButton.PRIMARY, 1, false, false, false, false,
                type != MouseEvent.MOUSE_RELEASED && type != MouseEvent.MOUSE_CLICKED, false, false, false, false, false, null);
    }

    private static void click(Node node) {
        // The same press, release and click sequence a real click sends, all at (0, 0).
        Event.fireEvent(node, mouseEvent(MouseEvent.MOUSE_PRESSED, 0, 0));
        Event.fireEvent(node, mouseEvent(MouseEvent.MOUSE_RELEASED, 0, 0));
        Event.fireEvent(node, mouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0));
    }

    /** The value label of a key-value grid row */
    private static Label value(GridPane grid, int row) {
        // Picks the node in column 1 of the given row; that node must be a Label.
        return (Label) grid.getChildren().stream()
                .filter(n -> GridPane.getRowIndex(n) == row && GridPane.getColumnIndex(n) == 1).findFirst().orElseThrow();
    }

    private static <T> T find(Node node, Class<T> type, Predicate<T> test) {
        // Returns the first match in depth-first order, the node itself first, or null when
        // nothing matches.
        return findAll(node, type).stream().filter(test).findFirst().orElse(null);
    }

    /**
     * Walks getChildrenUnmodifiable, so nodes that controls' skins add are found as well.
     */
    private static <T> List<T> findAll(Node node, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(node)) {
            found.add(type.cast(node));
        }
        if (node instanceof Parent parent) {
            for (Node child : parent.getChildrenUnmodifiable()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    /** Polls the call on the FX thread until it gives something, for up to 20 s */
    private static <T> T waitFor(Callable<T> call) throws Exception {
        // The deadline is 20 s; a call that still gives null after it fails with "timed out".
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (true) {
            T result = fx(call);
            if (result != null || System.nanoTime() > end) {
                assertNotNull(result, "timed out");
                return result;
            }
            Thread.sleep(100);
        }
    }

    private static String text(Language.Enum language, String key) throws Exception {
        Properties properties = new Properties();
        // Reads the language file straight from the class path as UTF-8, so expected texts do not
        // depend on the language the running program currently uses.
        try (Reader reader = new InputStreamReader(ExamplesTest.class.getResourceAsStream("/timifx/language/" + language + ".properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties.getProperty(key);
    }
}
