/*
 * Serves as the base for model nodes that serialise themselves as XML. Subclasses fill a map of
 * attributes and a map of child groups, and writeXml writes the element and its children
 * recursively while folding names, attribute values and child hashes into a 64-bit hash. Nodes
 * also carry a dirty flag that reset sets, and the class adds static helpers for resetting nodes,
 * escaping text, joining numbers and reading ids.
 */
package app.collision;

import app.math.MathUtil;
import app.math.Updatable;
import app.util.DoubleList;
import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Node that writes itself as an XML element. */
public abstract class XmlNode {
  /**
   * Names left out of the hash: an element with such a name adds nothing from itself or its
   * children, and an attribute with such a name is skipped.
   */
  private static final Set<String> ignoredAttributes = new HashSet<>();

  /**
   * Resets each node passed to accepts; the cast requires XmlNode arguments.
   */
  private static final Updatable resetVisitor = new Updatable() {
    @Override
    public boolean accepts(final Object n) {
      ((XmlNode) n).reset();
      return false;
    }
  };

  protected boolean dirty = true;

  /** Positive ids are written as the id attribute. */
  private final int id;

  static {
    ignoredAttributes.add("selected");
  }

  public XmlNode(final int id) {
    this.id = id;
  }

  /**
   * A zero part is skipped; otherwise the result is hash*31+part, so combineHash(17, 5) = 532 and
   * combineHash(17, 0) = 17.
   */
  private static long combineHash(final long hash, long partHash) {
    return partHash == 0 ? hash : hash * 31 + partHash;
  }

  public static void acceptVisitor(final Updatable.UpdateListener original) {
    resetVisitor.notifyListener(original);
  }

  public static void resetAll(final Iterable<? extends XmlNode> nodes) {
    for (final XmlNode node : nodes)
      node.reset();
  }

  /**
   * Values are joined with commas and no spaces; an empty list gives an empty result.
   */
  public static String joinValues(final DoubleList values) {
    final StringBuilder attrValue = new StringBuilder();
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) attrValue.append(",");
      attrValue.append(MathUtil.formatDouble(values.get(i)));
    }
    return attrValue.toString();
  }

  /**
   * A builder is made only at the first character that needs escaping, seeded with the untouched
   * prefix, so input with nothing to escape is returned as the same object; "a<b" becomes
   * "a&lt;b".
   */
  public static String escapeXml(final String input) {
    final int inputLength = input.length();
    StringBuilder buffer = null;
    for (int i = 0; i < inputLength; i++) {
      final char ch = input.charAt(i);
      switch (ch) {
      case '<':
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        buffer.append("&lt;");
        break;
      case '>':
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        buffer.append("&gt;");
        break;
      case '&':
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        buffer.append("&amp;");
        break;
      case '"':
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        buffer.append("&quot;");
        break;
      case '\n':
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        buffer.append("&#10;");
        break;
      case '\r': {
        if (buffer == null) buffer = new StringBuilder(input.substring(0, i));
        final int peek = i + 1;
        // A CR LF pair and a lone CR both become one &#10;.
        if (peek < inputLength && input.charAt(peek) == '\n') i = peek;
        buffer.append("&#10;");
        break;
      }
      default:
        // Once escaping has started, ordinary characters are copied one at a time.
        if (buffer != null) buffer.append(input.charAt(i));
      }
    }
    return buffer == null ? input : buffer.toString();
  }

  private static long hashOf(final String text) {
    return text == null ? 0 : text.hashCode();
  }

  /**
   * Parses the id attribute as a long and maps it through the Bounds lookup.
   */
  protected static final int parseId(final Map attrs, final Bounds idMap) {
    return idMap.lookup(MathUtil.parseLong((String) attrs.get("id")));
  }

  public void reset() {
    dirty = true;
  }

  public abstract void putAttributes(Map out);

  public int getId() {
    return id;
  }

  public abstract void putChildren(Map out);

  public boolean isDirty() {
    return dirty;
  }

  /** Depth-first traveral of attributes and children.
   *
   * @return hash of both attributes and child elements. */
  public long writeXml(final BufferedWriter out) throws IOException {
    final Map<String, String> attrs = new HashMap <>();
    this.putAttributes(attrs);
    final Map<String, Collection<? extends XmlNode>> children = new HashMap<>();
    this.putChildren(children);
    // Returns the seed 17 without writing anything when there are no attributes and no children.
    if (attrs.isEmpty() && children.isEmpty()) return 17; // Do not write anything in here
    final String nodeName = attrs.get("name");
    // The name entry is required; it becomes the tag and is removed so that it is not also written
    // as an attribute.
    if (nodeName == null) throw new IllegalStateException("Name not provided " + this);
    attrs.remove("name");

    final boolean isFelt = ignoredAttributes.contains(nodeName);
    long hash = combineHash(17, isFelt ? 0 : hashOf(nodeName));
    out.append("<").append(nodeName);
    // Only positive ids are written, so nodes with negative ids, such as wall joints, get no id
    // attribute.
    if (id > 0) out.append(" id=\"").append(String.valueOf(id)).append("\"");
    // Attributes and groups come out in HashMap order, which is not fixed, and the order-sensitive
    // hash follows that same order.
    for (final String attrName : attrs.keySet()) {
      final String attrValue = attrs.get(attrName);
      // Null and empty values are not written but still go into the hash.
      if (attrValue != null && attrValue.length() > 0)
        out.append(" ").append(attrName).append("=\"").append(escapeXml(attrValue)).append("\"");
      hash = combineHash(hash, isFelt || ignoredAttributes.contains(attrName) ? 0 : combineHash(hashOf(attrName), hashOf(attrValue)));
    }
    // Without children the element closes itself.
    if (children.isEmpty()) out.append("/>");
    else {
      out.append(">");
      for (final String childName : children.keySet()) {
        final Collection<? extends XmlNode> group = children.get(childName);
        // An empty group writes no wrapper element.
        if (group.isEmpty()) continue;
        out.append("<").append(childName).append(">");
        for (final XmlNode node : group) {
          // Each child writes itself recursively, and its returned hash is folded in unless the
          // parent's name is on the ignored list.
          final long childHash = node.writeXml(out);
          hash = combineHash(hash, isFelt ? 0 : childHash);
        }
        out.append("</").append(childName).append(">");
      }
      out.append("</").append(nodeName).append(">");
    }
    return hash;
  }
}
