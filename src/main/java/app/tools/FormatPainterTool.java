/*
 * Copies the look of one source shape onto other shapes and can undo the copy for each shape.
 * Painting a shape saves a snapshot of its original point values, index and order in
 * savedAttributes. It then writes the source's values over them, matched point by point through
 * name keys. Picking a painted shape again restores that snapshot and removes it. The bulk action
 * in handleSelection paints every shape of the source's kind in the level. updateSelection clears
 * all snapshots, so shapes painted before that can no longer be restored.
 */
package app.tools;

import app.action.Action;
import annotation.IconType;
import annotation.PlanCanvas;
import app.collision.Connector;
import app.collision.Indexed;
import app.collision.Level;
import app.collision.NullRenderer;
import app.collision.Ordered;
import app.collision.Project;
import app.collision.Room;
import app.collision.Selectable;
import app.collision.Wall;
import app.collision.Wall2;
import app.dimension.Dimension;
import app.furniture.Furniture;
import app.furniture.Marker;
import app.furniture.SymbolGroup;
import app.label.StyledLabel;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import app.constants4.nwKaIMrnhGmS;

public final class FormatPainterTool extends PointerTool {
   /**
    * Maps each painted item to the snapshot taken before its first paint; captureAttributes never
    * replaces an existing entry, so repeated paints keep the original values.
    */
   private final Map savedAttributes;
   private final Selectable noOpListener;
   /**
    * The action that started the tool; the reselect item of the toolbar action selects it again.
    */
   private final Action sourceSelection;
   /**
    * The shape whose point values, index and order are copied; it is never painted or restored
    * itself.
    */
   private final Selectable sourceShape;

   public FormatPainterTool(Action action) {
      this.savedAttributes = new HashMap();
      this.noOpListener = new NullRenderer() {
      };
      this.sourceSelection = action;
      this.sourceShape = action.target;
   }

   /**
    * The item must already have an entry, because a missing key returns null and the field reads
    * throw. finishStep checks containsKey before calling this. A value of -1 in savedRadius or
    * savedAlpha means the item was neither Indexed nor Ordered, so nothing is written back.
    */
   private void restoreAttributes(Selectable item) {
      FormatPainterTool.SavedState state = (FormatPainterTool.SavedState)this.savedAttributes.get(item);
      if (state.attributeValues != null) {
         for(int i = 0; i < state.attributeValues.length; ++i) {
            item.setPoint(i, state.attributeValues[i]);
         }
      }

      if (state.savedRadius != -1) {
         ((Indexed)item).setIndex(state.savedRadius);
      }

      if (state.savedAlpha != -1) {
         ((Ordered)item).setOrder(state.savedAlpha);
      }

      // Removing the entry lets the next pick of the same item paint it again rather than restore
      // it.
      this.savedAttributes.remove(item);
   }

