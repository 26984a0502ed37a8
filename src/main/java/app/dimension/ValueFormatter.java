/*
 * Formats dimension values in the configured layout unit and appends a second unit's reading in
 * parentheses; convert leaves values unchanged.
 */
package app.dimension;

import app.collision.Project;
import annotation.AppSettings;

public final class ValueFormatter implements Dimension.UnitFormat {
   public static ValueFormatter instance = new ValueFormatter();
   private double maximum;
   private double minimum;

   @Override
   public double axisX() {
      return this.minimum;
   }

   @Override
   public double axisY() {
      return this.maximum;
   }

   @Override
   public String format(double value) {
      String text = AppSettings.layoutMode.format(value);
      // The parenthesized reading is left off when emptyState is EMPTY; otherwise both readings
      // format the same value.
      return AppSettings.emptyState == Project.LayoutMode.EMPTY ? text : text + " (" + AppSettings.emptyState.format(value) + ")";
   }

   @Override
   public double convert(double value) {
      return value;
   }
}
