package com.quameria.fx.inject;

import com.quameria.inject.TimiInject;

import javafx.application.Application;
import javafx.stage.Stage;

/**
 * JavaFX 注入工具
 *
 * @see TimiInject
 */
public final class FXTimiInject {

    /**
     * Throws instead of staying empty, so even reflective instantiation fails.
     */
    private FXTimiInject() {
        throw new UnsupportedOperationException("工具类不允许实例化");
    }

    /**
     * 运行注入
     * <p>
     * JavaFX Application 在 Application.init()
     * 中使用，注入 Bean 到 Application。
     *
     * @param applicationClass 启动类
     * @param app JavaFX Application
     * @param stage 主 Stage
     * @return TimiInject
     */
    public static TimiInject run(Class<?> applicationClass, Application app, Stage stage) {
        // Beans are registered inside the run callback, so they are present before any injection;
        // only then is the app itself injected.
        TimiInject inject = TimiInject.run(applicationClass, injector -> registerBeans(injector, app, stage));
        inject.inject(app);
        return inject;
    }

    /**
     * 注册到已有 TimiInject
     *
     * @param inject TimiInject
     * @param app JavaFX Application
     * @param stage 主 Stage
     */
    public static void register(TimiInject inject, Application app, Stage stage) {
        // Registration must come before inject(app), or fields needing the application or stage
        // would find no bean.
        registerBeans(inject, app, stage);
        inject.inject(app);
    }

    /**
     * 注册基础 Bean
     *
     * @param inject TimiInject
     * @param app JavaFX Application
     * @param stage 主 Stage
     */
    private static void registerBeans(TimiInject inject, Application app, Stage stage) {
        inject.registerBean("application", app);
        inject.registerBean("stage", stage);
        // The stage is registered under two names, so fields can ask for either "stage" or
        // "primaryStage".
        inject.registerBean("primaryStage", stage);
    }
}