   /**
    * Copies three kinds of value, each only when both shapes support it: point values, the Indexed
    * index and the Ordered order. A snapshot is stored only if at least one value was really
    * written. With assignUnmatched false, only points whose keys match get a value; with true,
    * leftover points also take unused source points in order.
    */
   private void captureAttributes(Selectable item, boolean assignUnmatched) {
      FormatPainterTool.SavedState state = null;
      boolean hasSourcePoints = this.sourceShape.getPointCount() > 0;
      Selectable selectable1 = this.sourceShape;
      boolean prevState = selectable1 instanceof Indexed;
      boolean nextState = selectable1 instanceof Ordered;
      // Point copying also needs DefaultColorTool.countSelected to report more than zero for the
      // target.
      boolean initializeColors = DefaultColorTool.countSelected(item) > 0;
      boolean supportsIndex = item instanceof Indexed;
      boolean supportsOrder = item instanceof Ordered;
      if (hasSourcePoints && initializeColors || prevState && supportsIndex || nextState && supportsOrder) {
         // The snapshot is taken before any value is written, so it holds the pre-paint state.
         state = new FormatPainterTool.SavedState(item);
      }

      if (state != null) {
         boolean colorApplied = false;
         if (hasSourcePoints && initializeColors) {
            int targetPointCount = item.getPointCount();
            int[] mapping = new int[targetPointCount];
            Map sourceIndices = new HashMap();
            int sourcePointCount = this.sourceShape.getPointCount();
            boolean[] sourceUsed = new boolean[sourcePointCount];

            int mapped;
            // Only the first source point with a given key is kept, so duplicate keys all map to
            // the lowest index.
            for(mapped = 0; mapped < this.sourceShape.getPointCount(); ++mapped) {
               String label = getShapeKey(this.sourceShape, mapped);
               if (label != null && !sourceIndices.containsKey(label)) {
                  sourceIndices.put(label, mapped);
               }
            }

            // Worked example: source keys A, B, C and target keys B, X, Y give mapping [1, -1, -1]
            // and mark source 1 as used. With assignUnmatched, X then takes 0 and Y takes 2. A
            // fourth unmatched target point would stay -1.
            for(mapped = 0; mapped < targetPointCount; ++mapped) {
               String label = getShapeKey(item, mapped);
               Integer sourceIndex = label == null ? null : (Integer)sourceIndices.get(label);
               mapping[mapped] = sourceIndex == null ? -1 : sourceIndex;
               if (sourceIndex != null) {
                  sourceUsed[sourceIndex] = true;
               }
            }

            if (assignUnmatched) {
               mapped = 0;

               for(int targetIndex = 0; targetIndex < targetPointCount; ++targetIndex) {
                  if (mapping[targetIndex] < 0) {
                     // unmatched target points take the next source point not claimed by a key
                     while(mapped < sourcePointCount && sourceUsed[mapped]) {
                        ++mapped;
                     }

                     // The post-increment hands out each leftover source index only once; -1 means
                     // there are no source points left.
                     mapping[targetIndex] = mapped < sourcePointCount ? mapped++ : -1;
                  }
               }
            }

            for(int pointIndex = 0; pointIndex < targetPointCount; ++pointIndex) {
               // Only points for which isClosedAt is true take a value; other points keep their
               // own.
               if (item.isClosedAt(pointIndex)) {
                  int sourceIdx = mapping[pointIndex];
                  if (sourceIdx != -1) {
                     int newColor = this.sourceShape.getPointIndex(sourceIdx);
                     IconType iconType = item.getPointType(pointIndex);
                     // For a point type that is not colorable, the source value is written only if
                     // it appears in that type's defaultColors. Otherwise the point stays
                     // unchanged and colorApplied stays false.
                     if (!iconType.colorable) {
                        int[] allowedColors = iconType.defaultColors;
                        int allowedCount = allowedColors.length;

                        for(int j = 0; j < allowedCount; ++j) {
                           int allowedColor = allowedColors[j];
                           if (allowedColor == newColor) {
                              item.setPoint(pointIndex, newColor);
                              colorApplied = true;
                              break;
                           }
                        }
                     } else {
                        // negative values are placeholders for fixed colors
                        if (newColor == -1) {
                           // For example, a source value of -1 is written as 16777215; values that
                           // are not negative are written unchanged.
                           newColor = 16777215;
                        }

                        if (newColor == -2) {
                           newColor = 0;
                        }

                        if (newColor == -3) {
                           newColor = 16776960;
                        }

                        item.setPoint(pointIndex, newColor);
                        colorApplied = true;
                     }
                  }
               }
            }
         }

         boolean indexApplied = false;
         if (prevState && supportsIndex) {
            ((Indexed)item).setIndex(((Indexed)this.sourceShape).getIndex());
            indexApplied = true;
         }

         boolean orderApplied = false;
         if (nextState && supportsOrder) {
            ((Ordered)item).setOrder(((Ordered)this.sourceShape).getOrder());
            orderApplied = true;
         }

         // If nothing applied, the snapshot is dropped, so a later pick tries to paint again
         // rather than restore.
         if ((colorApplied || indexApplied || orderApplied) && !this.savedAttributes.containsKey(item)) {
            this.savedAttributes.put(item, state);
         }

      }
   }

