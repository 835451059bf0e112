/*
 * Version label that asks an update service for the latest version of a named program, using a GET
 * request with a 10-second timeout. The constructor builds the request address and then calls
 * checkVersion. The overrides supply the fetch, trim the reply, and give the texts for a newer
 * version or a failed check.
 */
package com.quameria.fx.ui.examples.component;

import com.quameria.fx.ui.components.VersionLabel;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

/**
 * TimiFX 程序版本：显示当前版本并向更新服务查询最新版本
 * <p>
 * 更新服务地址取系统属性 {@value #SERVER_PROPERTY}，默认 {@value #SERVER_DEFAULT}；
 * 请求 {@code GET 地址/程序名}，服务以纯文本返回该程序最新版本，没有记录时返回 404。
 */
public class TimiVersionLabel extends VersionLabel<String> {

    /** 更新服务地址系统属性 */
    public static final String SERVER_PROPERTY = "timifx.update.server";
    /** 默认更新服务地址 */
    public static final String SERVER_DEFAULT = "https://update.timifx.example";

    /** 查询地址 */
    private final URI uri;

    /**
     * 显示并检查版本
     *
     * @param version 当前版本
     * @param program 程序名
     */
    public TimiVersionLabel(String version, String program) {
        super(version);
        // The address is the service address, a slash and the program name. For example, with the
        // property unset and program "demo", it is SERVER_DEFAULT followed by "/demo".
        uri = URI.create(System.getProperty(SERVER_PROPERTY, SERVER_DEFAULT) + "/" + program);
        updateURL = "https://git.example/timi-fx/releases";
        checkVersion(version);
    }

    @Override
    protected String run() throws RuntimeException {
        // try-with-resources closes the client after each request.
        try (HttpClient client = HttpClient.newHttpClient()) {
            HttpRequest request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(10)).build();
            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
            // Any status other than 200, including the 404 the service sends for an unknown
            // program, becomes a failure rather than a version.
            if (response.statusCode() != 200) {
                throw new RuntimeException("version request failed: HTTP " + response.statusCode());
            }
            return response.body();
        } catch (IOException | InterruptedException e) {
            // The checked exceptions are wrapped so that run keeps its RuntimeException signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected String onReturn(String result) throws RuntimeException {
        // Trimmed so that a trailing newline in the plain-text reply does not become part of the
        // version.
        return result.trim();
    }

    @Override
    protected String updateText(String newVersion) {
        // The new version is passed under the key "version" to fill the version.update text.
        return MULTILINGUAL.textArgs("version.update", Map.of("version", newVersion));
    }

    @Override
    protected String failText(Throwable e) {
        return MULTILINGUAL.text("version.fail");
    }
}
