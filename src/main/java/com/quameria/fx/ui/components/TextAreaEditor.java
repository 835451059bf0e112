/*
 * Builds a text editor out of a TextArea: a toolbar of undo, redo, copy, cut, paste and wrap
 * buttons, a find-and-replace pane that starts hidden, and a read-only column of line numbers on
 * the left. The constructor builds the header and the find pane and installs the keyboard
 * shortcuts. createDefaultSkin reaches into private skin fields through Ref and swaps the skin's
 * children for one BorderPane that holds all of these. The line-number column scrolls by copying
 * the editor's vertical scroll ratio, so its text must be as tall as the editor's. A callback
 * therefore counts how many screen lines each wrapped paragraph takes and pads the numbers with
 * blank lines to match.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.fx.ui.components.popup.PopupTipsService;
import com.quameria.fx.utils.Anchor;
import com.quameria.fx.utils.Column;
import com.quameria.fx.utils.SmoothScroll;
import com.quameria.java.TimiJava;
import com.quameria.java.bean.Callback;
import com.quameria.java.ref.Ref;
import com.sun.javafx.scene.control.skin.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableMap;
import javafx.event.Event;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.IndexRange;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Skin;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.skin.TextAreaSkin;
import javafx.scene.control.skin.TextFieldSkin;
import javafx.scene.control.skin.TextInputControlSkin;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Path;
import javafx.scene.text.Text;

import lombok.Getter;

/**
 * 文本编辑器
 * <p>
 * 标记样式：text-area-editor
 */
public class TextAreaEditor extends TextArea implements TimiFXUI {

    private final static String STYLE_CLASS = "text-area-editor";

    /**
     * Toolbar row holding the six buttons; it becomes the center of the header.
     */
    @Getter
    protected final HBox ctrl;
    @Getter
    protected final BorderPane header;
    @Getter
    protected final IconButton undo, // 撤销
            redo, // 重做
            copy, // 复制
            cut, // 剪切
            paste; // 粘贴
    @Getter
    protected final ToggleIcon wrap; // 自动换行

    /**
     * Bound to both the visible and the managed property of the line-number column, so turning it
     * off also frees the column's width.
     */
    protected final BooleanProperty showLineNumber = new SimpleBooleanProperty(true);

    /**
     * 查找&替换面板
     */
    protected BooleanProperty visibleFindPaneProperty;

    /**
     * 换行序
     */
    private final Map<Integer, Integer> wraps = new HashMap<>();

    /**
     * Created only inside createDefaultSkin, so it is null until the editor has its skin.
     */
    private LineNumber lineNumber;

    /**
     * 根容器
     */
    private final BorderPane root;

