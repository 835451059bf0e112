/*
 * Builds a flowing line of text pieces and hyperlinks through chained calls, each appending one
 * child and returning the same instance. matcher parses a small inline markup into nodes:
 * bracketed text becomes a hyperlink, angle-bracketed text an icon, and backtick text a styled
 * span. RichMatcher does this in three replace passes. Each pass swaps unescaped matches for
 * numbered placeholders and stores the built node under that number. A final scan then splits the
 * text around the placeholders and returns the text pieces and nodes in order.
 */
package com.quameria.fx.ui.components;

import com.quameria.fx.icon.TimiFXIcon;
import com.quameria.fx.ui.TimiFXUI;
import com.quameria.java.TimiJava;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.paint.Paint;
import javafx.scene.text.Text;
import javafx.scene.text.TextFlow;

public class TextFlower extends TextFlow implements TimiFXUI {

    public TextFlower() {
        getStyleClass().add("minecraft-ae");
    }

    public TextFlower textStart() {
        getChildren().add(new Text("\t"));
        return this;
    }

    public TextFlower textStart(String text) {
        getChildren().add(new Text("\t" + text));
        return this;
    }

    public TextFlower text(String text) {
        getChildren().add(new Text(text));
        return this;
    }

    public TextFlower textLSP(String text) {
        getChildren().add(new Text(" " + text));
        return this;
    }

    public TextFlower textRSP(String text) {
        getChildren().add(new Text(text + " "));
        return this;
    }

    public TextFlower link(String text, String link) {
        getChildren().add(new XHyperlink(text, link));
        return this;
    }

    public TextFlower link(Node icon, String text, String link) {
        getChildren().add(new XHyperlink(icon, text, link));
        return this;
    }

    /**
     * The same string serves as both the link text and the link.
     */
    public TextFlower syncLink(String value) {
        getChildren().add(new XHyperlink(value, value));
        return this;
    }

    /**
     * Turns the last child into a hyperlink only if it is a plain Text, keeping its text. With no
     * children, or with any other kind of last node, nothing changes.
     */
    public TextFlower asLink(String link) {
        Node text = getChildren().isEmpty() ? null : getChildren().getLast();
        if (text instanceof Text t) getChildren().set(getChildren().size() - 1, new XHyperlink(t.getText(), link));
        return this;
    }

    public TextFlower matcher(String value) {
        // Input that TimiJava.isNotEmpty rejects adds nothing.
        if (TimiJava.isNotEmpty(value)) getChildren().addAll(RichMatcher.parse(value));
        return this;
    }

    private static class RichMatcher {

        private enum Regex {
            LINK("\\[(.*?)]"),
            ICON("<(.*?)>"),
            SPAN("`(.*?)`");

            /**
             * Compiled once per constant. Each pattern is non-greedy, so "[a][b]" gives two
             * matches, not one.
             */
            final Pattern pattern;

            Regex(String regex) {
                this.pattern = Pattern.compile(regex);
            }
        }

        private enum Style {
            UNDERLINE("u", "underline");

            private final String[] matches;

            Style(String... matches) {
                this.matches = matches;
            }

            /**
             * Case-insensitive lookup over every alias. It returns null when no style matches, and
             * the span parser then treats the token as a paint.
             */
            static Style fromMatcher(String matcher) {
                for (Style value : values()) {
                    for (String match : value.matches) {
                        if (match.equalsIgnoreCase(matcher)) {
                            return value;
                        }
                    }
                }
                return null;
            }
        }

