/*
 * Lists the sidebar entries in display order, each pairing a language-map key with the page class
 * shown for it. Main makes one toggle per constant in declaration order and gets each page from
 * the injection container by class. TRAY is the exception: its page is built by Main itself, and
 * only when the system has a tray.
 */
package com.quameria.fx.ui.examples.component.sidebar;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.examples.component.AbstractPane;
import com.quameria.fx.ui.examples.view.pages.Style;
import com.quameria.fx.ui.examples.view.pages.Welcome;
import com.quameria.fx.ui.examples.view.pages.component.XPaginationDemo;
import com.quameria.fx.ui.examples.view.pages.component.XTabPaneDemo;
import com.quameria.fx.ui.examples.view.pages.component.XTreeViewDemo;
import com.quameria.fx.ui.examples.view.pages.other.DraggableNodeDemo;
import com.quameria.fx.ui.examples.view.pages.other.DraggableWindowDemo;
import com.quameria.fx.ui.examples.view.pages.other.ScreenFXDemo;
import com.quameria.fx.ui.examples.view.pages.other.TrayFXDemo;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 侧边栏项，一项一页
 */
@AllArgsConstructor
public enum SidebarItem {

    /**
     * Declaration order is the sidebar order; WELCOME comes first, so it is the page Main selects
     * at start.
     */
    WELCOME("fx.example.sidebar.welcome", Welcome.class),
    STYLE("fx.example.sidebar.style", Style.class),
    X_PAGINATION("fx.example.sidebar.x_pagination", XPaginationDemo.class),
    X_TAB_PANE("fx.example.sidebar.x_tab_pane", XTabPaneDemo.class),
    X_TREE_VIEW("fx.example.sidebar.x_tree_view", XTreeViewDemo.class),
    DRAGGABLE_NODE("fx.example.sidebar.draggable_node", DraggableNodeDemo.class),
    DRAGGABLE_WINDOW("fx.example.sidebar.draggable_window", DraggableWindowDemo.class),
    SCREEN("fx.example.sidebar.screen", ScreenFXDemo.class),
    /**
     * TRAY's class is never looked up as a bean; Main uses its own TrayFXDemo instead, or null
     * when there is no tray.
     */
    TRAY("fx.example.sidebar.tray", TrayFXDemo.class);

    /** 文本映射键 */
    private final String key;

    /** 页面 */
    @Getter
    private final Class<? extends AbstractPane> page;

    /**
     * @return 侧边栏文本
     */
    public String getText() {
        // The text is looked up on each call, in the language chosen once for MULTILINGUAL.
        return TimiFXUI.MULTILINGUAL.text(key);
    }
}
