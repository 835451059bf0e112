/*
 * Opens one undecorated, always-on-top square window on each screen in ScreenFX.SCREENS, showing
 * that screen's position in the list. showIdentify keeps every window it opens in a list, and
 * hideIdentify closes them all and empties the list. Calling showIdentify twice without hiding in
 * between opens a second set; both sets are in the list, so one hideIdentify closes them all.
 */
package com.quameria.fx.ui;

import com.quameria.fx.TimiFX;
import com.quameria.fx.utils.ScreenFX;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.text.Font;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 屏幕标识
 * <p>
 * 在每个屏幕中央显示其序号（{@link ScreenFX#SCREENS} 中的位置，从 1 开始）
 */
public class ScreenIdentify implements TimiFXUI {

    private static final double SIZE = 200;

    /** 标识窗体 */
    private final List<Stage> stages = new ArrayList<>();

    /**
     * 显示屏幕标识
     */
    public void showIdentify() {
        for (int i = 0; i < ScreenFX.SCREENS.size(); i++) {
            Screen screen = ScreenFX.SCREENS.get(i);

            // The number is i + 1, so the first screen in the list shows 1.
            Label number = new Label(String.valueOf(i + 1));
            // The font is 0.6 of the window side (200 × 0.6 = 120), which leaves a margin inside
            // the square.
            number.setFont(Font.font(SIZE * 0.6));
            number.setAlignment(Pos.CENTER);
            number.setBackground(BG.DEFAULT);
            number.setBorder(Stroke.DEFAULT);
            number.setPrefSize(SIZE, SIZE);

            Stage stage = new Stage(StageStyle.UNDECORATED);
            stage.setScene(new Scene(number));
            stage.setAlwaysOnTop(true);
            // Sized before centring, so the centring has the window's size to work with.
            stage.setWidth(SIZE);
            stage.setHeight(SIZE);
            TimiFX.relativeCenter4Screen(screen, stage);
            stage.show();
            stages.add(stage);
        }
    }

    /**
     * 关闭屏幕标识
     */
    public void hideIdentify() {
        for (Stage stage : stages) {
            stage.close();
        }
        // Emptied so that the next showIdentify starts a fresh list and stages that are already
        // closed are not closed again.
        stages.clear();
    }
}