        static List<Node> parse(String data) {
            List<Node> result = new ArrayList<>();
            Regex[] regexes = Regex.values();
            Map<String, Node> nodeMap = new HashMap<>();
            // A one-element array lets the lambda below bump the counter. The count runs on across
            // all three passes, so placeholders never repeat.
            int[] insertI = {0};
            String value = data;
            // Passes run in enum order: links, then icons, then spans. Example: "a [b,c] d <e>"
            // becomes "a [0] d <e>" and then "a [0] d [1]", with node 0 a hyperlink and node 1 an
            // icon.
            for (int i = 0; i < regexes.length; i++) {
                int j = i;
                // input keeps the text this pass searches, because value is reassigned; the lambda
                // needs fixed copies, which is also why j exists.
                String input = value;
                Matcher matcher = regexes[i].pattern.matcher(value);
                value = matcher.replaceAll(matchResult -> {
                    // Skips a match whose previous character in the text of this pass is a
                    // backslash.
                    if (matchResult.start() - 1 != -1 && input.charAt(matchResult.start() - 1) == '\\') {
                        // The returned string is read as a replacement template, so quoting keeps
                        // any '$' or '\' in the skipped match literal.
                        return Matcher.quoteReplacement(matchResult.group());
                    }
                    nodeMap.put(String.valueOf(insertI[0]), node(regexes[j], value(regexes[j], matchResult.group())));
                    // Icon and span placeholders use the same brackets as links. They are produced
                    // only after the link pass, so they are never rebuilt as links.
                    return "[" + insertI[0]++ + "]";
                });
            }
            // 最终输出
            Matcher matcher = Pattern.compile("\\[(.*?)]").matcher(value);
            int end = 0;
            while (matcher.find()) {
                // An escaped match is left in place. end is not advanced, so its text joins the
                // next Text piece.
                if (matcher.start() - 1 != -1 && value.charAt(matcher.start() - 1) == '\\') continue;
                // Skips an empty Text between back-to-back placeholders.
                if (end != matcher.start()) result.add(new Text(value.substring(end, matcher.start())));
                // Strips the brackets to get the number key. For "a [0] d [1]" this yields Text "a
                // ", node 0, Text " d ", node 1.
                result.add(nodeMap.get(value(Regex.LINK, matcher.group())));
                end = matcher.end();
            }
            // Always appends the tail, which is an empty Text when the input ends in a
            // placeholder.
            result.add(new Text(value.substring(end)));
            return result;
        }

        private static String value(Regex regex, String matcherResult) {
            return switch (regex) {
                // Every delimiter is one character, so dropping the first and last characters
                // leaves the content.
                case LINK, ICON, SPAN -> matcherResult.substring(1, matcherResult.length() - 1);
            };
        }

        private static Node node(Regex regex, String value) {
            return switch (regex) {
                case LINK -> {
                    int sp = value.indexOf(",");
                    while (sp > 0 && value.charAt(sp - 1) == '\\') sp = value.indexOf(",", sp + 1);
                    // With no usable comma, the whole content goes to the single-argument
                    // XHyperlink.
                    if (sp == -1) yield new XHyperlink(value.trim());
                    yield new XHyperlink(value.substring(0, sp).trim(), value.substring(sp + 1).trim());
                }
                case ICON -> {
                    // The last comma splits an optional paint before it from the icon name after
                    // it. For example, "red, CLOCK" gives the CLOCK icon filled red.
                    int sp = value.lastIndexOf(",");
                    Text icon;
                    if (sp == -1) icon = TimiFXIcon.fromName(value);
                    else {
                        icon = TimiFXIcon.fromName(value.substring(sp + 1).trim());
                        // Paint.valueOf throws IllegalArgumentException when the text is not a
                        // paint it can parse.
                        icon.setFill(Paint.valueOf(value.substring(0, sp).trim()));
                    }
                    yield icon;
                }
                case SPAN -> {
                    int sp = value.indexOf(",");
                    if (sp == -1) yield new Text(value);
                    Text text = new Text(value.substring(sp + 1).trim());
                    // Tokens before the first comma are split on runs of spaces. "u" or
                    // "underline", in any case, underlines the text; any other token is parsed as
                    // a fill. "`u red, hi`" gives the text "hi", underlined and red.
                    String[] styles = value.substring(0, sp).trim().split(" +");
                    for (String s : styles) {
                        Style style = Style.fromMatcher(s);
                        if (style == null) {
                            text.setFill(Paint.valueOf(s));
                        } else if (style == Style.UNDERLINE) {
                            text.setUnderline(true);
                        }
                    }
                    yield text;
                }
            };
        }
    }
}
