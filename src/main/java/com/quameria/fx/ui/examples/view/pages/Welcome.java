package com.quameria.fx.ui.examples.view.pages;

import com.quameria.fx.TimiFX;
import com.quameria.fx.ui.MinecraftFont;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.TextFlower;
import com.quameria.fx.ui.components.alert.AlertConfirm;
import com.quameria.fx.ui.components.alert.AlertTips;
import com.quameria.fx.ui.examples.TimiFXExamples;
import com.quameria.fx.ui.examples.bean.Config;
import com.quameria.fx.ui.examples.component.AbstractPane;
import com.quameria.fx.ui.examples.component.TimiVersionLabel;
import com.quameria.fx.ui.examples.ctrl.Main;
import com.quameria.fx.ui.examples.util.Resources;
import com.quameria.fx.utils.Column;
import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.PostConstruct;
import com.quameria.io.IO;
import com.quameria.java.bean.Language;
import com.quameria.utils.OS;

import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.TextAlignment;
import javafx.util.StringConverter;

/**
 * 主页
 */
@Component
public class Welcome extends AbstractPane implements OS.FileSystem {

    /**
     * Injected settings bean; its language property is the single source the picker is bound to in
     * init.
     */
    private final Config config;
    /**
     * Language picker; it is created in the constructor but only bound and observed in init, after
     * injection has finished.
     */
    private final ComboBox<Language.Enum> language;

    public Welcome(Config config) {
        this.config = config;

        Label title = new Label(TimiFXUI.MULTILINGUAL.text("fx.example.title"), new ImageView(Resources.ICON_X64));
        // An unbounded max width lets the label stretch across the whole top region, so its
        // background fill, bottom stroke and centred text span the full page width.
        title.setMaxWidth(Double.MAX_VALUE);
        title.setAlignment(Pos.CENTER);
        title.setBackground(TimiFXUI.BG.TITLE_FILL);
        title.setBorder(TimiFXUI.Stroke.BOTTOM);
        title.setPadding(new Insets(8, 0, 8, 0));

        // Applies the X32 font style to the title through CSS.
        MinecraftFont.css(title, MinecraftFont.X32);

        TextFlower docSource = new TextFlower();
        docSource.matcher(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.top"));
        docSource.setTextAlignment(TextAlignment.CENTER);

        Label tips = new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.tips"));
        tips.setAlignment(Pos.CENTER);

        language = new ComboBox<>();
        // Every Language.Enum constant is offered; each item is displayed by the converter's
        // toString, which uses the enum's own toString.
        language.getItems().addAll(Language.Enum.values());
        language.setConverter(new StringConverter<>() {
            @Override
            public String toString(Language.Enum language) {
                return language.toString();
            }

            @Override
            public Language.Enum fromString(String string) {
                return null;
            }
        });

        TextFlower license = new TextFlower().matcher(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.license"));
        license.setTextAlignment(TextAlignment.CENTER);

        Label develop = new Label(TimiFXUI.MULTILINGUAL.text("developer.arg"));
        develop.setAlignment(Pos.CENTER);

        TextFlower blog = new TextFlower().matcher(TimiFXUI.MULTILINGUAL.text("blog"));
        blog.setTextAlignment(TextAlignment.CENTER);

        Label copyright = new Label(TimiFXUI.MULTILINGUAL.text("copyright"));
        copyright.setAlignment(Pos.CENTER);

        Label versionTimiFX = new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.version.timifx"));
        // Anonymous subclass whose initializer adds a localized caption label as the graphic of
        // the inherited version field.
        TimiVersionLabel version = new TimiVersionLabel("1.1.1", TimiFXExamples.class.getSimpleName()) {
            {
                this.version.setGraphic(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.version")));
            }
        };

        setTop(title);
        setCenter(new VBox() {
            {
                setSpacing(20);
                setPadding(new Insets(20));
                setAlignment(Pos.TOP_CENTER);

                getChildren().addAll(
                        docSource,
                        tips,
                        new VBox() {
                            {
                                setPadding(new Insets(40));
                                getChildren().add(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.tips0")));
                                getChildren().add(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.tips1")));
                                getChildren().add(new Label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.tips2")));
                                getChildren().add(new TextFlower() {
                                    {
                                        setPadding(new Insets(40, 0, 0, 0));
                                        matcher(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.tips3"));
                                    }
                                });
                                getChildren().add(new GridPane() {
                                    {
                                        // The first column is right-aligned, so the names line up
                                        // against the descriptions in the second column
                                        // (Column.VALUE).
                                        getColumnConstraints().addAll(Column.build(HPos.RIGHT), Column.VALUE);
                                        setHgap(8);
                                        setVgap(6);
                                        setPadding(new Insets(12, 0, 4, 0));

                                        int row = 0;
                                        addRow(row++, new Label("timi-java"), TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.timijava")));
                                        addRow(row, new Label("timi-fx-icon"), TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("fx.example.welcome.timifx_icon")));
                                    }
                                });
                            }
                        }
                );
            }
        });
        setBottom(new VBox() {
            {
                setSpacing(6);
                setPadding(new Insets(16));
                setAlignment(Pos.CENTER);

                getChildren().addAll(
                        new HBox() {
                            {
                                setSpacing(6);
                                setAlignment(Pos.CENTER);
                                getChildren().addAll(TimiFXUI.label(TimiFXUI.MULTILINGUAL.text("lang")), language);
                            }
                        }
                );
                getChildren().addAll(
                        versionTimiFX,
                        version,
                        develop,
                        license,
                        blog,
                        copyright
                );
            }
        });
    }

    @PostConstruct
    private void init() {
        // The bidirectional binding first copies the config's current language into the picker.
        // Because the listener is added after that, the initial sync does not pop up the restart
        // dialog; only later changes do.
        language.valueProperty().bindBidirectional(config.getLanguage());
        language.valueProperty().addListener((obs, o, newLang) -> {
            // Each language change shows a confirm dialog centred on this page's window. Nothing
            // is restarted unless the user confirms.
            new AlertConfirm(TimiFXUI.MULTILINGUAL.text("tips.restart")) {
                @Override
                protected void onConfirm() {
                    // Path of the running JVM's java launcher, built from java.home, bin and java
                    // joined with SEP.
                    String jre = System.getProperty("java.home") + SEP + "bin" + SEP + "java";
                    // The leading and trailing spaces separate the launcher, the options and the
                    // jar path when the three strings are concatenated into one command.
                    String param = " -XX:+UnlockExperimentalVMOptions -XX:+UseZGC -jar ";
                    // getClass() here is the anonymous alert subclass, which is packaged in the
                    // same jar as this page, so it resolves this program's jar.
                    String jar = IO.getJarAbsolutePath(getClass());
                    try {
                        // The Main controller bean is fetched from the injector and passed with
                        // the assembled command line to the restart call.
                        TimiFX.doRestart(TimiFXExamples.getInject().getBean(Main.class), jre + param + jar);
                    } catch (Exception ex) {
                        // Any exception from the restart is caught and shown as an error tip
                        // attached to this confirm dialog, so the program stays open.
                        AlertTips.error(this, TimiFXUI.MULTILINGUAL.text("tips.restart.error"));
                    }
                }
            }.showRelativeCenter(getScene().getWindow());
        });
    }
}
