package synapse;

import java.awt.geom.Point2D;

/**
 * What Intel knows of one enemy, as of its last scan. Headings and bearings are in radians;
 * bearing is relative to our heading at the scan, absoluteBearing is not.
 */
public class Enemy {
	public String name;
	public Point2D.Double location = new Point2D.Double(), oldLocation = new Point2D.Double(),
			oldOldLocation = new Point2D.Double();
	public double energy, energyDrop;
	public double velocity, oldVelocity;
	public double heading, bearing, absoluteBearing, distance;
	public long ctime, oldCtime, lastStopped;
	public boolean live;
	public int lastIncomingBulletFlightTime;
}
