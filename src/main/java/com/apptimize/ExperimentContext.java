/*
 * Holds an immutable snapshot of the inputs used to evaluate experiments: attributes, properties,
 * flags, groups, history, a store and a version. The constructor copies every incoming map and the
 * history into unmodifiable collections. Later mutation of the caller's top-level maps therefore
 * does not reach the context. The with methods build a new context that differs in one field and
 * go back through the constructor. equals compares all eight fields, using MapUtils.areEqual for
 * attributes and properties.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class ExperimentContext {
  private final ClientConfig store;
  private final Map<String, Object> attributes;
  private final Map<String, Object> properties;
  private final Map<String, Boolean> flags;
  private final Map<String, Set<String>> groups;
  private final List<Map<String, Object>> history;
  private final Attributes source;
  private final int version;

  private static final String format;

  // Decodes the XOR-masked format string.
  static {
    final char[] chars = "".toCharArray();
    for (int position = 0; position < chars.length; position++) {
      int mask;
      // Same five-value positional mask scheme, with its own mask values. For example, position 4
      // uses the default mask 101.
      switch (position % 5) {
        case 0:
          mask = 38;
          break;
        case 1:
          mask = 9;
          break;
        case 2:
          mask = 4;
          break;
        case 3:
          mask = 67;
          break;
        default:
          mask = 101;
          break;
      }
      chars[position] = (char) (chars[position] ^ mask);
    }
    format = new String(chars).intern();
  }

  public ExperimentContext(Attributes source, Map<String, Object> attributes, Map<String, Object> properties, Map<String, Boolean> flags, List<Map<String, Object>> history, Map<String, Set<String>> groups, ClientConfig store, int version) {
    // Passing a null map or history makes the HashMap copy or the for-each loop throw
    // NullPointerException.
    final boolean skipChecks = Condition.skipChecks;
    this.source = source;
    this.attributes = Collections.unmodifiableMap(new HashMap<String, Object>(attributes));
    this.properties = Collections.unmodifiableMap(new HashMap<String, Object>(properties));
    this.flags = Collections.unmodifiableMap(new HashMap<String, Boolean>(flags));
    final List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    // Each history entry is copied into a fresh HashMap. If Condition.skipChecks is set, the loop
    // stops after copying the first entry.
    for (final Map<String, Object> map : history) {
      list.add(new HashMap<String, Object>(map));
      if (skipChecks) {
        break;
      }
    }
    this.history = Collections.unmodifiableList(list);
    // Only the outer groups map is copied; the inner Set values are the same instances the caller
    // passed in.
    this.groups = Collections.unmodifiableMap(new HashMap<String, Set<String>>(groups));
    this.version = version;
    this.store = store;
    if (BaseTask.count != 0) {
      Condition.skipChecks = !skipChecks;
    }
  }

  public ExperimentContext withFlags(final Map<String, Boolean> map) {
    // The already-unmodifiable fields are copied again by the constructor, so the new context
    // shares no collection object with this one.
    return new ExperimentContext(this.source, this.attributes, this.properties, map, this.history, this.groups, this.store, this.version);
  }

  public ExperimentContext withGroups(final Map<String, Set<String>> map) {
    return new ExperimentContext(this.source, this.attributes, this.properties, this.flags, this.history, map, this.store, this.version);
  }

  public ExperimentContext withVersion(final int n) {
    return new ExperimentContext(this.source, this.attributes, this.properties, this.flags, this.history, this.groups, this.store, n);
  }

  public Attributes getSource() {
    return this.source;
  }

  public Map<String, Object> getAttributes() {
    return this.attributes;
  }

  public Map<String, Object> getProperties() {
    return this.properties;
  }

  public Map<String, Boolean> getFlags() {
    return this.flags;
  }

  public Map<String, Set<String>> getGroups() {
    return this.groups;
  }

  public ClientConfig getStore() {
    return this.store;
  }

  public List<Map<String, Object>> getHistory() {
    return this.history;
  }

  public int getVersion() {
    return this.version;
  }

  @Override
  public boolean equals(final Object o) {
    if (!(o instanceof ExperimentContext)) {
      return false;
    }
    final ExperimentContext experimentContext = (ExperimentContext)o;
    // source and store are compared with their own equals, so both must be non-null for this call
    // not to throw. The version is compared by value.
    return this.source.equals(experimentContext.getSource()) && MapUtils.areEqual(this.attributes, experimentContext.getAttributes()) && MapUtils.areEqual(this.properties, experimentContext.getProperties()) && this.flags.equals(experimentContext.getFlags()) && this.groups.equals(experimentContext.getGroups()) && this.history.equals(experimentContext.getHistory()) && this.store.equals(experimentContext.getStore()) && this.version == experimentContext.getVersion();
  }

  @Override
  public int hashCode() {
    return Objects.hash(this.source, this.attributes, this.properties, this.flags, this.groups, this.history, this.store, this.version);
  }

  @Override
  public String toString() {
    // The format receives the identity string from Object.toString, then source, attributes,
    // properties, flags, history and version. Groups and store are not passed in.
    return String.format(ExperimentContext.format, super.toString(), this.source, this.attributes, this.properties, this.flags, this.history, Integer.valueOf(this.version));
  }
}
