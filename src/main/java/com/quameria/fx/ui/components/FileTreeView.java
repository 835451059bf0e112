/*
 * Shows the file system roots as a tree whose directory nodes load their children on an
 * asynchronous task each time they are expanded. Entries are kept only if every predicate in
 * itemFilters accepts them, and hidden files are filtered out unless showHide is set. A context
 * menu, with matching key shortcuts, creates, renames, refreshes and deletes entries, and each
 * action refreshes the affected node afterwards. selectItem navigates to a path by queuing its
 * ancestors root-first in selectDeque. Expanding a matching node loads its children, and that load
 * pops the next ancestor and continues the chain. The tree is disabled while the queue is
 * non-empty.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.ObservableUtils;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.task.RunAsync;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.alert.AlertButton;
import com.quameria.fx.ui.components.alert.AlertConfirm;
import com.quameria.fx.ui.components.alert.AlertTextField;
import com.quameria.fx.ui.components.alert.AlertTips;
import com.quameria.io.IO;
import com.quameria.java.TimiJava;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.bean.CallbackArgReturn;
import com.quameria.utils.OS;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.text.Text;

import javax.naming.NoPermissionException;

/**
 * TreeView 形式呈现文件
 */
public class FileTreeView extends XTreeView<File> implements TimiFXUI.Colorful {

    /**
     * True while a selectItem navigation still has path components queued; it disables the whole
     * view.
     */
    protected final BooleanBinding findingItem;
    protected final BooleanProperty showHide;
    /**
     * Pending path components of a selectItem navigation, ordered from the file system root down
     * to the target.
     */
    protected final ObservableList<File> selectDeque = FXCollections.synchronizedObservableList(FXCollections.observableArrayList());
    /**
     * A copy-on-write list, so the loop in asyncLoadChildren iterates a snapshot that is
     * unaffected by filters added or removed meanwhile.
     */
    protected final List<CallbackArgReturn<File, Boolean>> itemFilters;

