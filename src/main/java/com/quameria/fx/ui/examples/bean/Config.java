package com.quameria.fx.ui.examples.bean;

import com.quameria.java.bean.Language;

import javafx.beans.property.ObjectProperty;

import lombok.Getter;

/**
 * 示例程序配置
 * <p>
 * 用户目录下的 YAML 文件，首次启动时由 jar 内默认配置生成，经 BindingsConfig 读写。
 */
@Getter
public class Config {

    /** 界面语言，重启后生效 */
    private ObjectProperty<Language.Enum> language;
}
