/*
 * Keeps per-level sums of count, length and area keyed by object name, rebuilt from the level's
 * furniture, edges and rooms whenever a read finds the dirty flag set. Invalidating a level also
 * marks the project-wide DocumentTotals dirty, and that class sums every level's per-kind maps.
 * Keys passed to getTotal may be expressions: identifiers are replaced by their sums and the text
 * is evaluated with exp4j. Each result is cached per key until an add to a contained name drops
 * it.
 */
package app.collision;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import app.furniture.Furniture;
import app.label.RoomType;
import app.math.MathUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Named count, length and area totals of a level; names may be combined into expressions evaluated on demand.
 */
public final class Measurements {
	
	private final Accumulator      countTotals  = new Accumulator();
	private final Accumulator      lengthTotals = new Accumulator();
	private final Accumulator      areaTotals   = new Accumulator();
	/**
	 * Order must match MeasureKind indices 0, 1 and 2, since both getTotal and applyMove index by
	 * kind.index.
	 */
	private final Accumulator[]    totalsByKind = new Accumulator[] {countTotals, lengthTotals, areaTotals};
	
	/**
	 * Starts true so the first read triggers recompute.
	 */
	private boolean dirty = true;
	/**
	 * Sum of every length plus a masked hash of each furniture and room name; set only by
	 * recompute and applyMove.
	 */
	private double  total;
	
	private final Level document;
	
	Measurements(final Level document) {
		super();
		this.document = document;
	}
	
	private void recompute() {
		for (final Accumulator acc: totalsByKind) {
			acc.reset();
		}
		total = 0.0;
		// Furniture contributes to all three kinds; hidden items and blank names are skipped.
		for (Furniture m: document.attachments.getItems()) {
			if (!m.isHidden()) {
				final String key    = m.getName();
				if (MathUtil.isBlank(key)) {
					continue;
				}
				final double length = m.getLength();
				countTotals.add(key, 1.0);
				lengthTotals.add(key, length);
				areaTotals.add(key, m.getArea());
				// Masking keeps the low 20 bits, so the hash term is never negative and lies
				// between 0 and 1048575.
				total += length + (key.hashCode() & 0x000FFFFF);
			}
		}
		for (final Connector h: document.edges.items()) {
			// Edges need a positive length and an end offset within their shape's length; they add
			// no area and no hash term.
			if (h.getLength() > 0.0) {
				final String key    = h.getName();
				if (MathUtil.isBlank(key) || h.getEndOffset() > h.getShape().getLength()) {
					continue;
				}
				final double length = h.getLength();
				countTotals.add(key, 1.0);
				lengthTotals.add(key, length);
				total += length;
			}
		}
		for (final Room g: document.rooms) {
			final String key = g.getName();
			if (MathUtil.isBlank(key)) {
				continue;
			}
			// Rooms put their perimeter into the length totals and their floor area into the area
			// totals (the measures applyMove adjusts).
			final double aSymid = g.getLength();
			final double aSymd  = g.getArea();
			countTotals.add(key, 1.0);
			lengthTotals.add(key, aSymid);
			areaTotals.add(key, aSymd);
			total += aSymid + (key.hashCode() & 0x000FFFFF);
		}
	    // Cleared only after all three sources are summed.
	    dirty = false;
	}
	
	public double getTotal(final String key, final MeasureKind kind) {
		final double result;
		
		if (dirty) {
			recompute();
		}
		result = totalsByKind[kind.index].evaluate(key);
	    return result;
	}
	
	public void invalidate() {
		dirty = true;
		// Propagates so the project totals re-read this level on their next access.
		document.building.totals.invalidate();
	}

	/**
	 * Drops cached expression results whose text contains name as a substring, so "a" also drops
	 * "a+b". The sums are rebuilt on the next read.
	 */
	public void removeMatching(final String name) {
		invalidate();
		for (final Accumulator kind: totalsByKind) {
			for (final Iterator i = kind.evaluated.keySet().iterator(); i.hasNext();) {
				if (((String)i.next()).contains(name)) {
					i.remove();
				}
			}
		}
	}
	
	/**
	 * Invalidates once, on the first non-null shape that has a named child connector; the labeled
	 * break skips scanning the remaining shapes.
	 */
	public void invalidateFor(final Shape...what) {
		main_loop:
		for (final Shape obj: what) {
			if (obj != null) {
				for (final Connector h: (List<Connector>)obj.getChildren().items()) {
					if (!MathUtil.isBlank(h.getName())) {
						invalidate();
						break main_loop;
					}
				}
			}
		}
	}

	public double getTotalSum() {
		if (dirty) {
			recompute();
		}
		return total;
	}

	/**
	 * Adjusts the sums in place without a full recompute. With an X of 5 and delta[0] of 3, length
	 * grows by 2. Project totals, their total included, receive the same change; this total takes
	 * only the X part.
	 */
	public void applyMove(final NamedPoint moved, final double[] delta) {
		final String name = moved.getName();
		final double ySymid = moved.getLength() - delta[0];
		final double ySymd = moved.getArea() - delta[1];
		if (ySymid != 0.0) {
			lengthTotals.add(name, ySymid);
			document.building.totals.kindTotals[MeasureKind.LENGTH.index].add(name, ySymid);
			document.building.totals.total += ySymid;
		}
		if (ySymd != 0.0) {
			areaTotals.add(name, ySymd);
			document.building.totals.kindTotals[MeasureKind.AREA.index].add(name, ySymd);
			document.building.totals.total += ySymd;
		}
		// Only the length difference reaches this level's total. The dirty flag is left alone, so
		// later reads use the adjusted sums.
		total += ySymid;
	}

