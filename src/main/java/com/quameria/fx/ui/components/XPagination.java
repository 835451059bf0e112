/*
 * Paging bar made of prev and next buttons plus three groups of page toggle buttons. Each button's
 * index and visibility are bindings on the current page ip and the page count cp, and cp is
 * derived from the total length lp and the page size sp. All 17 buttons always exist; the bindings
 * decide which are shown, and an ellipsis label between groups collapses when not needed.
 * Selecting a button writes its index to ip. A listener on sp, ip and lp reselects the matching
 * visible button, resets ip to 0 past the last page, and precomputes the prev and next targets.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

/**
 * 分页组件，样式由样式表控制，基本布局如下：
 * <pre>
 * (<) [0 ~ 5] (..) [ip - 2 ~ ip + 2] (..) [cp - 6 ~ cp - 1] (>)
 * </pre>
 * lp 为数据总量，sp 为每页数量，cp 为总页数，ip 为当前页下标
 *
 */
public class XPagination extends HBox implements TimiFXUI {

    private static final String STYLE_CLASS = "x-pagination";

    /**
     * A press on the button already selected is consumed, so clicking the current page cannot
     * deselect it and leave no page selected.
     */
    public static final EventHandler<MouseEvent> EVENT_TOGGLE_BUTTON = e -> {
        if (e.getSource() instanceof ToggleButton btn && btn.isSelected()) {
            e.consume();
        }
    };

    private final IconButton prev, next;
    /**
     * Targets for prev and next, refreshed by paramsListener whenever ip, sp or lp change.
     */
    private int prevI, nextI;

    /**
     * lp is the total item count, sp the page size, cp the derived page count and ip the
     * zero-based current page.
     */
    private final LongProperty lp = new SimpleLongProperty();
    private final IntegerProperty ip = new SimpleIntegerProperty(),
            sp = new SimpleIntegerProperty(),
            cp = new SimpleIntegerProperty();

