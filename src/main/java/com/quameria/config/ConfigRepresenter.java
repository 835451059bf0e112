package com.quameria.config;

import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * 配置 YAML 输出器
 * <p>
 * ConfigLoader 读取时不接受类标签，因此输出中不写类标签。
 */
public class ConfigRepresenter extends Representer {

    /**
     * Enum subclasses are matched through multiRepresenters, so every enum constant, not only Enum
     * itself, takes the plain-name form.
     */
    public ConfigRepresenter(DumperOptions options) {
        super(options);
        // Enums are written as their plain name, the same form ConfigLoader writes for enum fields.
        this.multiRepresenters.put(Enum.class, data -> representScalar(Tag.STR, ((Enum<?>) data).name()));
    }

    /**
     * Beans left inside converter results are written as plain maps, without a class tag.
     */
    @Override
    protected MappingNode representJavaBean(Set<Property> properties, Object javaBean) {
        // A class is registered once; later beans of the same class reuse the same tag.
        if (!classTags.containsKey(javaBean.getClass())) {
            // Tag.MAP is the default mapping tag, so the bean's node is emitted with no explicit
            // tag.
            addClassTag(javaBean.getClass(), Tag.MAP);
        }
        return super.representJavaBean(properties, javaBean);
    }

    /**
     * Null properties are left out, as ConfigLoader leaves out null fields.
     */
    @Override
    protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
        if (propertyValue == null) {
            // SnakeYAML's representJavaBean skips a null tuple, so the key is not written at all
            // rather than written with a null value.
            return null;
        }
        return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
    }
}
