package com.quameria.fx.ui.components;

import com.quameria.fx.ui.TimiFXUI;

import javafx.collections.ObservableList;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;

/**
 * 多根节点 TreeView
 * <p>
 * 真实根节点隐藏，其子节点即为各个根节点
 */
public class XTreeView<T> extends TreeView<T> implements TimiFXUI {

    public XTreeView() {
        // The root is a holder only; its value stays null.
        super(new TreeItem<>());
        setShowRoot(false);
        // The root is kept expanded, since with showRoot off its children, the visible roots, show
        // only while it is expanded.
        getRoot().setExpanded(true);
        // Several items may be selected at once, as FileTreeView's delete works on the selection.
        getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
    }

    /**
     * 获取根节点列表
     *
     * @return 隐藏根节点的子节点列表
     */
    public ObservableList<TreeItem<T>> getRoots() {
        return getRoot().getChildren();
    }
}
