/*
 * Tests that FXTimiInject.run, given SampleApp, an Application instance and a stage, registers the
 * application as "application" and the stage as "primaryStage". It then fills the application's
 * @Inject fields, and Shop comes from the same container that run returns.
 */
package com.quameria.fx.inject;

import com.quameria.fx.FxTest;
import com.quameria.inject.TimiInject;
import com.quameria.inject.annotation.Inject;
import com.quameria.inject.sample.SampleApp;
import com.quameria.inject.sample.Shop;
import javafx.application.Application;
import javafx.stage.Stage;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertSame;

class FXTimiInjectTest extends FxTest {

    /**
     * The application is never launched; an instance is made directly and only its fields matter.
     */
    public static class App extends Application {

        @Inject
        Stage primaryStage;

        /**
         * This field is not named primaryStage, yet the test expects it to get the same registered
         * stage.
         */
        @Inject
        Stage stage;

        @Inject
        Shop shop;

        @Override
        public void start(Stage stage) {}
    }

    @Test
    void runRegistersApplicationAndStageThenInjectsTheApplication() throws Exception {
        Stage stage = fx(Stage::new);
        App app = new App();
        TimiInject inject = FXTimiInject.run(SampleApp.class, app, stage);
        assertSame(stage, app.primaryStage);
        assertSame(stage, app.stage);
        assertSame(inject.getBean(Shop.class), app.shop);
        assertSame(app, inject.getBean("application", Application.class));
        assertSame(stage, inject.getBean("primaryStage", Stage.class));
    }
}
