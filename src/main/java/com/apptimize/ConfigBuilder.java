/*
 * Assembles a ClientConfig by layering settings. A builder starts from a given config or the
 * default one. merge overlays each non-null field of another config, and withCustomAttribute adds
 * one entry to the attribute map under a fixed key. build then produces a new ClientConfig from
 * the fields gathered so far. Calls can be chained because each mutator returns the same builder,
 * and the lists and the attribute map are held by reference from whichever config last supplied
 * them.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigBuilder {
    /**
     * Decoded once when the class loads; every withCustomAttribute call writes under this key, so
     * a later call replaces the earlier value.
     */
    private static final String ATTRIBUTE_KEY = decode("");

    private Long startDelayMs;
    private Long refreshIntervalMs;
    private Long maxAgeMs;
    private Long timeoutMs;
    private List<String> enabledKeys;
    private List<String> disabledKeys;
    private List<String> whitelist;
    private List<String> blacklist;
    private Map<String, String> customAttributes;

    // Reverses the XOR encoding applied to string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key cycles with period five by position, so characters 0 and 5 are XORed with
            // the same value, and applying decode twice restores the input.
            switch (index % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Takes field references straight from config, so a null config throws NullPointerException
     * here, unlike merge.
     */
    public ConfigBuilder(ClientConfig config) {
        this.startDelayMs = config.startDelayMs;
        this.refreshIntervalMs = config.refreshIntervalMs;
        this.maxAgeMs = config.maxAgeMs;
        this.timeoutMs = config.timeoutMs;
        this.enabledKeys = config.enabledKeys;
        this.disabledKeys = config.disabledKeys;
        this.whitelist = config.whitelist;
        this.blacklist = config.blacklist;
        this.customAttributes = config.customAttributes;
    }

    public static ConfigBuilder createDefault() {
        return new ConfigBuilder(ClientConfig.DEFAULT);
    }

    /**
     * A null field in config means keep the current value, so an all-null override changes
     * nothing; a null config is likewise a no-op.
     */
    public ConfigBuilder merge(ClientConfig config) {
        if (config == null) {
            return this;
        }
        if (config.startDelayMs != null) {
            this.startDelayMs = config.startDelayMs;
        }
        if (config.refreshIntervalMs != null) {
            this.refreshIntervalMs = config.refreshIntervalMs;
        }
        if (config.maxAgeMs != null) {
            this.maxAgeMs = config.maxAgeMs;
        }
        if (config.timeoutMs != null) {
            this.timeoutMs = config.timeoutMs;
        }
        if (config.enabledKeys != null) {
            this.enabledKeys = config.enabledKeys;
        }
        if (config.disabledKeys != null) {
            this.disabledKeys = config.disabledKeys;
        }
        if (config.whitelist != null) {
            this.whitelist = config.whitelist;
        }
        if (config.blacklist != null) {
            this.blacklist = config.blacklist;
        }
        if (config.customAttributes != null) {
            this.customAttributes = config.customAttributes;
        }
        return this;
    }

    public ConfigBuilder withCustomAttribute(String attribute) {
        if (attribute != null) {
            // Writes into a fresh copy so the map shared with the supplying config is left
            // unaltered; the HashMap copy constructor throws if customAttributes is null.
            Map<String, String> attributes = new HashMap<>(this.customAttributes);
            attributes.put(ATTRIBUTE_KEY, attribute);
            this.customAttributes = attributes;
        }
        return this;
    }

    public ClientConfig build() {
        return new ClientConfig(this.startDelayMs, this.refreshIntervalMs, this.maxAgeMs, this.timeoutMs, this.enabledKeys, this.disabledKeys, this.whitelist, this.blacklist, this.customAttributes);
    }
}
