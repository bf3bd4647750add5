package com.draroro.compiler.virtualview.compiler.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The template compiler's settings, read from the properties that a ConfigLoader opens:
 * VIEW_ID_Element=id gives the widget id of each element, and attr=Type or Element.attr=Type
 * the type of an attribute (Int, Int&lt;name:value,...&gt;, Color or String; untyped ones are Strings).
 */
public class ConfigManager {
    public interface ConfigLoader {
        InputStream getConfigResource();
    }

    private final Properties properties = new Properties();

    public ConfigManager(ConfigLoader loader) throws java.io.IOException {
        // The stream is closed once loaded, also when loading fails.
        try (InputStream in = loader.getConfigResource()) {
            properties.load(in);
        }
    }

    /**
     * Returns null for an element that the config does not name.
     */
    public Integer viewId(String element) {
        String id = properties.getProperty("VIEW_ID_" + element);
        // A non-numeric id throws NumberFormatException.
        return id == null ? null : Integer.valueOf(id.trim());
    }

    public String type(String element, String attr) {
        // Element.attr wins over attr, and attr wins over the default String.
        String type = properties.getProperty(element + "." + attr, properties.getProperty(attr, "String"));
        return type.trim();
    }
}
