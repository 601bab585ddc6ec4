package synapse;

import java.awt.geom.Point2D;

public class Util {

	public static double limit(double min, double value, double max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Robocode's bearing: 0 is north and the angle grows clockwise.
	 */
	public static double absoluteBearing(Point2D.Double from, Point2D.Double to) {
		return Math.atan2(to.x - from.x, to.y - from.y);
	}

	/**
	 * The turn, within a quarter circle either way, that points the front or the back along a
	 * heading this far off our own.
	 */
	public static double backAsFrontTurn(double relativeHeading) {
		return Math.atan(Math.tan(relativeHeading));
	}

	/**
	 * 1 to drive ahead, -1 to back up, toward a heading this far off our own.
	 */
	public static double backAsFrontAhead(double relativeHeading) {
		return Math.cos(relativeHeading) < 0 ? -1 : 1;
	}
}