   /**
    * Chooses the level's collection that matches the source's runtime type and paints each member
    * with key matching only. Labels are gathered from rooms, from the level and from each
    * attachment. Furniture skips the source itself. A source of any type not checked here paints
    * nothing.
    */
   private void captureSelection(Level level) {
      Iterator iterator;
      StyledLabel label;
      // Wall2 and Wall are checked after Room and in this order; a source that is more than one of
      // these types takes the first branch that matches.
      if (this.sourceShape instanceof Room) {
         iterator = level.rooms.iterator();

         while(iterator.hasNext()) {
            Room room = (Room)iterator.next();
            this.captureAttributes(room, false);
         }
      } else {
         Wall2 selectedWall;
         if (this.sourceShape instanceof Wall2) {
            iterator = level.rooms.iterator();

            while(iterator.hasNext()) {
               Room room = (Room)iterator.next();
               Iterator wallIterator = room.edges.iterator();

               while(wallIterator.hasNext()) {
                  selectedWall = (Wall2)wallIterator.next();
                  this.captureAttributes(selectedWall, false);
               }
            }
         } else {
            Wall shape;
            if (this.sourceShape instanceof Wall) {
               iterator = level.rooms.iterator();

               while(iterator.hasNext()) {
                  Room room = (Room)iterator.next();
                  Iterator pillarIterator = room.pillars.iterator();

                  while(pillarIterator.hasNext()) {
                     shape = (Wall)pillarIterator.next();
                     this.captureAttributes(shape, false);
                  }
               }
            } else {
               Room room;
               Iterator innerIterator;
               if (this.sourceShape instanceof StyledLabel) {
                  iterator = level.rooms.iterator();

                  while(iterator.hasNext()) {
                     room = (Room)iterator.next();
                     innerIterator = room.labels.iterator();

                     while(innerIterator.hasNext()) {
                        label = (StyledLabel)innerIterator.next();
                        this.captureAttributes(label, false);
                     }
                  }

                  iterator = level.labels.getItems().iterator();

                  while(iterator.hasNext()) {
                     label = (StyledLabel)iterator.next();
                     this.captureAttributes(label, false);
                  }

                  iterator = level.attachments.getItems().iterator();

                  while(iterator.hasNext()) {
                     Furniture furniture = (Furniture)iterator.next();
                     innerIterator = furniture.getItems().iterator();

                     while(innerIterator.hasNext()) {
                        label = (StyledLabel)innerIterator.next();
                        this.captureAttributes(label, false);
                     }
                  }
               } else if (this.sourceShape instanceof Furniture) {
                  iterator = level.attachments.getItems().iterator();

                  while(iterator.hasNext()) {
                     Furniture furniture = (Furniture)iterator.next();
                     if (furniture != this.sourceShape) {
                        this.captureAttributes(furniture, false);
                     }
                  }
               } else if (this.sourceShape instanceof Dimension) {
                  iterator = level.dimensions.iterator();

                  while(iterator.hasNext()) {
                     Dimension dimension = (Dimension)iterator.next();
                     this.captureAttributes(dimension, false);
                  }
               } else if (this.sourceShape instanceof Connector) {
                  iterator = level.edges.items().iterator();

                  while(iterator.hasNext()) {
                     Connector dim = (Connector)iterator.next();
                     this.captureAttributes(dim, false);
                  }
               }
            }
         }
      }

   }

