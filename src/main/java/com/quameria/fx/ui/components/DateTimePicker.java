/*
 * Combines a JavaFX DatePicker with three lists for hour, minute and second. The lists are placed
 * beside the calendar in the popup. A single long value holds the chosen moment, with -1 meaning
 * no value. Picking a date or moving any time selection rebuilds the value from the date plus the
 * three selected indices. setValue works the other way, splitting a timestamp into a date and
 * three indices. The editor text comes from the value through the converter, not from the date
 * alone.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.TimiFX;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.bean.Callback;
import com.quameria.utils.Time;
import com.sun.javafx.scene.control.DatePickerContent;

import java.time.LocalDate;
import java.time.LocalTime;

import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.ListView;
import javafx.scene.control.Skin;
import javafx.scene.control.skin.DatePickerSkin;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Region;
import javafx.util.StringConverter;

import lombok.Getter;

/**
 * 日期时间选择器
 */
public class DateTimePicker extends Region implements TimiFXUI, TimiFXUI.Colorful {

    private final static String STYLE_CLASS = "date-time-picker";

    @Getter
    private final DatePicker datePicker;
    /**
     * Holds -1 while empty; getValue maps any negative to null, but valueProperty exposes the raw
     * -1.
     */
    private final LongProperty value = new SimpleLongProperty(-1L);
    private final BorderPane timePane;
    private final ListView<String> hour = new ListView<>();
    private final ListView<String> minute = new ListView<>();
    private final ListView<String> second = new ListView<>();

    public DateTimePicker() {
        hour.getStyleClass().add("border-rb");
        minute.getStyleClass().add("border-rb");
        second.getStyleClass().add("border-b");
        GridPane hmsPane = new GridPane();
        hmsPane.addRow(0, hour, minute, second);
        Button now = new Button(MULTILINGUAL.text("now_tick"));
        now.getStyleClass().add("border-l");

        timePane = new BorderPane(hmsPane);
        timePane.setBorder(Stroke.EX_LEFT);
        timePane.setEffect(Shadow.IMAGE);
        timePane.setPrefWidth(140);
        timePane.setBackground(BG.DEFAULT);
        timePane.setTranslateY(-1);
        timePane.setBottom(now);
        BorderPane.setAlignment(now, Pos.CENTER_RIGHT);

        datePicker = new DatePicker() {
            @Override
            protected Skin<?> createDefaultSkin() {
                final DatePickerSkin skin = new DatePickerSkin(this) {
                    private BorderPane root;

                    @Override
                    public Node getPopupContent() {
                        Node popupContent = super.getPopupContent();
                        // The wrapper is built only on the first call that yields a
                        // DatePickerContent and is reused on later calls; until then root is still
                        // null and null is returned.
                        if (popupContent instanceof DatePickerContent content && root == null) {
                            // Keeps the time column exactly as tall as the calendar grid beside
                            // it.
                            timePane.prefHeightProperty().bind(content.heightProperty());
                            root = new BorderPane();
                            root.setCenter(popupContent);
                            root.setRight(timePane);
                        }
                        return root;
                    }

                    @Override
                    public void hide() {
                    }
                };

                IconButton clear = new IconButton(TimiFXIcon.fromName("FAIL", Colorful.GRAY));
                clear.getStyleClass().add("border-all");
                // Places the clear button 40 px in from the picker's right edge; it is visible
                // only while a date is set.
                clear.translateXProperty().bind(widthProperty().subtract(40));
                clear.setTranslateY(15);
                clear.visibleProperty().bind(valueProperty().isNotNull());
                clear.setOnAction(e -> clear());
                skin.getChildren().add(clear);

                return skin;
            }
        };
        datePicker.setEditable(false);
        datePicker.prefWidthProperty().bind(widthProperty());
        datePicker.prefHeightProperty().bind(heightProperty());
        datePicker.getEditor().setCursor(Cursor.DEFAULT);
        // toString ignores the date's own fields and formats the combined value, so the editor
        // shows date and time; fromString is never needed because the editor is not editable.
        datePicker.setConverter(new StringConverter<>() {
            @Override
            public String toString(LocalDate object) {
                Long unixTime = value.getValue();
                return object != null && unixTime != null ? Time.toDateTime(unixTime) : "";
            }

            @Override
            public LocalDate fromString(String string) {
                return null;
            }
        });
        datePicker.setOnShown(e -> {
            // Scrolling to index minus three leaves the selected row about three rows below the
            // top of each list.
            hour.scrollTo(hour.getSelectionModel().getSelectedIndex() - 3);
            minute.scrollTo(minute.getSelectionModel().getSelectedIndex() - 3);
            second.scrollTo(second.getSelectionModel().getSelectedIndex() - 3);
        });

        getStyleClass().add(STYLE_CLASS);
        setPrefWidth(200);
        getChildren().add(datePicker);

        for (int i = 0; i < 24; i++) {
            hour.getItems().add(String.format("%02d", i));
        }

        for (int i = 0; i < 60; i++) {
            minute.getItems().add(String.format("%02d", i));
        }
        // Seconds reuse the same "00".."59" strings as minutes.
        second.getItems().addAll(minute.getItems());

        // These selections run before the listeners below are attached, so they do not set a value
        // or a date.
        hour.getSelectionModel().select(0);
        minute.getSelectionModel().select(0);
        second.getSelectionModel().select(0);

        // 滚动
        EventHandler<ScrollEvent> middleScroll = e -> {
            // Scrolling down (negative deltaY) selects the next row and scrolling up the previous
            // one, clamped at both ends. Consuming the event stops the list's own scrolling. Each
            // selection change then fires parseTime.
            if (e.getSource() instanceof ListView<?> list) {
                if (e.getDeltaY() < 0) {
                    if (list.getSelectionModel().getSelectedIndex() < list.getItems().size() - 1) {
                        list.getSelectionModel().selectNext();
                    }
                } else {
                    if (0 < list.getSelectionModel().getSelectedIndex()) {
                        list.getSelectionModel().selectPrevious();
                    }
                }
                list.scrollTo(list.getSelectionModel().getSelectedIndex() - 3);
                e.consume();
            }
        };
        hour.addEventFilter(ScrollEvent.SCROLL, middleScroll);
        minute.addEventFilter(ScrollEvent.SCROLL, middleScroll);
        second.addEventFilter(ScrollEvent.SCROLL, middleScroll);
        // 悬停焦点
        TimiFX.hoverFocus(hour);
        TimiFX.hoverFocus(minute);
        TimiFX.hoverFocus(second);
        now.setOnAction(e -> setValue(Time.now()));

        // Rebuilds value from the current date and the three indices, e.g. index 8, 5 and 30 give
        // 08:05:30 on that date. It does nothing while no date is chosen. LocalTime.of needs every
        // list to have a selection in range.
        Callback parseDate = () -> {
            LocalDate date = datePicker.getValue();
            if (date == null) {
                return;
            }
            int h = hour.getSelectionModel().getSelectedIndex();
            int m = minute.getSelectionModel().getSelectedIndex();
            int s = second.getSelectionModel().getSelectedIndex();
            value.set(Time.fromLocalDateTime(date.atTime(LocalTime.of(h, m, s))));
            // 正确 DatePickerContent 显示数据
            datePicker.getEditor().setText(Time.toDateTime(value.get()));
        };
        datePicker.valueProperty().addListener((obs, o, newDate) -> parseDate.handler());

        // Choosing a time with no date picks today first. That setValue already runs parseDate
        // through the date listener, and the direct call recomputes it once more.
        Callback parseTime = () -> {
            if (datePicker.getValue() == null) {
                datePicker.setValue(LocalDate.now());
            }
            parseDate.handler();
        };
        hour.getSelectionModel().selectedIndexProperty().addListener((obs, o, n) -> parseTime.handler());
        minute.getSelectionModel().selectedIndexProperty().addListener((obs, o, n) -> parseTime.handler());
        second.getSelectionModel().selectedIndexProperty().addListener((obs, o, n) -> parseTime.handler());
    }