    /**
     * Builds the toolbar, the header and the hidden find pane, then wires the button actions and a
     * key filter; the line-number column and the final layout are added later, when the skin is
     * created.
     */
    public TextAreaEditor() {
        // 初始化控制栏
        // 撤销
        undo = new IconButton(TimiFXIcon.fromName("ARROW_0_W")).withBackground("border-r");
        // Undo and redo are enabled only while the control reports something to undo or redo; cut
        // and paste follow the editable flag, while copy is always enabled.
        undo.disableProperty().bind(undoableProperty().not());
        PopupTipsService.installText(undo, MULTILINGUAL.text("undo"));
        // 重做
        redo = new IconButton(TimiFXIcon.fromName("ARROW_0_E")).withBackground("border-r");
        redo.disableProperty().bind(redoableProperty().not());
        PopupTipsService.installText(redo, MULTILINGUAL.text("redo"));
        // 复制
        copy = new IconButton(TimiFXIcon.fromName("COPY")).withBackground("border-r");
        PopupTipsService.installText(copy, MULTILINGUAL.text("copy"));
        // 剪切
        cut = new IconButton(TimiFXIcon.fromName("CUT")).withBackground("border-r");
        cut.disableProperty().bind(editableProperty().not());
        PopupTipsService.installText(cut, MULTILINGUAL.text("cut"));
        // 粘贴
        paste = new IconButton(TimiFXIcon.fromName("PASTE")).withBackground("border-r");
        paste.disableProperty().bind(editableProperty().not());
        PopupTipsService.installText(paste, MULTILINGUAL.text("paste"));
        // 自动换行
        wrap = new ToggleIcon(TimiFXIcon.fromName("WRAP"));
        wrap.setBorder(Stroke.RIGHT);
        PopupTipsService.installText(wrap, MULTILINGUAL.text("wrap"));

        // 组合控制栏
        ctrl = new HBox();
        // Picking only on actual children lets clicks on the empty part of the row reach the
        // background button placed under it in the header pane.
        ctrl.setPickOnBounds(false);
        ctrl.getChildren().addAll(undo, redo, copy, cut, paste, wrap);

        // 组合头部
        header = new BorderPane();
        header.setCenter(ctrl);
        header.setPickOnBounds(false);

        // 头部背景
        Button headerBackground = new Button(" ");
        headerBackground.getStyleClass().addAll("border-n", "bg-tp");
        headerBackground.setBackground(BG.DEFAULT);

        // 顶部面板
        AnchorPane headerPane = new AnchorPane();
        Anchor.def(header);
        Anchor.def(headerBackground);
        headerPane.getChildren().setAll(headerBackground, header);
        headerPane.setBorder(Stroke.BOTTOM);

        // 查找&替换面板
        FindPane findPane = new FindPane(this);
        // The property exposed by visibleFindPaneProperty is the pane's own visible flag; binding
        // managed to it means a hidden pane takes no space in the VBox.
        visibleFindPaneProperty = findPane.visibleProperty();
        findPane.managedProperty().bind(visibleFindPaneProperty);
        findPane.setVisible(false);

        // 实例化容器
        root = new BorderPane();
        root.setTop(new VBox() {{
            getChildren().addAll(headerPane, findPane);
        }});

        // 标记样式
        getStyleClass().add(STYLE_CLASS);

        // 绑定事件
        undo.setOnAction(e -> undo());
        redo.setOnAction(e -> redo());
        copy.setOnAction(e -> copy());
        cut.setOnAction(e -> cut());
        paste.setOnAction(e -> paste());
        // Bidirectional, so setting wrapText in code also updates the toggle's state.
        wrapTextProperty().bindBidirectional(wrap.selectedProperty());

        // 绑定快捷键
        addEventFilter(KeyEvent.KEY_RELEASED, e -> {
            // Shortcuts run on key release, and each modifier group returns early, so only exact
            // combinations match (Ctrl+Shift+Alt+Enter does nothing).
            boolean control = e.isControlDown();
            boolean shift = e.isShiftDown();
            boolean alt = e.isAltDown();
            KeyCode code = e.getCode();
            // ctrl + shift
            if (control && shift && !alt) {
                switch (code) {
                    // ctrl + shift + enter 到行首插入
                    case ENTER -> {
                        // 找到插入位置
                        int start = this.getText().lastIndexOf("\n", this.getCaretPosition() - 1);
                        if (start == -1) {
                            this.insertText(0, "\n");
                            this.positionCaret(0);
                        } else {
                            this.insertText(start, "\n");
                            this.positionCaret(start + 1);
                        }
                    }
                    // ctrl + shift + u 单词大小写转换
                    case U -> {
                        // Selects back to the start of the word, collapses the caret there, then
                        // selects forward to the word's end, so the whole word around the caret is
                        // taken.
                        this.selectPreviousWord();
                        this.positionCaret(this.getSelection().getStart());
                        this.selectEndOfNextWord();
                        // 记录选区
                        IndexRange range = this.getSelection();
                        // 字符转换
                        String text = this.getSelectedText();
                        if (text.isEmpty()) {
                            break;
                        }
                        // Only the first letter decides the direction: "Hello" becomes "hello",
                        // while "hello" and "hELLO" both become "HELLO". The range saved earlier
                        // is reselected afterwards because replaceSelection clears the selection.
                        if ('A' <= text.charAt(0) && text.charAt(0) <= 'Z') {
                            this.replaceSelection(text.toLowerCase());
                        } else {
                            this.replaceSelection(text.toUpperCase());
                        }
                        // 恢复选区
                        this.selectRange(range.getStart(), range.getEnd());
                    }
                }
                return;
            }
            // ctrl only
            if (control && !shift && !alt) {
                switch (code) {
                    // ctrl + f 呼出查找&替换面板
                    case F -> {
                        // Toggles the pane, then copies the selection into the keyword field; that
                        // text change starts a new search through the keyword listener.
                        findPane.setVisible(!findPane.isVisible());
                        // 选中的词写入查找关键词
                        findPane.keyword.setText(this.getSelectedText());
                    }
                    // ctrl + d 删除当前行
                    case D -> {
                        // 找到当前行范围
                        int start = this.getText().lastIndexOf("\n", this.getCaretPosition() - 1);
                        // The range starts at the preceding newline, so the line goes together
                        // with its leading break: "ab\ncd\nef" with the caret at 4 becomes
                        // "ab\nef". The first line has none, so its trailing break goes instead.
                        int end = this.getText().indexOf("\n", this.getCaretPosition());
                        end = end < 0 ? this.getText().length() : start < 0 ? end + 1 : end;
                        start = Math.max(start, 0);
                        // 删除该行
                        this.deleteText(start, end);
                    }
                }
                return;
            }
            // shift only
            if (!control && shift && !alt) {
                // shift + enter 到行尾插入
                switch (code) {
                    case ENTER -> {
                        // 找到插入位置
                        int end = this.getText().indexOf("\n", this.getCaretPosition());
                        // With no newline after the caret, the current line is the last one and
                        // the break is added at the very end of the text.
                        end = end < 0 ? this.getText().length() : end;
                        // 写入空行
                        this.insertText(end, "\n");
                    }
                }
                return;
            }
            if (!control && !shift && !alt) {
                // Escape with no modifiers only hides the find pane; it is still passed on to the
                // text area.
                if (code == KeyCode.ESCAPE) {
                    findPane.setVisible(false);
                }
            }
        });
    }

