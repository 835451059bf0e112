/*
 * A time-of-day picker whose value is milliseconds since midnight, shown in a read-only text field
 * as HH:mm:ss. A clock button opens a popup below the field with hour, minute and second lists and
 * a now button. Turning the mouse wheel over a list moves its selection by one and rebuilds the
 * value from the three selected indices. The listener on the value then checks the range, rewrites
 * the text and reselects the lists. The wheel, the now button and setValue all end by setting the
 * value, and that listener keeps the text and lists in step.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.TimiFX;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.utils.Time;

import java.time.LocalDate;
import java.time.LocalDateTime;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Popup;

/**
 * 时间拾取器
 */
public class TimePicker extends HBox implements TimiFXUI {

    private static final String STYLE_CLASS = "time-picker";

    private final Popup popup;

    private final TextField textField;
    private final ListView<String> hour;
    private final ListView<String> minute;
    private final ListView<String> second;

    /**
     * Starts at -1, outside the allowed range, so the setValue(0) at the end of the constructor is
     * a change and fires the listener that fills in the text.
     */
    private final IntegerProperty value = new SimpleIntegerProperty(-1);

    public TimePicker() {
        textField = new TextField();
        textField.setEditable(false);
        textField.setAlignment(Pos.CENTER);
        textField.setPrefWidth(70);
        // Suppresses the context menu on the read-only field.
        textField.setOnContextMenuRequested(Event::consume);

        IconButton button = new IconButton(TimiFXIcon.fromName("CLOCK")).withBackground();
        button.getStyleClass().add("border-trb");

        hour = new ListView<>();
        minute = new ListView<>();
        second = new ListView<>();
        hour.getStyleClass().add("border-rb");
        minute.getStyleClass().add("border-rb");
        second.getStyleClass().add("border-b");

        Button now = new Button(MULTILINGUAL.text("now"));
        now.getStyleClass().add("border-l");

        BorderPane root = new BorderPane();
        BorderPane.setAlignment(now, Pos.CENTER_RIGHT);
        root.setEffect(Shadow.POPUP);
        root.setBorder(Stroke.DEFAULT);
        root.setPrefSize(140, 211);
        root.setBackground(BG.DEFAULT);
        root.setCenter(new HBox(hour, minute, second));
        root.setBottom(now);

        popup = new Popup();
        popup.getContent().setAll(root);

        // The lists are scrolled before the popup opens, and popup.setOnShown repeats this once
        // the popup is on screen.
        button.setOnAction(e -> {
            // 滚动到当前值
            hour.scrollTo(hour.getSelectionModel().getSelectedIndex() - 3);
            minute.scrollTo(minute.getSelectionModel().getSelectedIndex() - 3);
            second.scrollTo(second.getSelectionModel().getSelectedIndex() - 3);
            // 在输入框下方弹出
            final Bounds b = textField.localToScreen(textField.getLayoutBounds());
            // Auto-hide closes the popup when focus leaves it.
            popup.setAutoHide(true);
            // Anchored to the field's screen bounds: its left edge and its bottom, shifted by
            // small fixed offsets.
            popup.show(textField, b.getMinX() - 5, b.getMaxY() - 6);
        });

        // 基础结构
        getStyleClass().add(STYLE_CLASS);
        setAlignment(Pos.CENTER_LEFT);
        getChildren().addAll(textField, button);

        // 配置项默认数据
        for (int i = 0; i < 24; i++) hour.getItems().add(String.format("%02d", i));
        for (int i = 0; i < 60; i++) minute.getItems().add(String.format("%02d", i));
        // Seconds reuse the same "00" to "59" strings as minutes.
        second.getItems().addAll(minute.getItems());
        hour.getSelectionModel().select(0);
        minute.getSelectionModel().select(0);
        second.getSelectionModel().select(0);

        // Shared by all three lists; the event source tells which list turned. Each event moves
        // one step whatever the size of its delta, and stops at the first and last items.
        EventHandler<ScrollEvent> middleScroll = e -> {
            if (e.getSource() instanceof ListView<?> list) {
                if (e.getDeltaY() < 0) {
                    // 滚轮向下
                    if (list.getSelectionModel().getSelectedIndex() < list.getItems().size() - 1) {
                        list.getSelectionModel().selectNext();
                    }
                } else {
                    // 滚轮向上
                    if (0 < list.getSelectionModel().getSelectedIndex()) {
                        list.getSelectionModel().selectPrevious();
                    }
                }
                // 滚动使选中项靠近可视区域中部
                list.scrollTo(list.getSelectionModel().getSelectedIndex() - 3);
                // 合并数值到 value
                int h = (hour.getSelectionModel().getSelectedIndex() * 60 * 60 * 1000);
                int m = (minute.getSelectionModel().getSelectedIndex() * 60 * 1000);
                int s = (second.getSelectionModel().getSelectedIndex() * 1000);
                setValue(h + m + s);
                // Consuming in the filter keeps the list from also scrolling its viewport by the
                // wheel.
                e.consume();
            }
        };

        hour.addEventFilter(ScrollEvent.SCROLL, middleScroll);
        minute.addEventFilter(ScrollEvent.SCROLL, middleScroll);
        second.addEventFilter(ScrollEvent.SCROLL, middleScroll);

        TimiFX.hoverFocus(hour);
        TimiFX.hoverFocus(minute);
        TimiFX.hoverFocus(second);

        value.addListener((observable, oldValue, newValue) -> {
            // Same bounds as setValue, checked here too because valueProperty() can be set
            // directly.
            if (value.get() < 0 || 86400000L < value.get()) {
                throw new IllegalArgumentException("value must in [0, 86400000]");
            }
            // The text is the wall-clock time the value counts from midnight, with no clock change
            // in between, as the list selections below read it.
            LocalDateTime ldt = LocalDate.now().atStartOfDay().plusSeconds(value.get() / 1000);
            textField.setText("%02d:%02d:%02d".formatted(ldt.getHour(), ldt.getMinute(), ldt.getSecond()));
            // Reverses the wheel sum. For 5415000: s = 5415, h = 1, minute = 90 - 60 = 30, second
            // = 15, and the text reads "01:30:15". Milliseconds below a second are dropped.
            int s = value.get() / 1000;
            int h = (s / 60) / 60;
            hour.getSelectionModel().select(h);
            minute.getSelectionModel().select((s / 60) - (h * 60));
            second.getSelectionModel().select(s % 60);
        });

        now.setOnAction(e -> {
            // The clock is read once, and the value is its wall-clock time of day, so the value, the
            // text and the selections agree.
            LocalDateTime ldt = Time.toLocalDateTime(Time.now());
            // Milliseconds of the day; for example, 13:05:09.250 gives 47109250.
            value.set((int) (ldt.toLocalTime().toNanoOfDay() / 1_000_000));
            // The listener sets these same indices when the value changes. Selecting here also
            // covers a press where the value is unchanged and the listener does not run.
            hour.getSelectionModel().select(ldt.getHour());
            minute.getSelectionModel().select(ldt.getMinute());
            second.getSelectionModel().select(ldt.getSecond());
            // 滚动到当前值
            hour.scrollTo(hour.getSelectionModel().getSelectedIndex() - 3);
            minute.scrollTo(minute.getSelectionModel().getSelectedIndex() - 3);
            second.scrollTo(second.getSelectionModel().getSelectedIndex() - 3);
        });
        popup.setOnShown(e -> {
            // 滚动到当前值
            hour.scrollTo(hour.getSelectionModel().getSelectedIndex() - 3);
            minute.scrollTo(minute.getSelectionModel().getSelectedIndex() - 3);
            second.scrollTo(second.getSelectionModel().getSelectedIndex() - 3);
        });

        setValue(0);
    }

    public int getValue() {
        return value.get();
    }

    public IntegerProperty valueProperty() {
        return value;
    }

    public void setValue(int value) {
        // Checked before the property changes, so a bad argument leaves the value as it was. The
        // upper bound is inclusive.
        if (value < 0 || 86400000L < value) {
            throw new IllegalArgumentException("value must in [0, 86400000]");
        }
        this.value.set(value);
    }
}
