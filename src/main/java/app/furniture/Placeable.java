/*
 * Contract for items that supply cached geometry, a DXF line element, a contour and a ceiling,
 * floor or both mount type.
 */
package app.furniture;

import annotation.CachedGeometry;
import app.export.dxf.LineListElement;
import app.geometry.Contour;

public interface Placeable {

	CachedGeometry getGeometry();
	LineListElement getDxfElement();
	boolean isMounted();
	Contour getContour();
	MountType getType();
	void refresh();

	enum MountType { CEILING, FLOOR, BOTH }
}