    public XPagination() {
        // Ceiling division in double: 25 items at 10 per page gives ceil(2.5) = 3 pages, and 0
        // items gives 0. sp starts at 0: until setSize runs, 0/0 is NaN and casts to 0, and a
        // positive length gives infinity, which casts to Integer.MAX_VALUE.
        cp.bind(Bindings.createIntegerBinding(() -> {
            long total = lp.get();
            int pageSize = sp.get();
            return (int) Math.ceil(1d * total / pageSize);
        }, sp, lp));

        List<PageButton> pageButtons = new ArrayList<>();

        prev = new IconButton(TimiFXIcon.fromName("ARROW_1_W")).withBackground();
        prev.getStyleClass().add("border-n");
        prev.setMaxHeight(Double.MAX_VALUE);
        // Disabled on the first page.
        prev.disableProperty().bind(ip.isEqualTo(0));
        getChildren().add(prev);

        // 0 ~ 5
        for (int i = 0; i < 6; i++) {
            // Front group with fixed indices 0 to 5. Index 0 is always shown; the others show when
            // cp is below 8 and the page exists, or with 8+ pages while ip < 4. For example cp=5
            // shows indices 1 to 4 and hides 5.
            PageButton tb = new PageButton();
            tb.indexProperty.set(i);
            if (0 < i) {
                tb.visibleProperty().bind(cp.greaterThan(i).and(cp.lessThan(8))
                        .or(cp.greaterThan(7).and(ip.lessThan(4))));
            } else {
                tb.getStyleClass().add("border-lr");
            }
            pageButtons.add(tb);
            getChildren().add(tb);
        }

        // ..
        Label leftEllipsis = new Label("..");
        leftEllipsis.setAlignment(Pos.CENTER);
        leftEllipsis.setPrefWidth(32);
        leftEllipsis.setBorder(Stroke.RIGHT);
        leftEllipsis.setMaxHeight(Double.MAX_VALUE);
        // With 8+ pages and ip > 3, the front group is reduced to page 1 and this ellipsis follows
        // it.
        leftEllipsis.visibleProperty().bind(cp.greaterThan(7).and(ip.greaterThan(3)));
        leftEllipsis.managedProperty().bind(leftEllipsis.visibleProperty());
        getChildren().add(leftEllipsis);

        // ip - 2 ~ ip + 2
        for (int i = 0; i < 5; i++) {
            // Middle group covers ip-2 to ip+2 and shows only when cp > 8 and 3 < ip < cp-4; for
            // cp=20 and ip=10 it shows indices 8 to 12, labelled 9 to 13.
            PageButton tb = new PageButton();
            tb.indexProperty.bind(ip.add(i - 2));
            tb.visibleProperty().bind(cp.greaterThan(8).and(ip.greaterThan(3).and(ip.lessThan(cp.subtract(4)))));
            pageButtons.add(tb);
            getChildren().add(tb);
        }

        // ..
        Label rightEllipsis = new Label("..");
        rightEllipsis.setAlignment(Pos.CENTER);
        rightEllipsis.setPrefWidth(32);
        rightEllipsis.setMaxHeight(Double.MAX_VALUE);
        rightEllipsis.setBorder(Stroke.RIGHT);
        // Shown with 8+ pages while ip < cp-4, separating the front or middle group from the last
        // page.
        rightEllipsis.visibleProperty().bind(cp.greaterThan(7).and(ip.lessThan(cp.subtract(4))));
        rightEllipsis.managedProperty().bind(rightEllipsis.visibleProperty());
        getChildren().add(rightEllipsis);

        // cp - 6 ~ cp - 1
        for (int i = 0; i < 6; i++) {
            // End group with indices cp-6 to cp-1. The last button shows once cp > 6, since
            // indices 0 to 5 already cover six pages; the other five show when cp > 7 and ip >
            // cp-5. For example cp=20 and ip=16 shows indices 14 to 19.
            PageButton tb = new PageButton();
            tb.indexProperty.bind(cp.add(i - 6));
            if (i == 5) {
                tb.visibleProperty().bind(cp.greaterThan(6));
            } else {
                tb.visibleProperty().bind(cp.greaterThan(7).and(ip.greaterThan(cp.subtract(5))));
            }
            pageButtons.add(tb);
            getChildren().add(tb);
        }

        next = new IconButton(TimiFXIcon.fromName("ARROW_1_E")).withBackground();
        next.setMaxHeight(Double.MAX_VALUE);
        next.getStyleClass().add("border-n");
        // Disabled on the last page or when there are no pages.
        next.disableProperty().bind(ip.isEqualTo(cp.subtract(1)).or(cp.isEqualTo(0)));

        getStyleClass().add(STYLE_CLASS);
        setBorder(Stroke.DEFAULT);
        // NEGATIVE_INFINITY is Region.USE_PREF_SIZE, so the bar never stretches beyond its
        // preferred size.
        setMaxSize(Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY);
        setAlignment(Pos.BOTTOM_CENTER);
        getChildren().add(next);

        // One group over all buttons keeps a single page selected; an index can appear in two
        // groups, so the listener below picks the first visible match.
        new ToggleGroup().getToggles().addAll(pageButtons);

        for (PageButton button : pageButtons) {
            button.addEventFilter(MouseEvent.MOUSE_PRESSED, EVENT_TOGGLE_BUTTON);
        }
        ChangeListener<Number> paramsListener = (obs, o, n) -> {
            // Computed from ip before any reset; setting ip to 0 below fires this listener again,
            // which recomputes them.
            prevI = ip.get() - 1;
            nextI = ip.get() + 1;

            // Running past the last page resets to the first page, not the last. For example, a
            // shrinking length takes cp from 5 to 2 while ip is 4, and ip becomes 0.
            if (cp.get() - 1 < ip.get()) {
                ip.set(0);
            }
            // Selecting the match writes its own index back to ip, an unchanged value, so this
            // does not loop.
            for (PageButton pageButton : pageButtons) {
                if (ip.get() == pageButton.indexProperty.get() && pageButton.isVisible()) {
                    pageButton.setSelected(true);
                    return;
                }
            }
        };
        sp.addListener(paramsListener);
        ip.addListener(paramsListener);
        lp.addListener(paramsListener);

        // ButtonBase.fire does nothing on a disabled button, so prev() on the first page and
        // next() on the last leave ip unchanged.
        prev.setOnAction(e -> ip.set(prevI));
        next.setOnAction(e -> ip.set(nextI));
    }

    public void prev() {
        prev.fire();
    }

    public void next() {
        next.fire();
    }

    public void setIndex(int index) {
        ip.set(index);
    }

    public int getIndex() {
        return ip.get();
    }

    public IntegerProperty indexProperty() {
        return ip;
    }

    public int getChunk() {
        return cp.get();
    }

    public ReadOnlyIntegerProperty chunkProperty() {
        return cp;
    }

    public void setSize(int size) {
        if (size < 1) {
            throw new IllegalArgumentException("page size range of [1, Integer.MAX_VALUE]");
        }
        sp.set(size);
    }

    public int getSize() {
        return sp.get();
    }

    public IntegerProperty sizeProperty() {
        return sp;
    }

    public void setLength(long length) {
        if (length < 0) {
            throw new IllegalArgumentException("length range of [0, Long.MAX_VALUE]");
        }
        lp.set(length);
    }

    public long getLength() {
        return lp.get();
    }

    public LongProperty lengthProperty() {
        return lp;
    }

    private class PageButton extends ToggleButton implements TimiFXUI {

        /**
         * Zero-based page index; the button text shows index + 1.
         */
        final IntegerProperty indexProperty = new SimpleIntegerProperty();

        public PageButton() {
            getStyleClass().addAll("border-r", "bg-button");

            textProperty().bind(indexProperty.add(1).asString());
            managedProperty().bind(visibleProperty());

            selectedProperty().addListener((obs, o, isSelected) -> {
                if (isSelected) {
                    // Selecting a button pushes its index into ip, which drives paramsListener.
                    ip.set(indexProperty.get());
                }
            });
        }
    }
}