	public enum MeasureKind {
		/**
		 * index selects the slot in totalsByKind and kindTotals.
		 */
		COUNT(0, RoomType.Unit.UNITLESS), LENGTH(1, RoomType.Unit.LENGTH), AREA(2, RoomType.Unit.AREA);
		
		private final int index;
		private final RoomType.Unit unit;
		
		MeasureKind(final int index, final RoomType.Unit unit) {
			this.index = index;
			this.unit = unit;
		}

		public RoomType.Unit getUnit() {
			return unit;
		}
	}
	
	/**
	 * Totals summed over all levels of a project.
	 */
	public static final class DocumentTotals {
		
		private final Accumulator[] kindTotals = {
			  new Accumulator()
			, new Accumulator()
			, new Accumulator()
		};
		
		private boolean dirty = true;
		private double  total = 0.0;
				
		private void recompute(final Project building) {
			total = 0.0;
			for (final Accumulator acc: kindTotals) {
				acc.reset();
			}
			for (final Level level: building.getLevels()) {
				// A dirty level is recomputed first, so the project sums are built from that
				// level's current values.
				if (level.wallLayer.dirty) {
					level.wallLayer.recompute();
				}
				for (int i=0; i < kindTotals.length; i++) {
					for (final Map.Entry<String, Double> e: level.wallLayer.totalsByKind[i].sums.entrySet()) {
						kindTotals[i].add(e.getKey(), e.getValue());
						// Unlike the level total, every entry of every kind adds a hash term,
						// counts included.
						total += e.getValue().doubleValue() + (e.getKey().hashCode() & 0x000FFFFF);
					}
				}
			}
			dirty = false;
		}
		
		public double getValue(final String key, final MeasureKind kind, final Project building) {
			if (dirty) {
				recompute(building);
			}
			return kindTotals[kind.index].evaluate(key);
		}
		
		public void invalidate() {
			dirty = true;
		}
		
		public double getTotal(final Project aRecord) {
			final double result;
			
			if (dirty) {
				recompute(aRecord);
			}
			result = total;
			return result;
		}
	}
	
	private static class Accumulator {
		
		private final Map<String, Double> sums = new HashMap();
		
		/**
		 * Caches evaluated results keyed by expression text.
		 */
		private final Map evaluated = new HashMap();
		
		private void add(final String key, final double value) {
			Double sum;
			
			sums.put(key, (sum = (Double)sums.get(key)) != null ? Double.valueOf(value + sum.doubleValue()) : Double.valueOf(value));
			// Cached expressions whose text contains key may have used the old sum, so they are
			// removed.
			if (!evaluated.isEmpty()) {
				for (final Iterator i = evaluated.keySet().iterator(); i.hasNext();) {
					if (((String)i.next()).contains(key)) {
						i.remove();
					}
				}
			}
		}
		
		private double evaluate(final String key) {
			Double result;
			
			// For "wall*2", 'w' opens an identifier and '*' closes it. appendValue writes the sum
			// for "wall", say 3.5, and the tail "*2" is copied, so "3.5*2" evaluates to 7.0.
			if ((result = (Double)evaluated.get(key)) == null) {
				/*
				 * substitute identifiers with their measurement values, and parse the resulting expression
				 *  
				 */
				int start = 0;
				int identStart = -1;
				final StringBuilder sb = new StringBuilder();
				// Digits only continue an identifier, so "a1" is one name while "1a" is the number
				// 1 followed by name a.
				for (int i=0; i < key.length(); i++) {
					final char c = key.charAt(i);
					if (identStart == -1) {
						if (isIdentChar(c, false)) {
							identStart = i;
						}
					} else if (!isIdentChar(c, true)) {
						appendValue(sb, key, start, identStart, i, this);
						identStart = -1;
						start = i;
					}
				}
				if (identStart == -1) {
					sb.append(key.substring(start));
				} else {
					appendValue(sb, key, start, identStart, key.length(), this);
				}
				try {
					// Commas become dots so decimal commas parse; invalid or throwing expressions
					// give 0.0, which is cached like any other result.
					final Expression expression = new ExpressionBuilder(sb.toString().replace(',', '.')).build();
					result = Double.valueOf(expression.validate(false).isValid() ? expression.evaluate() : 0.0);
				} catch (Exception e) {
					result = Double.valueOf(0.0);
				}
				evaluated.put(key, result);
			}
			return result.doubleValue();
		}
		
		private void reset() {
			sums.clear();
			evaluated.clear();
		}
		
}
	
	private static boolean isIdentChar(final char c, final boolean include) {
		// With include true, digits are allowed after the first character.
		return c == '_' || Character.isLetter(c) || (include && Character.isDigit(c));
	}
	
	private static void appendValue(final StringBuilder sb, final String key, final int start, final int idStart, final int idEnd, final Accumulator accum) {
		sb.append(key.substring(start, idStart));
		final Double val = (Double)accum.sums.get(key.substring(idStart, idEnd));
		// Names with no recorded sum are substituted as 0.0.
		sb.append(val != null ? val.doubleValue() : 0.0);
	}
	
}
