package com.quameria.fx.ui.examples;

import com.quameria.config.ConfigLoader;
import com.quameria.fx.config.BindingsConfig;
import com.quameria.fx.ui.examples.bean.Config;
import com.quameria.fx.ui.examples.ctrl.Main;
import com.quameria.inject.TimiInject;
import com.quameria.inject.annotation.Bean;
import com.quameria.inject.annotation.Configuration;
import com.quameria.inject.annotation.TimiInjectApplication;

import java.nio.file.Path;
import java.util.Locale;

import javafx.application.Application;

import lombok.Getter;
import lombok.Setter;

/**
 * TimiFX 示例程序入口
 * <p>
 * 读取配置，以其语言为默认 Locale，再启动主窗体 {@link Main}。本类所在包由 TimiInject 扫描，配置以 Bean 交给页面。
 */
@Configuration
@TimiInjectApplication
public class TimiFXExamples {

    /** jar 内默认配置 */
    private static final String CONFIG_SRC = "timifx/examples/config.yaml";

    /** 运行中的注入容器，由主窗体启动时设置 */
    @Getter
    @Setter
    private static TimiInject inject;

    private static ConfigLoader<Config> configLoader;
    private static Config config;

    public static void main(String[] args) {
        // Set before any text is read, so TimiFXUI.MULTILINGUAL and JavaFX's own controls use it.
        Locale.setDefault(loadConfig().getLanguage().get().getLocale());
        Application.launch(Main.class, args);
    }

    /**
     * 读取配置，用户目录下没有配置文件时由 jar 内默认配置生成，只读取一次
     *
     * @return 配置
     */
    private static synchronized Config loadConfig() {
        // Loaded once. main and the config bean share this instance.
        if (config == null) {
            String file = Path.of(System.getProperty("user.home"), ".timifx", "examples.yaml").toString();
            // The loader is kept so saveConfig can write the same object back.
            configLoader = BindingsConfig.build(CONFIG_SRC, file, Config.class);
            config = configLoader.load();
        }
        return config;
    }

    /**
     * 保存配置
     */
    public static synchronized void saveConfig() {
        // This is null until loadConfig has run, so nothing is written before a config exists.
        if (configLoader != null) {
            configLoader.dump();
        }
    }

    /**
     * 配置 Bean
     *
     * @return 配置
     */
    @Bean
    public Config config() {
        return loadConfig();
    }
}
