/*
 * Hyperlink whose click opens its stored link in the system browser. The displayed text and the
 * link are kept separately, so the two- and three-argument constructors can show one string and
 * open another, while sync sets both to the same value.
 */
package com.quameria.fx.ui.components;

import com.quameria.utils.Encoder;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;

/**
 * 超链接，点击后在系统浏览器打开链接
 */
public class XHyperlink extends Hyperlink {

    /** 链接 */
    private String link;

    /**
     * 文本即链接
     *
     * @param url 链接
     */
    public XHyperlink(String url) {
        this(url, url);
    }

    public XHyperlink(String text, String link) {
        this(null, text, link);
    }

    public XHyperlink(Node icon, String text, String link) {
        super(text, icon);
        this.link = link;
        // The handler reads this.link when clicked rather than at construction, so a later sync
        // also changes where a click goes.
        setOnAction(e -> {
            try {
                Desktop dp = Desktop.getDesktop();
                // On a desktop without BROWSE support, a click does nothing.
                if (dp.isSupported(Desktop.Action.BROWSE)) {
                    dp.browse(URI.create(Encoder.url(this.link)));
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * 同步文本和链接
     *
     * @param url 链接
     */
    public void sync(String url) {
        setText(url);
        link = url;
    }
}
