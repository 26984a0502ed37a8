/*
 * Declares a model of indexed items, each with a layout mode, selection flag, numeric value and
 * lock state, plus painter creation and sessions. openSession returns a Handle that is updated
 * with a value, project and level, then released.
 */
package app.collision;

import annotation.ArrowRenderer;
import app.action.Action;
import app.tools.EditorTool;
import app.tools.PreferenceStore;

public interface Layer2 {
		
		Project.LayoutMode getItem(int index);
		
		int getCount();
		
		boolean isSelected(int index);
		
		Action getState();
		
		double getValue(int index);
		
		void apply(Level level, Selectable.ActionType style);
		
		enum LockState {
			OK
			,LOCKED
			,LOCKED_OTHER}

		LockState getStatus(int index);
		
		int getSlotCount();
		
		boolean isReady();
		
		EditorTool newPainter(Layer2 shape, int id);
		
		Handle openSession(Project aRacer, PreferenceStore aParentStage, int aValue);
		
		interface Handle {
			
			void update(double aSymid, Project aRacer, Level aStage);
			
			void release(Level aStage);
			
			ArrowRenderer getStyle();
		}
		
}