    public FileTreeView() {
        showHide = new SimpleBooleanProperty(false);
        itemFilters = new CopyOnWriteArrayList<>();
        findingItem = Bindings.isNotEmpty(selectDeque);

        disableProperty().bind(findingItem);

        setCellFactory(view -> new TreeCell<>() {
            final Label loading = new Label(MULTILINGUAL.text("loading"));

            final Text iconFile = TimiFXIcon.fromName("FILE");
            final Text iconDirectory = TimiFXIcon.fromName("FOLDER");

            {
                // Icons turn light only on a selected cell while the tree itself has focus.
                iconFile.fillProperty().bind(Bindings.when(FileTreeView.this.focusedProperty().and(selectedProperty()))
                        .then(GRAY_WHITE).otherwise(GRAY));
                iconDirectory.fillProperty().bind(Bindings.when(FileTreeView.this.focusedProperty().and(selectedProperty()))
                        .then(GRAY_WHITE).otherwise(GRAY));
            }

            @Override
            protected void updateItem(File file, boolean empty) {
                super.updateItem(file, empty);
                // A null value marks the placeholder child shown while a directory loads. Roots
                // such as "/" have an empty name, so their full path is shown instead.
                if (empty) {
                    setText("");
                    setGraphic(null);
                } else if (file == null) {
                    setGraphic(loading);
                } else {
                    if (TimiJava.isEmpty(file.getName())) {
                        setText(file.toString());
                    } else {
                        setText(file.getName());
                    }
                    setGraphic(file.isFile() ? iconFile : iconDirectory);
                }
            }
        });

        MenuItem menuMkdir = new MenuItem(MULTILINGUAL.text("file.mkdir"), TimiFXIcon.fromName("FOLDER_ADD"));
        MenuItem menuRename = new MenuItem(MULTILINGUAL.text("rename"));
        MenuItem menuRefresh = new MenuItem(MULTILINGUAL.text("refresh"), TimiFXIcon.fromName("REFRESH"));
        MenuItem menuDestroy = new MenuItem(MULTILINGUAL.text("delete"), TimiFXIcon.fromName("FAIL", RED));
        setContextMenu(new ContextMenu(menuMkdir, menuRename, menuRefresh, TimiFXUI.sep(), menuDestroy));

        // Creating a folder is allowed under the same condition as refresh: one selected
        // directory.
        menuMkdir.disableProperty().bind(menuRefresh.disableProperty());
        menuMkdir.setOnAction(e -> mkdir(getSelectionModel().getSelectedItem()));
        menuRename.disableProperty().bind(ObservableUtils.onlyOnceInList(getSelectionModel().getSelectedItems()).not());
        menuRename.setOnAction(e -> rename(getSelectionModel().getSelectedItem()));
        menuRefresh.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            List<TreeItem<File>> items = getSelectionModel().getSelectedItems();
            // Refresh is enabled only for exactly one selected item that is a directory.
            return items == null || items.size() != 1 || items.getFirst().getValue().isFile();
        }, getSelectionModel().selectedItemProperty()));
        menuRefresh.setOnAction(e -> refreshItem(getSelectionModel().getSelectedItem()));
        List<File> roots = List.of(File.listRoots());
        // Delete is disabled for an empty selection or when any selected entry is a file system
        // root.
        menuDestroy.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            ObservableList<TreeItem<File>> items = getSelectionModel().getSelectedItems();
            if (items.isEmpty()) {
                return true;
            } else {
                for (TreeItem<File> item : items) {
                    if (roots.contains(item.getValue())) {
                        return true;
                    }
                }
                return false;
            }
        }, getSelectionModel().getSelectedItems()));
        // The live selection is copied so the list stays fixed through the confirmation dialog and
        // the background deletion.
        menuDestroy.setOnAction(e -> destroy(new ArrayList<>(getSelectionModel().getSelectedItems())));

        // A shortcut fires its menu item only while the item is enabled, as the menu does.
        CallbackArg<MenuItem> fire = item -> {
            if (!item.isDisable()) {
                item.fire();
            }
        };
        // Shortcuts act on key release. F2, F5 and Delete require no modifiers, and a new folder
        // needs Ctrl+Shift+N.
        addEventFilter(KeyEvent.KEY_RELEASED, e -> {
            boolean control = e.isControlDown();
            boolean shift = e.isShiftDown();
            boolean alt = e.isAltDown();
            KeyCode code = e.getCode();
            if (!control && !shift && !alt) {
                switch (code) {
                    case F2 -> fire.handler(menuRename);
                    case F5 -> fire.handler(menuRefresh);
                    case DELETE -> fire.handler(menuDestroy);
                }
            }
            if (control && shift && !alt) {
                switch (code) {
                    case N -> fire.handler(menuMkdir);
                }
            }
        });

        // 过滤隐藏文件
        CallbackArgReturn<File, Boolean> filterHidden = file -> !file.isHidden();
        itemFilters.add(filterHidden);
        // The listener fires only on an actual change, so the hidden-file filter is never added
        // twice.
        showHide.addListener((obs, o, n) -> {
            if (isShowHide()) {
                itemFilters.remove(filterHidden);
            } else {
                itemFilters.add(filterHidden);
            }
        });

        for (File root : roots) {
            getRoots().add(new FileItem(root));
        }
    }

    /**
     * The new folder's path is the selected node's fitted absolute path with the typed name
     * appended. The node is refreshed afterwards so the folder appears. A permission error shows
     * an error tip instead.
     */
    public void mkdir(TreeItem<File> base) {
        if (base == null) {
            return;
        }
        AlertTextField alert = new AlertTextField(MULTILINGUAL.text("file.mkdir"));
        alert.setTips(MULTILINGUAL.text("name"));
        alert.setOnActionEvent(action -> {
            if (action == AlertButton.Action.CONFIRM) {
                try {
                    IO.dir(IO.fitPath(base.getValue().getAbsolutePath()) + alert.getText());
                    refreshItem(base);
                } catch (NoPermissionException ex) {
                    ex.printStackTrace();
                    AlertTips.error(getScene().getWindow(), MULTILINGUAL.text("file.tips.mkdir_fail"));
                }
            }
            return true;
        });
        alert.autoSize().showRelativeCenter(getScene().getWindow());
    }

    public void rename(TreeItem<File> file) {
        if (file == null) {
            return;
        }
        AlertTextField alert = new AlertTextField(MULTILINGUAL.text("file.rename"));
        alert.setTips(MULTILINGUAL.text("name"));
        alert.setOnActionEvent(action -> {
            if (action == AlertButton.Action.CONFIRM) {
                IO.rename(file.getValue(), alert.getText());
                // The parent is refreshed because it lists the renamed entry. For a root,
                // getParent is null and refreshItem ignores it.
                refreshItem(file.getParent());
            }
            return true;
        });
        alert.autoSize().showRelativeCenter(getScene().getWindow());
    }

    /**
     * Deletes on a background task, then refreshes one node: the parent of the shallowest deleted
     * item, or the item itself if it has no parent. For example, with items at levels 3 and 2, the
     * level-2 item's parent is refreshed. Ties keep the first item found, and any exception shows
     * an error tip.
     */
    public void destroy(List<TreeItem<File>> files) {
        if (TimiJava.isEmpty(files)) {
            return;
        }
        new AlertConfirm(MULTILINGUAL.text("file.destroy")) {

            @Override
            protected void onConfirm() {
                new RunAsync<TreeItem<File>>() {

                    @Override
                    protected TreeItem<File> call() {
                        List<File> items = files.stream().map(TreeItem::getValue).toList();
                        for (File file : items) {
                            IO.destroy(file);
                        }

                        int minLevel = Integer.MAX_VALUE;
                        TreeItem<File> item = null;
                        for (int i = 0; i < items.size(); i++) {
                            int level = getTreeItemLevel(files.get(i));
                            if (level < minLevel) {
                                minLevel = level;
                                item = files.get(i);
                                if (item.getParent() != null) {
                                    item = item.getParent();
                                }
                            }
                        }
                        return item;
                    }

                    @Override
                    protected void onFinish(TreeItem<File> item) {
                        if (item != null) {
                            refreshItem(item);
                        }
                    }

                    @Override
                    protected void onException(Throwable e) {
                        AlertTips.error(getScene().getWindow(), MULTILINGUAL.text("file.tips.destroy_fail"));
                    }

                }.start();
            }
        }.autoSize().showRelativeCenter(getScene().getWindow());
    }

    /**
     * Anything other than a FileItem, including null, is ignored. The children are replaced by a
     * single loading placeholder until the asynchronous load fills them.
     */
    public void refreshItem(TreeItem<File> treeItem) {
        if (treeItem instanceof FileItem fileItem) {
            fileItem.getChildren().clear();
            fileItem.getChildren().add(new FileItem());
            fileItem.asyncLoadChildren();
        }
    }

    public void refreshItem(FileItem fileItem) {
        fileItem.getChildren().clear();
        fileItem.getChildren().add(new FileItem());
        fileItem.asyncLoadChildren();
    }

    public void selectItem(String path) {
        // An empty path falls back to the current working directory.
        if (TimiJava.isEmpty(path)) {
            path = "./";
        }
        selectItem(new File(path));
    }

    public void selectItem(File file) {
        // A missing target falls back to the working directory. Each ancestor is pushed to the
        // front, so /home/a/b.txt queues [/, /home, /home/a, /home/a/b.txt].
        File parent = file.getAbsoluteFile();
        if (!parent.exists()) {
            parent = new File("./").getAbsoluteFile();
        }
        do {
            selectDeque.addFirst(parent);
        } while ((parent = parent.getParentFile()) != null);

        if (TimiJava.isNotEmpty(selectDeque)) {
            for (TreeItem<File> root : getRoots()) {
                // Every root is collapsed first, so setExpanded(true) on the matching root always
                // fires a change and reloads it even if it was open. Its load then consumes the
                // next queued component.
                root.setExpanded(false);
                if (root.getValue().equals(selectDeque.getFirst())) {
                    selectDeque.removeFirst();
                    root.setExpanded(true);
                    if (TimiJava.isEmpty(selectDeque)) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * 添加文件过滤（过滤为 false 将会隐藏文件）
     *
     * @param itemFilter 过滤器
     */
    public void addItemFilter(CallbackArgReturn<File, Boolean> itemFilter) {
        itemFilters.add(itemFilter);
    }

    /**
     * 移除文件过滤
     *
     * @param itemFilter 过滤器
     */
    public void removeItemFilter(CallbackArgReturn<File, Boolean> itemFilter) {
        itemFilters.remove(itemFilter);
    }

    public void setShowHide(boolean showHide) {
        this.showHide.set(showHide);
    }

    public boolean isShowHide() {
        return showHide.get();
    }

    public BooleanProperty showHideProperty() {
        return showHide;
    }

    public BooleanBinding findingItemProperty() {
        return findingItem;
    }


    /**
     * 树形文件结构
     */
    public final class FileItem extends TreeItem<File> {

        /**
         * A null-valued item is the loading placeholder.
         */
        FileItem() {
            this(null);
        }

        FileItem(File file) {
            super(file);
            // Directories start with one placeholder child so they show an expand arrow before
            // anything is listed.
            if (file != null && file.isDirectory()) {
                getChildren().add(new FileItem(null));
            }
            // Expanding selects this node and reloads its children. Collapsing appends a
            // placeholder, which the next load's setAll replaces with the rest.
            expandedProperty().addListener((obs, o, isExpanded) -> {
                if (isExpanded) {
                    getSelectionModel().clearSelection();
                    getSelectionModel().select(this);
                    asyncLoadChildren();
                } else {
                    getChildren().add(new FileItem());
                }
            });
        }

        /**
         * 展开子列表
         */
        void asyncLoadChildren() {
            // Lists the directory on the asynchronous task, sorted by name. Each entry must pass
            // every filter, and the first filter to return false skips it. An unlistable directory
            // yields no children. The second callback installs the result and advances any pending
            // selectItem chain.
            RunAsync.callbackReturn(
                    () -> {
                        List<FileItem> fileItems = new ArrayList<>();
                        File[] files = getValue().listFiles();
                        if (files != null) {
                            List<File> fileList = Arrays.stream(files).sorted(OS.FileSystem.COMPARATOR_FILE_NAME).toList();
                            fileLoop:
                            for (File file : fileList) {
                                // 文件过滤
                                for (CallbackArgReturn<File, Boolean> itemFilter : itemFilters) {
                                    if (!itemFilter.handler(file)) {
                                        continue fileLoop;
                                    }
                                }
    
                                fileItems.add(new FileItem(file));
                            }
                        }
                        return fileItems;
                    },
                    items -> {
                        getChildren().setAll(items);
                        if (TimiJava.isNotEmpty(selectDeque)) {
                            // The head is used up even if no child matches it. A matching
                            // directory is expanded, which loads it and continues the chain; a
                            // matching file is selected. With no match (a filtered or unreadable
                            // entry) the chain ends here.
                            File file = selectDeque.removeFirst();
                            for (FileItem item : items) {
                                if (!item.getValue().equals(file)) {
                                    continue;
                                }
                                if (item.getValue().isDirectory()) {
                                    item.setExpanded(true);
                                } else {
                                    getSelectionModel().clearSelection();
                                    getSelectionModel().select(item);
                                }
                                file = null;
                                break;
                            }
                            if (file != null) {
                                selectDeque.clear();
                            }
                            if (TimiJava.isEmpty(selectDeque)) {
                                // Once the navigation finishes, the view scrolls so the selection
                                // sits about five rows below the top.
                                Platform.runLater(() -> scrollTo(getSelectionModel().getSelectedIndex() - 5));
                            }
                        }
                    }
            );
        }
    }
}
