/*
 * Builds a static reference page that shows the library's colour swatches, drop-shadow presets and
 * links to its documentation, source and stylesheet. The constructor first creates every label and
 * link as a local, then nests them in a vertical stack of four titled BorderPane sections. The
 * sections use anonymous-subclass initializers to fill grids or rows with those locals. Two
 * colorLabel overloads give every swatch the same padding and thin stroke, and shadowLabel does
 * the same for the shadow samples. The page keeps no state beyond the node tree built once here.
 */
package com.quameria.fx.ui.examples.view.pages;

import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TitleLabel;
import com.quameria.fx.ui.components.XHyperlink;
import com.quameria.fx.ui.examples.component.AbstractPane;
import com.quameria.fx.utils.BgFill;
import com.quameria.fx.utils.Column;
import com.quameria.inject.annotation.Component;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

/**
 * 样式
 */
@Component
public class Style extends AbstractPane {

    /**
     * All nodes are made as effectively final locals before the layout so the anonymous
     * initializer blocks below can capture them; reordering them after the setCenter call would
     * not compile.
     */
    public Style() {
        TitleLabel titleTimiFX = new TitleLabel("TimiFX");
        Label labelTimiFXDocument = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("document"));
        XHyperlink timiFXDocument = new XHyperlink("https://docs.example/fx-docs/TimiFX.html");
        Label labelTimiFXSource = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("source"));
        XHyperlink timiFXSource = new XHyperlink("https://git.example/fx-ui/src/master/src/main/java/TimiFX.java");
        Label labelTimiFXDescription = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("description"));
        Label timiFXDescription = new Label(TimiFXUI.MULTILINGUAL.text("fx.example.style.timifx"));

        TitleLabel titleColor = new TitleLabel(TimiFXUI.MULTILINGUAL.text("color"));
        Label labelFocusColor = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("focus"));
        Label colorFocus = colorLabel(TimiFXUI.MULTILINGUAL.text("default"), TimiFXUI.Colorful.FOCUSED_DEFAULT);
        // Only the default and dark focus swatches and the default icon swatch get a white text
        // fill; every other swatch keeps the Label's normal text colour.
        colorFocus.setTextFill(TimiFXUI.Colorful.WHITE);
        Label colorFocusLight = colorLabel(TimiFXUI.MULTILINGUAL.text("light"), TimiFXUI.Colorful.FOCUSED_LIGHT);
        Label colorFocusDark = colorLabel(TimiFXUI.MULTILINGUAL.text("dark"), TimiFXUI.Colorful.FOCUSED_DARK);
        colorFocusDark.setTextFill(TimiFXUI.Colorful.WHITE);
        Label labelIconColor = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("icon"));
        Label colorIcon = colorLabel(TimiFXUI.MULTILINGUAL.text("default"), TimiFXUI.Colorful.ICON);
        colorIcon.setTextFill(TimiFXUI.Colorful.WHITE);
        Label colorIconHover = colorLabel(TimiFXUI.MULTILINGUAL.text("hover"), TimiFXUI.Colorful.ICON_HOVER);
        Label labelBorderColor = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("border"));
        Label colorBorder = colorLabel(TimiFXUI.MULTILINGUAL.text("default"), TimiFXUI.Colorful.BORDER);
        // This swatch passes a literal Paint instead of a TimiFXUI.Colorful constant, so it goes
        // through the Paint overload, which wraps the colour into a Background.
        Label colorBorderDisable = colorLabel(TimiFXUI.MULTILINGUAL.text("disable"), Paint.valueOf("#E1E1E1"));
        Label labelBackgroundColor = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("background"));
        // TimiFXUI.BG values are Backgrounds, so this resolves to the Background overload
        // directly. The setBorder call after it replaces the TP stroke that colorLabel applied,
        // because the last setBorder wins.
        Label backgroundColor = colorLabel(TimiFXUI.MULTILINGUAL.text("default"), TimiFXUI.BG.DEFAULT);
        backgroundColor.setBorder(TimiFXUI.Stroke.DEFAULT);
        Label backgroundColorTitle = colorLabel(TimiFXUI.MULTILINGUAL.text("title"), TimiFXUI.BG.TITLE);
        // The two title swatches get a fixed preferred width of 100, unlike the others, which size
        // to their text.
        backgroundColorTitle.setPrefWidth(100);
        Label backgroundColorTitleFill = colorLabel(TimiFXUI.MULTILINGUAL.text("fx.example.style.color.bg.title_fill"), TimiFXUI.BG.TITLE_FILL);
        backgroundColorTitleFill.setPrefWidth(100);

        TitleLabel titleShadow = new TitleLabel(TimiFXUI.MULTILINGUAL.text("shadow"));
        Label shadowPopup = shadowLabel(TimiFXUI.MULTILINGUAL.text("fx.example.style.shadow.popup"), TimiFXUI.Shadow.POPUP);
        Label shadowImage = shadowLabel(TimiFXUI.MULTILINGUAL.text("image"), TimiFXUI.Shadow.IMAGE);
        Label shadowDown = shadowLabel(TimiFXUI.MULTILINGUAL.text("fx.example.style.shadow.down"), TimiFXUI.Shadow.DOWN);

        TitleLabel styleFile = new TitleLabel(TimiFXUI.MULTILINGUAL.text("fx.example.style.file"));
        Label labelFile = TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("source"));
        XHyperlink file = new XHyperlink("https://git.example/fx-ui/src/master/src/main/resources/style.css");

        // The page body is one vertical stack with 16 px between sections and 20 px outer padding.
        // Each section is a BorderPane with its TitleLabel in the top slot and content in the
        // centre.
        setCenter(new VBox() {
            {
                setSpacing(16);
                setPadding(new Insets(20));
                // Shared by all four sections: top 10, right 20, bottom 4, left 20. The grids use
                // it as padding, while the shadow row uses it as a margin.
                Insets CONTENT_PADDING = new Insets(10, 20, 4, 20);

                getChildren().addAll(
                        new BorderPane() {
                            {
                                setTop(titleTimiFX);
                                setCenter(new GridPane() {
                                    {
                                        // Two column constraints: addRow puts the key label in
                                        // column 0 (Column.KEY) and the value in column 1
                                        // (Column.VALUE_FILL).
                                        getColumnConstraints().addAll(Column.KEY, Column.VALUE_FILL);
                                        setVgap(8);
                                        setHgap(10);
                                        setPadding(CONTENT_PADDING);

                                        // Post-increment gives rows 0, 1 and 2. The last addRow
                                        // uses row without incrementing, since nothing follows it.
                                        int row = 0;
                                        addRow(row++, labelTimiFXDocument, timiFXDocument);
                                        addRow(row++, labelTimiFXSource, timiFXSource);
                                        addRow(row, labelTimiFXDescription, timiFXDescription);
                                    }
                                });
                            }
                        },
                        new BorderPane() {
                            {
                                setTop(titleColor);
                                setCenter(new GridPane() {
                                    {
                                        getColumnConstraints().addAll(Column.KEY, Column.VALUE_FILL);
                                        setVgap(8);
                                        setHgap(10);
                                        setPadding(CONTENT_PADDING);

                                        // Each colour category takes one grid row, with its
                                        // swatches laid side by side in an HBox spaced 8 px. The
                                        // four rows are focus, icon, border and background,
                                        // numbered 0 to 3.
                                        int row = 0;
                                        addRow(row++, labelFocusColor, new HBox() {
                                            {
                                                setSpacing(8);
                                                getChildren().addAll(colorFocus, colorFocusLight, colorFocusDark);
                                            }
                                        });
                                        addRow(row++, labelIconColor, new HBox() {
                                            {
                                                setSpacing(8);
                                                getChildren().addAll(colorIcon, colorIconHover);
                                            }
                                        });
                                        addRow(row++, labelBorderColor, new HBox() {
                                            {
                                                setSpacing(8);
                                                getChildren().addAll(colorBorder, colorBorderDisable);
                                            }
                                        });
                                        addRow(row, labelBackgroundColor, new HBox() {
                                            {
                                                setSpacing(8);
                                                getChildren().addAll(backgroundColor, backgroundColorTitle, backgroundColorTitleFill);
                                            }
                                        });
                                    }
                                });
                            }
                        },
                        new BorderPane() {
                            {
                                setTop(titleShadow);
                                setCenter(new HBox() {
                                    {
                                        // Setting CONTENT_PADDING as this HBox's BorderPane
                                        // margin, not its padding, insets the bordered white box
                                        // itself from the section edges. The separate 20 px
                                        // padding then keeps the shadowed labels clear of that
                                        // border so their shadows stay visible.
                                        BorderPane.setMargin(this, CONTENT_PADDING);
                                        setPadding(new Insets(20));
                                        setSpacing(24);
                                        setBorder(TimiFXUI.Stroke.DEFAULT);
                                        setBackground(TimiFXUI.BG.WHITE);
                                        getChildren().addAll(shadowPopup, shadowImage, shadowDown);
                                    }
                                });
                            }
                        },
                        new BorderPane() {
                            {
                                setTop(styleFile);
                                setCenter(new GridPane() {
                                    {
                                        getColumnConstraints().addAll(Column.KEY, Column.VALUE_FILL);
                                        setVgap(8);
                                        setHgap(10);
                                        setPadding(CONTENT_PADDING);

                                        // This section has a single row, so the row index is the
                                        // literal 0.
                                        addRow(0, labelFile, file);
                                    }
                                });
                            }
                        }
                );
            }
        });
    }

    /**
     * Converts the Paint into a solid Background with BgFill(...).build(), then delegates, so
     * Paint and Background swatches end up styled the same way.
     */
    private Label colorLabel(String text, Paint color) {
        return colorLabel(text, new BgFill(color).build());
    }

    /**
     * Applies the TP stroke, 4 px vertical and 16 px horizontal padding, and the given background.
     * Callers that set a border or text fill afterwards override these per swatch.
     */
    private Label colorLabel(String text, Background color) {
        Label label = new Label(text);
        label.setBorder(TimiFXUI.Stroke.TP);
        label.setPadding(new Insets(4, 16, 4, 16));
        label.setBackground(color);
        return label;
    }

    /**
     * Sample chip for one DropShadow preset. It has the default stroke and background plus the
     * same padding as the colour swatches, so only the shadow effect differs between samples.
     */
    private Label shadowLabel(String text, DropShadow shadow) {
        Label label = new Label(text);
        label.setEffect(shadow);
        label.setBorder(TimiFXUI.Stroke.DEFAULT);
        label.setPadding(new Insets(4, 16, 4, 16));
        label.setBackground(TimiFXUI.BG.DEFAULT);
        return label;
    }
}
