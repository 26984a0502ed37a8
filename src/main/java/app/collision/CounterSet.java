/*
 * Tracks numbering counters per label group for one level, with the null key as the default group.
 * A set is read from or written to compact "start:name" parts, copied between levels, and read by
 * getValue, which may add up counts from earlier levels in the building's list. increment,
 * decrement and setValue change one counter, then go through resetName and resetBelow. Those reset
 * the numbered labels on later levels whose same-named counter continues from earlier levels
 * (start value -2), because those labels' numbers depend on this level.
 */
package app.collision;

import app.furniture.NumberedLabel;
import app.math.MathUtil;
import app.math.StringUtils;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CounterSet {
  /**
   * Keyed by group name, where the null key is the default group. The first two constructors
   * create the default group explicitly, and the copy constructor copies whatever the source
   * holds.
   */
  private final Map counters = new HashMap();

  CounterSet() {
    this.counters.put(null, new Counter(null, 0));
  }

  CounterSet(Map source) {
    // An "nco" entry sets only the default group's start value. Otherwise "ncg" holds parts like
    // "3:room": the start value comes before the first ':' and the group name after it, and an
    // empty name means the default group.
    String nco = (String)source.get("nco");
    if (nco != null) {
      counters.put(null, new Counter(null, MathUtil.parseInt(nco)));
    } else {
      String ncg = (String)source.get("ncg");
      if (ncg == null) {
        this.counters.put(null, new Counter(null, 0));
      } else {
        StringBuilder sb = new StringBuilder();
        Collection parts = (Collection)StringUtils.split(ncg);
        for (Iterator it = parts.iterator(); it.hasNext(); ) {
          String part = (String)it.next();
          int len = part.length();
          int c = -1;
          for (int i = 0; i < len; ++i) {
            char chr = part.charAt(i);
            if (c < 0 && chr == ':') {
              // Only the first ':' splits the part. A part with no ':' keeps c at -1 and becomes a
              // group name with start value -1.
              c = Integer.parseInt(sb.toString());
              sb.setLength(0);
            } else {
              sb.append(chr);
            }
          }
          String gr = sb.length() == 0 ? null : sb.toString();
          sb.setLength(0);
          this.counters.put(gr, new Counter(gr, c));
        }
      }
    }
  }

  /**
   * Each Counter is duplicated, so later changes to this set leave the source level's counters as
   * they were.
   */
  CounterSet(CounterSet source) {
    for (Iterator it = source.counters.keySet().iterator(); it.hasNext(); ) {
      String name = (String)it.next();
      this.counters.put(name, new Counter((Counter)source.counters.get(name)));
    }
  }

  /**
   * Wraps the single name in a mutable list, because resetBelow removes names from the list it is
   * given.
   */
  private void resetName(String name, Level layer) {
    List names = new ArrayList(1);
    names.add(name);
    resetBelow(names, layer);
  }

  public List names() {
    return new ArrayList(counters.keySet());
  }

  /**
   * Returns the counter's count field, which is the next number increment hands out.
   */
  public int getReset(String name) {
    return ((Counter)counters.get(name)).count;
  }

  /**
   * Returns the group's start value, or 0 for an unknown group. With a non-null layer, -2 means
   * continue from earlier levels. Example: levels [A, B, C], asked on C; B's counter has count 3
   * and start -2, A's has count 4 and start 1. The loop adds 3, then 4 and 1, and returns 8.
   */
  public int getValue(String name, Level layer) {
    Counter counter = (Counter)counters.get(name);
    int value = counter == null ? 0 : counter.reset;
    if (layer != null && value == -2) {
      // Continue numbering from the levels below until one with its own start value.
      int total = 0;
      List levels = layer.building.getLevels();
      int startIndex = levels.indexOf(layer);
      // Walks backwards from the level just before this one. Levels without the group are skipped
      // and do not end the walk.
      for (int i = startIndex; --i >= 0; ) {
        Counter prevCounter = (Counter)((Level)levels.get(i)).settings.counters.get(name);
        if (prevCounter == null) continue;
        total += prevCounter.count;
        if (prevCounter.reset != -2) {
          total += prevCounter.reset;
          break;
        }
      }
      return total;
    }
    return value;
  }

  /**
   * Creates the group on first use and resets dependent labels on later levels, then returns the
   * current count and advances it, so a new group's first number is 0.
   */
  public int increment(String name, Level layer) {
    Counter counter = (Counter)counters.get(name);
    if (counter == null) {
      counter = new Counter(name, 0);
      counters.put(name, counter);
    }
    resetName(name, layer);
    return counter.count++;
  }

  /**
   * Visits only the levels after layer in the building's order. For each remaining name, a level
   * whose counter continues (-2) has that group's labels reset. A level with its own start value
   * removes the name, since numbering from there no longer depends on this level. The caller's
   * list is modified, and the walk stops once it is empty.
   */
  public void resetBelow(List names, Level layer) {
    boolean found = false;
    List levels = layer.building.getLevels();
    for (Iterator it = levels.iterator(); it.hasNext(); ) {
      Level l = (Level)it.next();
      if (!found) {
        if (l == layer) found = true;
        continue;
      }
      Iterator nameIter = names.iterator();
      while (nameIter.hasNext()) {
        String name = (String)nameIter.next();
        Counter counter = (Counter)l.settings.counters.get(name);
        if (counter == null) continue;
        if (counter.reset == -2) {
          List items = l.attachments.items;
          for (Iterator it2 = items.iterator(); it2.hasNext(); ) {
            NumberedLabel label = (NumberedLabel)it2.next();
            if (MathUtil.textEquals(name, label.getGroup())) label.reset();
          }
          continue;
        }
        nameIter.remove();
      }
      if (names.isEmpty()) {
        break;
      }
    }
  }

  /**
   * On layer and every later level, resets each label whose group counter on that level continues
   * from earlier levels.
   */
  public void resetScope(Level layer) {
    boolean found = false;
    List levels = layer.building.getLevels();
    for (Iterator it = levels.iterator(); it.hasNext(); ) {
      Level l = (Level)it.next();
      if (layer == l) found = true;
      if (found) {
        List items = l.attachments.items;
        for (Iterator it2 = items.iterator(); it2.hasNext(); ) {
          NumberedLabel label = (NumberedLabel)it2.next();
          Counter counter = (Counter)l.settings.counters.get(label.getGroup());
          if (counter.reset == -2) label.reset();
        }
      }
    }
  }

  public void decrement(String name, Level layer) {
    Counter counter = (Counter)counters.get(name);
    // The counter is dropped once no numbers remain and its start value is 0, so names and
    // serialize stop reporting it.
    if (--counter.count <= 0 && counter.reset == 0) counters.remove(name);
    resetName(name, layer);
  }

  public void ensureAtLeast(String name, int value) {
    Counter counter = (Counter)counters.get(name);
    // count is the next number to hand out, so a label using number 4 raises count to at least 5.
    ++value;
    if (value > counter.count) counter.count = value;
  }

  String serialize() {
    // A set holding only the default group with start value 0 encodes as null, meaning nothing to
    // store.
    if (counters.size() == 1 && counters.get(null) != null && ((Counter)counters.get(null)).reset == 0) {
      return null;
    }
    List parts = new ArrayList(counters.size());
    StringBuilder sb = new StringBuilder();
    for (Iterator it = counters.values().iterator(); it.hasNext(); ) {
    Counter counter = (Counter)it.next();
    // Only start values are written, never counts. A group is kept while it has handed out
    // numbers, and the default group is also kept when its start value is non-zero. Example:
    // default start 2 and group "b" with start 0 and count 1 give parts "2:" and "0:b".
    if (counter.count > 0 || (counter.reset != 0 && counter.name == null)) {
      sb.append(counter.reset);
      sb.append(":");
      if (counter.name != null) sb.append(counter.name);
      parts.add(sb.toString());
      sb.setLength(0);
    }
    }
    return StringUtils.join(parts);
  }

  public boolean setValue(String name, int value, Level layer) {
    Counter counter = (Counter)counters.get(name);
    // Returns false without touching later levels when the start value is unchanged.
    if (counter.reset == value) return false;
    counter.reset = value;
    resetName(name, layer);
    return true;
  }

  /**
   * count is how many numbers have been handed out, which is also the next one to use; reset is
   * the start value, where -2 means continue from earlier levels.
   */
  private static final class Counter {
    private final String name;
    private int count;
    private int reset;

    private Counter(String name, int reset) {
      this.name = name;
      this.reset = reset;
    }

    private Counter(Counter source) {
      this.name = source.name;
      this.count = source.count;
      this.reset = source.reset;
    }
  }
}
