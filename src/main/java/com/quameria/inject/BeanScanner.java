/*
 * Finds class names under base packages in class folders and jar files, then loads each one
 * without initializing it. It registers a bean definition in the shared context for every concrete
 * class that carries a component annotation, and one more for each @Bean method of a configuration
 * class. All names are collected first and processed afterwards. Timing, package, class and bean
 * counts are written straight into the shared statistics object.
 */
package com.quameria.inject;

import com.quameria.inject.annotation.Bean;
import com.quameria.inject.annotation.Component;
import com.quameria.inject.annotation.Configuration;
import com.quameria.inject.annotation.Inject;
import com.quameria.inject.annotation.Lazy;
import com.quameria.inject.annotation.PostConstruct;
import com.quameria.inject.annotation.Primary;
import com.quameria.inject.annotation.Scope;
import com.quameria.inject.annotation.ScopeType;
import com.quameria.utils.Text;
import com.quameria.utils.Time;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bean 扫描器
 */
public class BeanScanner {

    private static final Logger log = LoggerFactory.getLogger(BeanScanner.class);

    private final BeanContext context;
    /**
     * Its public fields are written directly: start and end time, scanned packages, loaded class
     * count and registered bean count.
     */
    private final StartupStatistics statistics;

    public BeanScanner(BeanContext context, StartupStatistics statistics) {
        this.context = context;
        this.statistics = statistics;
    }

    /**
     * Finds every class under the packages, in class folders and in jars; a class reached through
     * two packages or two class path entries is processed once.
     */
    public void scan(String... packages) {
        statistics.scanStartTime = Time.now();

        // The thread's context loader is preferred; this class's own loader is used only when the
        // thread has none.
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = BeanScanner.class.getClassLoader();
        }
        // Duplicates found through several packages or class path entries are dropped, and
        // first-found order is kept, which is the order in which beans are registered.
        Set<String> classNames = new LinkedHashSet<>();
        for (String basePackage : packages) {
            statistics.scannedPackages.add(basePackage);
            // For example, "com.app" becomes "com/app", the resource name form that getResources
            // expects.
            String path = basePackage.replace('.', '/');
            try {
                Enumeration<URL> resources = loader.getResources(path);
                while (resources.hasMoreElements()) {
                    URL url = resources.nextElement();
                    // URLs with other protocols are skipped without notice.
                    if ("jar".equals(url.getProtocol())) {
                        findInJar(url, path, classNames);
                    } else if ("file".equals(url.getProtocol())) {
                        // toURI decodes escapes such as %20, so folders with spaces in their names
                        // resolve to real paths.
                        findInFolder(Path.of(url.toURI()), basePackage, classNames);
                    }
                }
            } catch (Exception e) {
                // Beans are processed only after every package is listed, so a failure here leaves
                // no bean registered.
                throw new InjectException("Failed to scan package: %s".formatted(basePackage), e);
            }
        }

        for (String className : classNames) {
            try {
                // Loaded without initialization, so static blocks only run once the bean is built.
                processClass(Class.forName(className, false, loader));
            } catch (ClassNotFoundException e) {
                // One class that fails to load stops the loop; classes processed before it stay
                // registered.
                throw new InjectException("Failed to load class: %s".formatted(className), e);
            }
            // Every loaded class is counted, including those that processClass skips.
            statistics.scannedClasses++;
        }

