/*
 * Exercises TimiInject end to end. A shared container is started once from SampleApp before all
 * tests, and most tests read beans from it, register an extra bean, inject a plain object or
 * export the definition graph. Two nested application classes point the scan at other packages:
 * one holds a constructor cycle, and the other exists only in a jar built during the test. The
 * container is static and shared, so the bean that registerBean adds in one test stays visible to
 * the others, which run in no fixed order.
 */
package com.quameria.inject;

import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.Inject;
import com.quameria.inject.annotation.Qualifier;
import com.quameria.inject.annotation.TimiInjectApplication;
import com.quameria.inject.sample.Greeter;
import com.quameria.inject.sample.HelloGreeter;
import com.quameria.inject.sample.HiGreeter;
import com.quameria.inject.sample.SampleApp;
import com.quameria.inject.sample.SampleModule;
import com.quameria.inject.sample.Shop;
import com.quameria.inject.sample.Ticket;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TimiInjectTest {

    /**
     * Set once in start and read by every test except the two that run their own application.
     */
    private static TimiInject inject;

    /**
     * Scans the package of Egg and Hen, whose constructors need each other, so running it must
     * fail.
     */
    @TimiInjectApplication("com.quameria.inject.cycle")
    static class CycleApp {}

    /**
     * This package is absent from the test classpath and becomes visible only when
     * scanFindsComponentsInAJar puts a jar on the context class loader.
     */
    @TimiInjectApplication("com.quameria.inject.jarred")
    static class JarApp {}

    /**
     * The container does not build this class; inject.inject fills it. extra is registered at
     * runtime, shop is found by type, and greeter is picked by qualifier rather than by taking the
     * primary HelloGreeter.
     */
    static class Target {

        @Inject
        StringBuilder extra;

        @Inject
        Shop shop;

        @Inject
        @Qualifier("hi")
        Greeter greeter;
    }

    @BeforeAll
    static void start() {
        inject = TimiInject.run(SampleApp.class);
    }

    @Test
    void runScansThePackageAndGetsBeansByTypeAndName() {
        Shop shop = inject.getBean(Shop.class);
        // The qualifier name "hi" selects HiGreeter even though HelloGreeter is primary.
        assertInstanceOf(HiGreeter.class, inject.getBean("hi", Greeter.class));
        // The @Bean method got its qualified and its name-matched parameter.
        assertEquals("hi timi", inject.getBean("greeting", String.class));
        // Shop's field named greeting is matched to the bean named "greeting", which settles the
        // choice between the two String beans.
        assertEquals("hi timi", shop.greeting);
        assertSame(inject.getBean("sampleModule", SampleModule.class), shop.module);
        // A name that exists but whose bean is not a Shop fails, just as an unknown name does on
        // the next line.
        assertThrows(InjectException.class, () -> inject.getBean("hi", Shop.class));
        assertThrows(InjectException.class, () -> inject.getBean("missing", Shop.class));
    }

    @Test
    void registerBeanThenInjectFields() {
        StringBuilder extra = new StringBuilder();
        // This must come before inject, or the StringBuilder field would find no candidate.
        inject.registerBean("extra", extra);
        Target target = new Target();
        inject.inject(target);
        assertSame(extra, target.extra);
        assertSame(inject.getBean(Shop.class), target.shop);
        assertInstanceOf(HiGreeter.class, target.greeter);
    }

    @Test
    void exportDependencyGraphListsEveryDefinition() {
        String graph = inject.exportDependencyGraph();
        // Each definition is expected as a block of "Bean:", "Type:" and "Scope:" lines, followed
        // by "Primary:" and, for beans made by a method, "Factory:" with that method.
        assertTrue(graph.contains("Bean: shop\n  Type: com.quameria.inject.sample.Shop\n  Scope: SINGLETON\n"), graph);
        assertTrue(graph.contains("Bean: greeting\n  Type: java.lang.String\n  Scope: SINGLETON\n  Primary: false\n  Factory: @Bean hello()\n"), graph);
        assertTrue(graph.contains("Bean: ticket\n  Type: com.quameria.inject.sample.Ticket\n  Scope: PROTOTYPE\n"), graph);
        assertTrue(graph.contains("Bean: helloGreeter\n  Type: com.quameria.inject.sample.HelloGreeter\n  Scope: SINGLETON\n  Primary: true\n"), graph);
        assertTrue(graph.contains("Bean: sampleModule\n"), graph);
    }

    @Test
    void primaryAndNamesChooseAmongCandidatesElseAmbiguityFails() {
        // Two Greeters: the @Primary one wins by type, the field name decides between two Strings.
        assertInstanceOf(HelloGreeter.class, inject.getBean(Greeter.class));
        assertInstanceOf(HelloGreeter.class, inject.getBean(Shop.class).greeter);
        // With two String beans and neither primary, a lookup by type alone must fail and name the
        // type in its message.
        InjectException error = assertThrows(InjectException.class, () -> inject.getBean(String.class));
        assertTrue(error.getMessage().startsWith("Multiple beans found for type java.lang.String"), error.getMessage());
    }

    @Test
    void singletonIsSharedPrototypeIsNew() {
        Shop shop = inject.getBean(Shop.class);
        assertSame(shop, inject.getBean("shop", Shop.class));
        Ticket ticket = inject.getBean(Ticket.class);
        // Ticket is prototype-scoped, so each lookup builds a new one, and Shop received yet
        // another through its constructor.
        assertNotSame(ticket, inject.getBean(Ticket.class));
        assertNotSame(ticket, shop.ticket);
    }

    @Test
    void postConstructsRunOnceInValueOrderAfterInjection() {
        // The order follows the PostConstruct values 1, 2, 3, including the inherited base method.
        // "first hi timi" shows that greeting was already injected when first ran.
        assertEquals(List.of("first hi timi", "second", "base"), inject.getBean(Shop.class).calls);
    }

    @Test
    void circularDependencyFails() {
        InjectException error = assertThrows(InjectException.class, () -> TimiInject.run(CycleApp.class));
        assertTrue(error.getMessage().startsWith("Circular dependency detected:"), error.getMessage());
        // The message must name both beans in the cycle.
        assertTrue(error.getMessage().contains("egg") && error.getMessage().contains("hen"), error.getMessage());
    }

    @Test
    void scanFindsComponentsInAJar(@TempDir Path dir) throws Exception {
        // The examples program runs from its jar, so a package that exists only in a jar.
        Path source = Files.writeString(dir.resolve("Jarred.java"),
            "package com.quameria.inject.jarred; @" + Component.class.getName() + " public class Jarred {}");
        // The folder or jar holding the annotation classes, passed as the compile classpath so the
        // generated source resolves Component.
        String classes = Path.of(Component.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // The system compiler returns 0 when the source compiled without errors.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
            "-cp", classes, "-d", dir.toString(), source.toString()));
        Path jar = dir.resolve("jarred.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Folder entries too, as a jar built by Maven has them.
            for (String entry : List.of("com/", "com/quameria/", "com/quameria/inject/", "com/quameria/inject/jarred/")) {
                out.putNextEntry(new JarEntry(entry));
            }
            out.putNextEntry(new JarEntry("com/quameria/inject/jarred/Jarred.class"));
            out.write(Files.readAllBytes(dir.resolve("com/quameria/inject/jarred/Jarred.class")));
        }
        // Saved so the finally block can restore it; otherwise later tests on this thread would
        // keep the jar loader.
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        // With the previous loader as parent, the annotation classes resolve to the same Class
        // objects the container already knows.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{jar.toUri().toURL()}, previous)) {
            Thread.currentThread().setContextClassLoader(loader);
            // The bean name "jarred" is the simple class name with a lower-case first letter, the
            // same rule that gives "shop" and "helloGreeter".
            Object bean = TimiInject.run(JarApp.class).getBean("jarred", Object.class);
            assertEquals("com.quameria.inject.jarred.Jarred", bean.getClass().getName());
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}