    /**
     * Replaces the skin's content with the editor layout: it reads the skin's private scroll pane,
     * caret path and paragraph group by name through Ref, and any missing or inaccessible field
     * ends in a RuntimeException.
     */
    @Override
    protected Skin<?> createDefaultSkin() {
        TextAreaEditSkin skin = new TextAreaEditSkin(this);

        try {
            // ScrollPane
            final ScrollPane scrollPane = Ref.getClassFieldValue(skin, TextAreaSkin.class, "scrollPane", ScrollPane.class);
            // 自定义滚动条样式
            scrollPane.getStyleClass().add("sp-border");

            // 光标不开启抗锯齿
            final Path caret = Ref.getClassFieldValue(skin, TextInputControlSkin.class, "caretPath", Path.class);
            // Draws the caret without antialiasing.
            caret.setSmooth(false);

            // 绑定行号事件
            double fontSize = skin.getSkinnable().getFont().getSize() + 2;
            lineNumber = new LineNumber(scrollPane, fontSize);
            lineNumber.visibleProperty().bind(showLineNumber);
            lineNumber.managedProperty().bind(showLineNumber);

            // paragraphs
            final Group paragraphNodes = Ref.getClassFieldValue(skin, TextAreaSkin.class, "paragraphNodes", Group.class);
            // 行号增量行为
            final Callback lineNumberParser = () -> {
                // Rebuilt from scratch each time, so paragraphs that stopped wrapping lose their
                // padding.
                wraps.clear();
                // 自动换行
                if (isWrapText()) {
                    // Runs only when the first paragraph node is a Text, whose bounds type is
                    // needed for the height estimate; otherwise every paragraph counts as one
                    // line. The width used is the scroll pane's width minus 12.
                    if (paragraphNodes.getChildren().getFirst() instanceof Text text) {
                        // 文本宽度
                        double wrappingWidth = scrollPane.getWidth() - 12;
                        // 计算各段落所占行数，用于计算之后所有行号的占位值
                        int l = getParagraphs().size();
                        // The estimated height divided by the line height gives the screen lines
                        // per paragraph: a paragraph 48 high with a line height of 16 gives 3, so
                        // key i maps to 2 blank lines. A result of 0 is stored as -1 and produces
                        // no padding in render.
                        for (int i = 0; i < l; i++) {
                            // 计算段落实际高度，由于 TextArea 不提供接口，只能使用 Utils 进行预测
                            int wrap = (int) (Utils.computeTextHeight(this.getFont(), this.getParagraphs().get(i).toString(), wrappingWidth, text.getBoundsType()) / fontSize);
                            // 一行是正常值，不需要填空行
                            if (wrap != 1) {
                                wraps.put(i, wrap - 1);
                            }
                        }
                    }
                }
                // 渲染
                lineNumber.render(this.getParagraphs().size());
            };
            // Only the first change in the batch is checked, and any change at all starts a full
            // recount.
            getParagraphs().addListener((ListChangeListener<Object>) c -> {
                if (c.next()) {
                    lineNumberParser.handler();
                }
            });
            // The count depends on wrapping and on the available width, so toggling wrap or
            // resizing the editor also recounts.
            wrapTextProperty().addListener((obs, o, n) -> lineNumberParser.handler());
            // 计算预测使用 Utils，窗口大小改变后，需要更新
            widthProperty().addListener((obs, o, n) -> lineNumberParser.handler());

            // ScrollPane Skin
            scrollPane.skinProperty().addListener((obs, o, spSkin) -> {
                // Runs when the editor's scroll pane gets its skin, because its horizontal scroll
                // bar exists only from then on.
                try {
                    // 获取水平滚动条
                    final ScrollBar hsb = Ref.getFieldValue(spSkin, "hsb", ScrollBar.class);
                    // 绑定填空区域
                    lineNumber.scrollPane.paddingProperty().bind(Bindings.createObjectBinding(() -> {
                        if (hsb.isVisible()) {
                            // 填充水平空隙
                            double height = Ref.getFieldValue(spSkin, "hsbHeight", Double.class);
                            return new Insets(0, 0, height, 0);
                        }
                        return Insets.EMPTY;
                    }, hsb.visibleProperty()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            });

            // 平滑滚动
            SmoothScroll.scrollPaneV(scrollPane);

            // 绘制
            root.setLeft(lineNumber);
            // Moving the scroll pane into root takes it out of the skin's children; the next
            // statement then makes root the skin's only child, which TextAreaEditSkin sizes to the
            // whole control.
            root.setCenter(scrollPane);
            // 嵌套使用自定义容器，用于置后查找&替换面板
            skin.getChildren().setAll(root);

            // First render; until the paragraph, wrap or width listeners fire, no wrap padding is
            // applied.
            lineNumber.render(this.getParagraphs().size());
            return skin;

        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 查找&替换面板
     */
    private class FindPane extends GridPane {

        /**
         * Reruns the whole search; called when the keyword, the case toggle or the searched text
         * changes, and after each replace.
         */
        final Callback fetch;

        final Label result;

        final TextField keyword;

        /**
         * Maps each match's ordinal, from 0 up, to its start offset in the text. It is observable
         * so that Bindings.isEmpty can disable the replace buttons when there are no matches.
         */
        private final ObservableMap<Integer, Integer> selects = FXCollections.observableHashMap();

        /**
         * Ordinal in selects of the current match, or -1 when there is none.
         */
        private int nearestI;

        /**
         * Assigned only when the keyword field builds its skin; fetch and both replace actions
         * read it, so they depend on that skin having been created.
         */
        private ToggleIcon toggleCase;

        public FindPane(TextInputControl inputControl) {
            Text icon = TimiFXIcon.fromName("MAGNIFIER");
            // The keyword field's skin is rebuilt so that the case toggle sits inside the field,
            // on its right.
            keyword = new TextField() {

                @Override
                protected Skin<?> createDefaultSkin() {
                    Skin<?> skin = super.createDefaultSkin();
                    if (skin instanceof TextFieldSkin textFieldSkin) {
                        try {
                            // 对齐文本
                            Pane textGroup = Ref.getFieldValue(textFieldSkin, "textGroup", Pane.class);
                            // Moves the field's text group up by half a pixel.
                            textGroup.setTranslateY(-0.5);
                            // 大小写敏感切换
                            toggleCase = new ToggleIcon(TimiFXIcon.fromName("FONTSIZE"));
                            toggleCase.setBorder(Stroke.LEFT);
                            toggleCase.setCursor(Cursor.DEFAULT);
                            toggleCase.setFocusTraversable(false);
                            // Changing case sensitivity immediately reruns the search.
                            toggleCase.selectedProperty().addListener((obs, o, n) -> fetch.handler());
                            // 覆写组件
                            BorderPane root = new BorderPane();
                            // Moving the text group into a new BorderPane and setting it as the
                            // skin's only child replaces the skin's default layout.
                            root.setCenter(textGroup);
                            root.setRight(new HBox(toggleCase));
                            textFieldSkin.getChildren().setAll(root);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    return skin;
                }
            };
            keyword.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
            keyword.getStyleClass().addAll("find-field", "border-r", "padding-n");
            // 结果面板
            result = TimiFXUI.label(" ");
            result.setPadding(new Insets(0, 4, 0, 4));
            // 上一个
            IconButton prev = new IconButton(TimiFXIcon.fromName("ARROW_0_N")).withBackground();
            prev.getStyleClass().add("border-r");
            prev.setFocusTraversable(false);
            // 下一个
            IconButton next = new IconButton(TimiFXIcon.fromName("ARROW_0_S")).withBackground();
            next.getStyleClass().add("border-r");
            next.setFocusTraversable(false);
            // 关闭
            IconButton close = new IconButton(TimiFXIcon.fromName("FAIL")).withBackground();
            close.getStyleClass().add("border-l");
            close.setFocusTraversable(false);
            // 替换输入框
            TextField replaceValue = new TextField();
            replaceValue.getStyleClass().addAll("replace-field", "border-tr");
            replaceValue.disableProperty().bind(editableProperty().not());
            // 替换
            Button replace = new Button(MULTILINGUAL.text("replace"));
            replace.getStyleClass().add("border-r");
            replace.setFocusTraversable(false);
            // Replace, and Replace All through the binding below, need an editable text area, a
            // non-empty replacement and at least one match.
            replace.disableProperty().bind(editableProperty().not().or(replaceValue.textProperty().isEmpty().or(Bindings.isEmpty(selects))));
            // While the replace field is disabled, mouse drags over the replace button are
            // consumed.
            replace.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
                if (replaceValue.isDisabled()) {
                    // 替换字段禁用后，支持鼠标拖动选框，需要禁用
                    e.consume();
                }
            });
            // 替换全部
            Button replaceAll = new Button(MULTILINGUAL.text("replace_all"));
            // The handler quotes both the keyword and the replacement, so characters such as ".",
            // "$" or "\" are taken literally; it sets the whole text in one step and then searches
            // again.
            replaceAll.getStyleClass().add("border-r");
            replaceAll.setFocusTraversable(false);
            // Replace All shares this state. It rewrites every hit, with case counting only while
            // toggleCase is on, as in the search.
            replaceAll.disableProperty().bind(replace.disabledProperty());

            // 设置
            getStyleClass().add("find-pane");
            // Three columns: the magnifier icon, a 260-wide keyword field, and the search
            // controls; the replace field in row 1 spans the first two.
            getColumnConstraints().addAll(Column.build(), Column.build().width(260), Column.VALUE_FILL);
            setBorder(Stroke.BOTTOM);
            setBackground(BG.DEFAULT);

            // 关键词输入外观
            StackPane keywordPane = new StackPane() {{
                setPadding(new Insets(0, 2, 0, 2));
                setBackground(BG.WHITE);
                getChildren().add(icon);
            }};

            // 查找按钮
            BorderPane searchCtrl = new BorderPane() {{
                this.setCenter(new HBox() {{
                    setAlignment(Pos.CENTER_LEFT);
                    getChildren().addAll(prev, next, result);
                }});
                this.setRight(close);
            }};

            // 拼装
            this.addRow(0, keywordPane, keyword, searchCtrl);
            this.add(replaceValue, 0, 1, 2, 1);
            this.addRow(1, new HBox() {{
                setBorder(Stroke.TOP);
                getChildren().addAll(replace, replaceAll);
            }});

            // 窗体事件拦截
            this.addEventFilter(MouseEvent.MOUSE_DRAGGED, e -> {
                // 替换字段禁用后，支持鼠标拖动选框，需要禁用，除非在输入框中操作
                if (!keyword.isFocused() && !replaceValue.isFocused()) {
                    // Drags anywhere on the pane are consumed unless one of its two text fields
                    // has focus.
                    e.consume();
                }
            });

            // 更新查找结果
            Callback updateResult = () -> {
                // Selects the current match in the text area and shows its position: with 3
                // matches and nearestI at 1, the label reads "2 / 3". The selection length comes
                // from the keyword as typed.
                if (!TimiJava.isEmpty(selects) && nearestI != -1) {
                    inputControl.selectRange(selects.get(nearestI), selects.get(nearestI) + keyword.getLength());
                    result.setText("%s / %s".formatted(nearestI + 1, selects.size()));
                } else {
                    result.setText(" ");
                }
            };

            // 构建查询
            fetch = () -> {
                // Clearing the selection first means an old highlight never remains when the new
                // search finds nothing.
                inputControl.deselect();
                selects.clear();
                if (!TimiJava.isEmpty(keyword.getText())) {
                    // 大小写敏感
                    String text, keywordValue;
                    // Without case sensitivity, both the text and the keyword are lowercased
                    // before comparing.
                    if (toggleCase.isSelected()) {
                        text = inputControl.getText();
                        keywordValue = keyword.getText();
                    } else {
                        text = inputControl.getText().toLowerCase();
                        keywordValue = keyword.getText().toLowerCase();
                    }
                    int keywordLength = keywordValue.length();
                    // 查找、排序
                    nearestI = -1;
                    boolean isFoundNearestI = false;
                    // After each hit the scan moves on by the keyword's length, so matches never
                    // overlap: "aaaa" with "aa" finds offsets 0 and 2, not 1.
                    for (int i = 0, l = text.length(); i < l; i += keywordLength) {
                        i = text.indexOf(keywordValue, i);
                        if (i == -1) {
                            break;
                        } else {
                            selects.put(selects.size(), i);
                            // The current match is the first one that starts strictly after the
                            // caret; with "abab", keyword "ab" and the caret at 0, the match at 2
                            // is chosen, so the label shows "2 / 2".
                            if (!isFoundNearestI && inputControl.getCaretPosition() < i) {
                                nearestI = selects.size() - 1;
                                isFoundNearestI = true;
                            }
                        }
                    }
                    // 光标位于最后
                    if (!isFoundNearestI && TimiJava.isNotEmpty(selects)) {
                        // If every match lies at or before the caret, the search wraps round to
                        // the first match.
                        nearestI = 0;
                    }
                    updateResult.handler();
                } else {
                    result.setText(" ");
                }
            };
            keyword.textProperty().addListener((obs, o, newKeyword) -> fetch.handler());
            // Edits to the text rerun the search only while the pane is visible and the keyword is
            // set.
            inputControl.textProperty().addListener((obs, o, n) -> {
                if (TimiJava.isNotEmpty(keyword.getText()) && this.isVisible()) {
                    fetch.handler();
                }
            });
            // Previous and next cycle through the matches: with 3 matches, going back from the
            // first leads to the third and going forward from the third leads to the first.
            prev.setOnAction(e -> {
                if (TimiJava.isNotEmpty(selects)) {
                    nearestI--;
                    if (nearestI < 0) {
                        nearestI = selects.size() - 1;
                    }
                    updateResult.handler();
                }
            });
            next.setOnAction(e -> {
                if (TimiJava.isNotEmpty(selects)) {
                    nearestI++;
                    if (selects.size() - 1 < nearestI) {
                        nearestI = 0;
                    }
                    updateResult.handler();
                }
            });

            // 替换
            replace.setOnAction(e -> {
                // The selection must equal the keyword, with case counting only while toggleCase is
                // on. Otherwise the next occurrence from the caret, found as the search finds it, is
                // replaced, falling back to the first in the text.
                if (toggleCase.isSelected() ? inputControl.getSelectedText().equals(keyword.getText()) : inputControl.getSelectedText().equalsIgnoreCase(keyword.getText())) {
                    // replaceSelection leaves the caret after the inserted text, so the search
                    // that follows picks the next match after it.
                    inputControl.replaceSelection(replaceValue.getText());
                } else {
                    String text = toggleCase.isSelected() ? inputControl.getText() : inputControl.getText().toLowerCase();
                    String keywordValue = toggleCase.isSelected() ? keyword.getText() : keyword.getText().toLowerCase();
                    // Unlike the search, this lookup also accepts a match that starts exactly at
                    // the caret.
                    int i = text.indexOf(keywordValue, inputControl.getCaretPosition());
                    if (i == -1) {
                        i = text.indexOf(keywordValue);
                    }
                    if (i != -1) {
                        // Replaces a span as long as the keyword as typed, then puts the caret
                        // just after the new text.
                        inputControl.replaceText(i, i + keyword.getLength(), replaceValue.getText());
                        inputControl.positionCaret(i + replaceValue.getLength());
                    }
                }
                fetch.handler();
            });
            // 全部替换
            replaceAll.setOnAction(e -> {
                // 替换文本
                inputControl.setText(inputControl.getText().replaceAll((toggleCase.isSelected() ? "" : "(?iu)") + Pattern.quote(keyword.getText()), Matcher.quoteReplacement(replaceValue.getText())));
                // 更新查询
                fetch.handler();
            });
            // 关闭
            close.setOnAction(e -> setVisible(false));
        }
    }

    /**
     * 行号显示
     */
    private class LineNumber extends TextArea {

        /**
         * 滚动面板
         */
        private ScrollPane scrollPane;

        /**
         * 字体大小
         */
        private final double fontSize;

        /**
         * 父面板
         */
        private final ScrollPane ownerScrollPane;

        /**
         * 构造
         *
         * @param ownerScrollPane 父面板
         * @param fontSize        父字体大小
         */
        public LineNumber(ScrollPane ownerScrollPane, double fontSize) {
            // Builds the number column as a read-only TextArea whose scroll position comes from
            // the editor's scroll pane: vvalue is a ratio, so the numbers line up only while both
            // contents are the same height.
            this.fontSize = fontSize;
            this.ownerScrollPane = ownerScrollPane;
            // 绑定滚动事件
            this.ownerScrollPane.vvalueProperty().addListener((obs, o, newV) -> {
                // Uses the column's own scroll pane, which is set only once the column has its
                // skin.
                scrollPane.setVvalue(newV.doubleValue());
            });

            // 初始化样式
            getStyleClass().add("border-l");
            setEditable(false);
            // Right-to-left orientation mirrors the field, so the numbers line up along its right
            // edge, next to the editor text.
            setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
            // 拦截一切可能影响界面行为的操作
            addEventFilter(MouseEvent.ANY, Event::consume);
            // Every mouse event and context-menu request on the column is consumed, so it cannot
            // be clicked, selected or opened by the mouse.
            addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
        }

        /**
         * 渲染
         * <p>
         * 所有行号连成一串，在自动换行行号错位时，手动填空行，来对齐行号。
         *
         * @param size 正常段落数量
         */
        private void render(int size) {
            // Rewrites the whole column: one number per paragraph, each followed by its blank
            // padding lines. With size 3 and wraps {1: 2}, the text becomes "1\n2\n\n\n3".
            clear();
            for (int i = 0; i < size; i++) {
                // 写入行号
                appendText(String.valueOf(i + 1));
                // 填空行
                if (wraps.containsKey(i)) {
                    appendText("\n".repeat(Math.max(0, wraps.get(i))));
                }
                if (i < size - 1) {
                    appendText("\n");
                }
            }
            // 计算行号栏宽度
            int lineL = 0;
            // Each pass divides by 100 and drops the fraction, so lineL counts how often that
            // happens before reaching 0: 5 gives 1 and 150 gives 2. With size 0 the loop never
            // runs and the width is 12.
            for (long i = size; i != 0; i *= 0.01) {
                lineL++;
            }
            setPrefWidth(lineL * fontSize + 12);
        }

        @Override
        protected Skin<?> createDefaultSkin() {
            final Skin<?> skin = super.createDefaultSkin();
            try {
                // 仅显示，不要 ScrollPane 影响本体
                scrollPane = Ref.getClassFieldValue(skin, TextAreaSkin.class, "scrollPane", ScrollPane.class);
                scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                // Without scroll bars the column cannot be scrolled through its own bars.
                scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
                // 协同滚动
                scrollPane.vvalueProperty().addListener((obs, o, n) -> scrollPane.setVvalue(ownerScrollPane.getVvalue()));
                // 默认光标
                scrollPane.getContent().setCursor(Cursor.DEFAULT);
                // The listener above resets any scroll of this pane to the editor's value, so the
                // column only follows the editor.
                SmoothScroll.scrollPaneV(scrollPane);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new RuntimeException(e);
            }
            return skin;
        }
    }

    /**
     * 首个子节点占满内容区域
     */
    private static class TextAreaEditSkin extends TextAreaSkin {
        /**
         * Skin whose layout stretches only its first child over the whole content area;
         * createDefaultSkin makes the editor's root container that child.
         */
        public TextAreaEditSkin(TextAreaEditor control) {
            super(control);
        }

        @Override
        protected void layoutChildren(double contentX, double contentY, double contentWidth, double contentHeight) {
            // TextAreaSkin's own layout is not called, so the scroll pane is laid out only through
            // root.
            getChildren().getFirst().resizeRelocate(contentX, contentY, contentWidth, contentHeight);
        }
    }

    /**
     * Reads the flag that controls the line-number column's visible and managed state.
     */
    public boolean isShowLineNumber() {
        return this.showLineNumber.get();
    }

    public void setShowLineNumber(boolean showLineNumber) {
        this.showLineNumber.set(showLineNumber);
    }

    public BooleanProperty showLineNumberProperty() {
        return this.showLineNumber;
    }

    /**
     * These delegate to the find pane's own visible property, so setting it shows or hides the
     * pane just as Ctrl+F does.
     */
    public boolean isVisibleFindPane() {
        return this.visibleFindPaneProperty.get();
    }

    public void setVisibleFindPane(boolean visibleFindPane) {
        this.visibleFindPaneProperty.set(visibleFindPane);
    }

    public BooleanProperty visibleFindPaneProperty() {
        return this.visibleFindPaneProperty;
    }
}
