/*
 * Boots the container from an application class and then serves as its entry point. run builds a
 * BeanContext, BeanFactory and BeanScanner sharing one StartupStatistics, scans the configured
 * packages and applies @Import entries. It then lets an optional initializer register beans,
 * creates eager singletons and logs a timing summary. The returned object resolves beans, injects
 * fields into outside objects and renders registered definitions as text.
 */
package com.quameria.inject;

import com.quameria.inject.annotation.Import;
import com.quameria.inject.annotation.TimiInjectApplication;
import com.quameria.java.bean.CallbackArg;
import com.quameria.utils.Text;
import com.quameria.utils.Time;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TimiInject 主类
 */
public class TimiInject {

    private static final Logger log = LoggerFactory.getLogger(TimiInject.class);

    private final BeanContext context;
    private final BeanFactory factory;

    private TimiInject(BeanContext context, BeanFactory factory) {
        this.context = context;
        this.factory = factory;
    }

    public static TimiInject run(Class<?> applicationClass) {
        return run(applicationClass, null);
    }

    /**
     * The initializer runs after scanning and imports but before initializeSingletons. Singletons
     * it registers with registerBean are therefore already cached when eager beans are created and
     * can be injected into them.
     */
    public static TimiInject run(Class<?> applicationClass, CallbackArg<TimiInject> initializer) {
        printBanner();

        long startTime = Time.now();
        StartupStatistics statistics = new StartupStatistics();

        log.info("Initializing TimiInject for {} ...", applicationClass.getSimpleName());

        TimiInjectApplication annotation = applicationClass.getAnnotation(TimiInjectApplication.class);
        if (annotation == null) {
            throw new InjectException("Application class must be annotated with @TimiInjectApplication");
        }

        BeanContext context = new BeanContext();
        BeanFactory factory = new BeanFactory(context, statistics);
        BeanScanner scanner = new BeanScanner(context, statistics);

        String[] basePackages = annotation.value();
        // An empty annotation value means scanning the application class's own package.
        if (basePackages.length == 0) {
            basePackages = new String[]{applicationClass.getPackage().getName()};
        }

        log.info("Scanning packages: {}", String.join(", ", basePackages));
        scanner.scan(basePackages);

        // Imports are handled after the scan, so a class already registered by scanning is skipped
        // by name rather than processed again.
        processImports(applicationClass, scanner, context);

        log.info("Scanned {} classes, registered {} beans", statistics.scannedClasses, statistics.registeredBeans);

        TimiInject inject = new TimiInject(context, factory);

        if (initializer != null) {
            initializer.handler(inject);
        }

        log.info("Performing inversion of control...");
        factory.initializeSingletons();

        log.info("initialization completed!");
        log.info("\tTotal beans: {}", statistics.registeredBeans);
        log.info("\tInjected fields: {}", statistics.injectedFields);
        log.info("\tPostConstruct invocations: {}", statistics.postConstructInvocations);
        log.info("\tScan time: {} ms", statistics.scanEndTime - statistics.scanStartTime);
        log.info("\tIOC time: {} ms", statistics.iocEndTime - statistics.iocStartTime);
        log.info("\tInjection time: {} ms", statistics.injectionTotalTime);
        log.info("\tPostConstruct time: {} ms", statistics.postConstructTotalTime);
        log.info("\tTotal startup time: {} ms", Time.now() - startTime);

        return inject;
    }

    public <T> T getBean(Class<T> type) {
        return factory.getBean(type);
    }

    public <T> T getBean(String name, Class<T> type) {
        return factory.getBean(name, type);
    }

    /**
     * registerSingleton rejects null first, so the log line never sees a null bean. A name that is
     * already defined keeps its definition and only gets the new instance.
     */
    public void registerBean(String name, Object bean) {
        context.registerSingleton(name, bean);
        log.debug("Registered singleton bean: {} ({})", name, bean.getClass().getName());
    }

    public void inject(Object target) {
        factory.injectFields(target);
    }