        statistics.scanEndTime = Time.now();
    }

    /**
     * For example, a root of .../com/app and the file sub/Foo.class give "sub.Foo.class", which
     * becomes "com.app.sub.Foo". Nested class files such as Outer$Inner.class are collected as
     * well.
     */
    private void findInFolder(Path root, String basePackage, Set<String> classNames) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            files.filter(file -> isClassFile(file.toString())).forEach(file -> {
                String relative = root.relativize(file).toString().replace(File.separatorChar, '.');
                classNames.add(basePackage + "." + relative.substring(0, relative.length() - ".class".length()));
            });
        }
    }

    /**
     * The whole jar behind the URL is read, and its entries are filtered by the package path.
     */
    private void findInJar(URL url, String path, Set<String> classNames) throws Exception {
        JarURLConnection connection = (JarURLConnection) url.openConnection();
        try (JarFile jar = new JarFile(new File(connection.getJarFileURL().toURI()))) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                // The trailing slash keeps "com/application/..." out when the path is "com/app".
                if (name.startsWith(path + "/") && isClassFile(name)) {
                    classNames.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                }
            }
        }
    }

    private boolean isClassFile(String name) {
        // module-info and package-info files declare no class that could become a bean.
        return name.endsWith(".class") && !name.endsWith("module-info.class") && !name.endsWith("package-info.class");
    }

    /**
     * Registers a concrete class marked with @Component, directly or through an annotation that
     * carries it; a @Configuration class also registers one bean per @Bean method.
     */
    public void processClass(Class<?> clazz) {
        // Types that cannot be instantiated are never registered, even when they are annotated.
        if (clazz.isInterface() || clazz.isAnnotation() || clazz.isEnum() || Modifier.isAbstract(clazz.getModifiers())) {
            return;
        }
        // The first annotation that is @Component, or is directly annotated with it, is used; only
        // one level of meta-annotation is checked.
        Annotation component = findComponent(clazz);
        if (component == null) {
            return;
        }

        String name = componentName(component);
        Scope scope = clazz.getAnnotation(Scope.class);
        // A configuration class always takes the name derived by Text.camelCaseClassName, even
        // when its annotation gives a value. With no @Scope the bean is a singleton, and it is
        // lazy when @Lazy is present or the scope says so. The constructor is resolved here, so a
        // class with no usable constructor fails at scan time.
        BeanDefinition definition = BeanDefinition.builder()
            .name(name.isEmpty() || clazz.isAnnotationPresent(Configuration.class) ? Text.camelCaseClassName(clazz) : name)
            .type(clazz)
            .scope(scope == null ? ScopeType.SINGLETON : scope.value())
            .lazy(clazz.isAnnotationPresent(Lazy.class) || (scope != null && scope.lazy()))
            .primary(clazz.isAnnotationPresent(Primary.class))
            .constructor(findConstructor(clazz))
            .postConstructs(findPostConstructs(clazz))
            .build();
        // The class bean is registered before its @Bean methods.
        register(definition);

        if (clazz.isAnnotationPresent(Configuration.class)) {
            // Only methods declared on this class are searched, including private ones; inherited
            // @Bean methods are not.
            for (Method method : clazz.getDeclaredMethods()) {
                Bean bean = method.getAnnotation(Bean.class);
                if (bean == null) {
                    continue;
                }
                // The bean type is the declared return type, and @PostConstruct methods are looked
                // up on that type.
                register(BeanDefinition.builder()
                    .name(bean.value().isEmpty() ? method.getName() : bean.value())
                    .type(method.getReturnType())
                    .factoryMethod(method)
                    .postConstructs(findPostConstructs(method.getReturnType()))
                    .build());
            }
        }
    }

    private void register(BeanDefinition definition) {
        // If the context rejects the definition, the bean is neither counted nor logged.
        context.registerDefinition(definition);
        statistics.registeredBeans++;
        log.debug("Registered bean: {} ({})", definition.getName(), definition.getType().getName());
    }

    private Annotation findComponent(Class<?> clazz) {
        for (Annotation annotation : clazz.getAnnotations()) {
            // The instanceof test covers @Component itself, and the second test covers annotations
            // that carry it.
            if (annotation instanceof Component || annotation.annotationType().isAnnotationPresent(Component.class)) {
                return annotation;
            }
        }
        return null;
    }

    /**
     * The name is the annotation's value; empty when the annotation has none.
     */
    private String componentName(Annotation component) {
        try {
            // A value that is not a String throws ClassCastException, which the generic catch
            // wraps.
            return (String) component.annotationType().getMethod("value").invoke(component);
        } catch (NoSuchMethodException e) {
            return "";
        } catch (Exception e) {
            throw new InjectException("Failed to read bean name of %s".formatted(component), e);
        }
    }

    /**
     * The constructor marked @Inject, else the only one, else the no-argument one.
     */
    private Constructor<?> findConstructor(Class<?> clazz) {
        Constructor<?>[] constructors = clazz.getDeclaredConstructors();
        // When several constructors are marked @Inject, the first in reflection order wins.
        for (Constructor<?> constructor : constructors) {
            if (constructor.isAnnotationPresent(Inject.class)) {
                return constructor;
            }
        }
        // A single constructor is used whatever its parameters or visibility.
        if (constructors.length == 1) {
            return constructors[0];
        }
        try {
            return clazz.getDeclaredConstructor();
        } catch (NoSuchMethodException e) {
            throw new InjectException("No @Inject or no-argument constructor in %s".formatted(clazz.getName()), e);
        }
    }

    /**
     * The @PostConstruct methods of the class and its superclasses, of any visibility, ordered by
     * their value; with equal values a superclass method comes first.
     */
    private List<Method> findPostConstructs(Class<?> clazz) {
        List<Method> methods = new ArrayList<>();
        // The walk stops before Object. Each level's methods are put in front of those found so
        // far, so superclass methods come first.
        for (Class<?> current = clazz; current != null && current != Object.class; current = current.getSuperclass()) {
            List<Method> declared = new ArrayList<>();
            for (Method method : current.getDeclaredMethods()) {
                if (method.isAnnotationPresent(PostConstruct.class)) {
                    declared.add(method);
                }
            }
            methods.addAll(0, declared);
        }
        // List.sort is stable, so ties keep superclass-first order. For example, Base.init (0),
        // Child.start (0) and Child.ready (-1) give ready, init, start.
        methods.sort(Comparator.comparingInt(method -> method.getAnnotation(PostConstruct.class).value()));
        return methods;
    }
}