    /**
     * Resetting the selections may recompute the value while a date is still set. The date is then
     * nulled, so parseDate stops, and -1 is written last so it overrides those recomputations.
     */
    public void clear() {
        hour.getSelectionModel().select(0);
        minute.getSelectionModel().select(0);
        second.getSelectionModel().select(0);
        hour.scrollTo(0);
        minute.scrollTo(0);
        second.scrollTo(0);
        datePicker.setValue(null);
        value.setValue(-1);
    }

    public void setValue(Long unixTime) {
        // A null or negative timestamp means no value and clears the picker.
        if (unixTime == null || unixTime < 0) {
            clear();
            return;
        }
        // Setting the date and each index triggers listeners that recompute value from partly
        // updated indices; the value is consistent only after the second index is selected.
        value.set(unixTime);
        LocalDate date = Time.toLocalDateTime(unixTime).toLocalDate();
        datePicker.setValue(date);
        // The offset from the day's start is divided by 1000, so timestamps are in milliseconds.
        // For example, 45,296,000 ms gives s=45296, h=12, minute 754−720=34 and second 56, which
        // is 12:34:56.
        int s = (int) ((unixTime - Time.fromLocalDate(date)) / 1000L);
        int h = s / 60 / 60;
        hour.getSelectionModel().select(h);
        minute.getSelectionModel().select(s / 60 - h * 60);
        second.getSelectionModel().select(s % 60);
        hour.scrollTo(hour.getSelectionModel().getSelectedIndex() - 3);
        minute.scrollTo(minute.getSelectionModel().getSelectedIndex() - 3);
        second.scrollTo(second.getSelectionModel().getSelectedIndex() - 3);
    }

    public Long getValue() {
        return -1 < value.getValue() ? value.getValue() : null;
    }

    public LongProperty valueProperty() {
        return value;
    }
}