    public String exportDependencyGraph() {
        StringBuilder graph = new StringBuilder();
        graph.append("=== Dependency Graph ===\n\n");

        for (BeanDefinition definition : context.getAllDefinitions()) {
            graph.append(formatBeanInfo(definition));
            graph.append("\n");
        }

        return graph.toString();
    }

    private String formatBeanInfo(BeanDefinition definition) {
        StringBuilder info = new StringBuilder();
        info.append("Bean: ").append(definition.getName()).append("\n");
        info.append("  Type: ").append(definition.getType().getName()).append("\n");
        info.append("  Scope: ").append(definition.getScope()).append("\n");
        info.append("  Primary: ").append(definition.isPrimary()).append("\n");

        // Factory-method beans show the method and constructor beans their parameter count.
        // Definitions from registerSingleton have neither and print no creation line.
        if (definition.isFactoryBean()) {
            info.append("  Factory: @Bean ").append(definition.getFactoryMethod().getName()).append("()\n");
        } else if (definition.getConstructor() != null) {
            info.append("  Constructor: ").append(definition.getConstructor().getParameterCount()).append(" parameters\n");
        }

        List<Method> postConstructs = definition.getPostConstructs();
        if (!postConstructs.isEmpty()) {
            info.append("  PostConstruct: ");
            for (int i = 0; i < postConstructs.size(); i++) {
                if (i > 0) {
                    info.append(", ");
                }
                info.append(postConstructs.get(i).getName()).append("()");
            }
            info.append("\n");
        }

        return info.toString();
    }

    /**
     * A Module implementation is instantiated through its no-argument constructor and configures
     * the context directly. Any other class goes to the scanner unless a bean under its camel-case
     * class name already exists. A module failing to construct or configure aborts startup with an
     * InjectException.
     */
    private static void processImports(Class<?> applicationClass, BeanScanner scanner, BeanContext context) {
        if (!applicationClass.isAnnotationPresent(Import.class)) {
            return;
        }

        Import importAnnotation = applicationClass.getAnnotation(Import.class);
        Class<?>[] importClasses = importAnnotation.value();

        for (Class<?> importClass : importClasses) {
            if (Module.class.isAssignableFrom(importClass)) {
                try {
                    Module module = (Module) importClass.getDeclaredConstructor().newInstance();
                    module.configure(context);
                    log.debug("Loaded module: {}", importClass.getName());
                } catch (Exception e) {
                    throw new InjectException("Failed to instantiate module: %s".formatted(importClass.getName()), e);
                }
            } else {
                String beanName = Text.camelCaseClassName(importClass);
                if (!context.containsBean(beanName)) {
                    scanner.processClass(importClass);
                    log.debug("Imported configuration: {}", importClass.getName());
                } else {
                    log.debug("Skip importing already registered class: {}", importClass.getName());
                }
            }
        }
    }

    private static void printBanner() {
        String bannerContent = loadBanner();

        if (!bannerContent.isEmpty()) {
            System.out.println(bannerContent);
        }
    }

    /**
     * banner.txt on the classpath takes precedence over defBanner.txt; when neither exists, the
     * empty string makes printBanner print nothing.
     */
    private static String loadBanner() {
        String banner = loadBannerFromResource("banner.txt");
        if (banner != null) {
            return banner;
        }

        banner = loadBannerFromResource("defBanner.txt");
        if (banner != null) {
            return banner;
        }

        return "";
    }

    private static String loadBannerFromResource(String resourceName) {
        try {
            InputStream inputStream = TimiInject.class.getClassLoader().getResourceAsStream(resourceName);
            if (inputStream == null) {
                return null;
            }

            try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
                // Lines are rejoined with \n, so the final line ending is dropped before println
                // adds its own.
                return reader.lines().collect(Collectors.joining("\n"));
            }
        } catch (Exception e) {
            log.debug("Failed to load banner from {}: {}", resourceName, e.getMessage());
            return null;
        }
    }

}
