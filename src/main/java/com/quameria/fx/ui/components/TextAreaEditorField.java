/*
 * Extends a text field with an icon button that opens a separate window holding a larger text
 * editor for the same content. The constructor ties that window to the field with bindings: the
 * window title follows the field's title property, the editor text and the field text stay equal
 * in both directions, and the editor is editable exactly when the field is. The button is built
 * when the default skin is created. Clicking it first hands the window to the optional callback,
 * then passes the field's window and the editor window to TimiFX.showCenter.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.TimiFX;
import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.bean.CallbackArg;
import com.quameria.java.ref.Ref;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Skin;
import javafx.scene.control.TextField;
import javafx.scene.control.skin.TextFieldSkin;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import lombok.Getter;
import lombok.Setter;

/**
 * 带编辑页面的 text field
 */
public class TextAreaEditorField extends TextField implements TimiFXUI {

    /**
     * Optional. When set, it receives the editor window on every button click before the window is
     * shown, so it can adjust the window first.
     */
    @Getter @Setter private CallbackArg<Stage> onShowEditorEvent;

    @Getter private final EditorStage editorStage;

    private final StringProperty title = new SimpleStringProperty();

    public TextAreaEditorField() {
        this("");
    }

    public TextAreaEditorField(String text) {
        super(text);
        editorStage = new EditorStage();
        editorStage.titleProperty().bind(title);
        // bindBidirectional first copies the field's text into the editor, so the constructor
        // argument shows in both. After that, edits on either side reach the other.
        editorStage.editor.textProperty().bindBidirectional(textProperty());
        // One-way binding: a read-only field also gives a read-only editor, and the editor's own
        // editable setting cannot be changed while it is bound.
        editorStage.editor.editableProperty().bind(editableProperty());

        getStyleClass().add("padding-n");
        setPrefHeight(28);
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        Skin<?> skin = super.createDefaultSkin();
        if (skin instanceof TextFieldSkin textFieldSkin) {
            try {
                // Reads the skin's textGroup field by name. An IllegalAccessException is rethrown
                // unchecked below.
                Pane textGroup = Ref.getFieldValue(textFieldSkin, "textGroup", Pane.class);
                textGroup.setTranslateY(-0.5);

                IconButton editor = new IconButton(TimiFXIcon.fromName("WRITING"))
                    .withBackground();
                editor.getStyleClass().add("border-l");
                editor.setCursor(Cursor.DEFAULT);

                BorderPane root = new BorderPane();
                BorderPane.setMargin(textGroup, new Insets(0, 0, 0, 4));
                root.setCenter(textGroup);
                root.setRight(editor);
                // Moving textGroup into the BorderPane and replacing all skin children leaves the
                // skin showing only this layout: the text on the left with a 4 px left margin, and
                // the button on the right.
                textFieldSkin.getChildren().setAll(root);

                editor.setOnAction(event -> {
                    if (onShowEditorEvent != null) {
                        onShowEditorEvent.handler(editorStage);
                    }
                    TimiFX.showCenter(getScene().getWindow(), editorStage);
                });
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return skin;
    }

    public String getTitle() {
        return title.get();
    }

    public StringProperty titleProperty() {
        return title;
    }

    public void setTitle(String title) {
        this.title.set(title);
    }

    public static class EditorStage extends Stage {

        /**
         * Package-private so the enclosing field can bind its text and editable properties.
         */
        final TextAreaEditor editor = new TextAreaEditor();

        EditorStage() {
            editor.getStyleClass().add("border-t");
            Scene scene = new Scene(editor);
            scene.getStylesheets().addAll("/timifx/style.css", "/timifx/font.css");
            setScene(scene);
            getIcons().add(TimiFXIcon.iconFromName("WRITING"));

            setWidth(850);
            setHeight(620);
        }
    }
}