   /**
    * Builds the key used to pair points between two shapes. For Furniture the index is added only
    * when the shape has more than one point, so single-point furniture of the same type and point
    * name match across shapes. Connector keys start with one constant for windows and with "D"
    * otherwise, so window points never pair with the other kind.
    */
   private static String getShapeKey(Selectable shape, int index) {
      if (shape instanceof SymbolGroup) {
         return ((SymbolGroup)shape).getNameAt(index);
      } else if (shape instanceof Furniture) {
         Furniture furniture = (Furniture) shape;
         return SymbolGroup.joinLabel(furniture.getTypeName(), furniture.getPointName(index), furniture.getPointCount() == 1 ? null : String.valueOf(index));
      } else if (shape instanceof Connector) {
         return SymbolGroup.joinLabel(((Connector)shape).getKind().isWindow ? nwKaIMrnhGmS.LzecoggtHl : "D", shape.getPointName(index), String.valueOf(index));
      } else {
         return shape.getPointName(index);
      }
   }

   @Override
   public boolean handleSelection(PlanController context, Project project, Level building, PlanCanvas plan, Action[] action) {
      // Starting a new session drops the snapshots of any earlier one.
      this.savedAttributes.clear();
      // Offers a toolbar action with two items: one returns to the source selection, and one
      // paints every matching shape in the level. The bulk item returns false from applyFilters
      // after painting and redrawing.
      action[0] = Action.create(Action.ActionMode.COPY_FORMAT, new NullRenderer(), new ActionItem() {
         @Override
         public boolean handleSelection(PlanController context, Project project, Level level, PlanCanvas planCanvas, Action[] action) {
            context.selectAction(FormatPainterTool.this.sourceSelection, false);
            return true;
         }
      }, new ActionItem() {
         @Override
         public int getPriority() {
            return 2131231074;
         }

         @Override
         public boolean applyFilters(PlanController context, Action[] action) {
            FormatPainterTool.this.captureSelection(building);
            plan.requestRedraw(false);
            return false;
         }

         @Override
         public int getLayer() {
            return 2131886213;
         }
      });
      plan.requestRedraw(false);
      // Returns false so the tool stays active and waits for picks in finishStep.
      return false;
   }

   @Override
   public int getPriority() {
      return 2131230965;
   }

   @Override
   public int getLayer() {
      return 2131886212;
   }

   /**
    * Any selection update clears the snapshots, so painted shapes can no longer be restored.
    */
   @Override
   public void updateSelection(Level level, PlanController context) {
      this.savedAttributes.clear();
   }

   /**
    * Each pick toggles the picked shape: it restores the shape if it was painted, and otherwise
    * paints it with leftover points filled. The source shape and ignored Markers are skipped. The
    * method always reports NOTFINISHED_HANDLED, so the tool keeps going after each pick.
    */
   @Override
   public EditorTool.FinishState finishStep(Project project, Level level, PlanCanvas plancanvas, PlanController context, Action action) {
      if (action != null) {
         Selectable item = action.target;
         if (item instanceof Marker && ((Marker)item).isIgnored()) {
            item = null;
         }

         if (item != null && item != this.sourceShape) {
            if (this.savedAttributes.containsKey(item)) {
               this.restoreAttributes(item);
            } else {
               this.captureAttributes(item, true);
            }
         }
      }

      return EditorTool.FinishState.NOTFINISHED_HANDLED;
   }

   @Override
   public boolean usesGrid() {
      return true;
   }

   /**
    * Saves, for one item, every point value read through getPointIndex, plus its index and order.
    * -1 marks an index or order that the item does not have.
    */
   private static final class SavedState {
      final int[] attributeValues;
      final int savedRadius;
      final int savedAlpha;

      private SavedState(Selectable item) {
         this.attributeValues = new int[item.getPointCount()];

         for(int i = 0; i < item.getPointCount(); ++i) {
            this.attributeValues[i] = item.getPointIndex(i);
         }

         this.savedRadius = item instanceof Indexed ? ((Indexed)item).getIndex() : -1;
         this.savedAlpha = item instanceof Ordered ? ((Ordered)item).getOrder() : -1;
      }
   }
}
