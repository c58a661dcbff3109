/*
 * Stand-in for the third-party "satellite menu" library (android.view.ext), which no Maven
 * registry serves. One item of a SatelliteMenu: the id reported on a tap and its image.
 */
package android.view.ext;

public class SatelliteMenuItem {
	final int id;
	final int imgResourceId;

	public SatelliteMenuItem(int id, int imgResourceId) {
		this.id = id;
		this.imgResourceId = imgResourceId;
	}
}
