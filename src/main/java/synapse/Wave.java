package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * A bullet, fired or only possible, as a circle that grows from its origin at the bullet's speed
 * from ctime on. heading points at the target as it was when the wave was made; extent spans the
 * target's escape angles both ways. Guess factors are signed by clockwise, so factor 1 lies at
 * the edge of the escape angle that the target was orbiting toward. Waves sort by when they reach
 * the point they were aimed at.
 */
public class Wave implements Comparable<Wave> {
	public final Point2D.Double origin;
	public final long ctime;
	public final double power, velocity, heading, extent;
	public final int clockwise, segmentation, bestSegment;
	public final int[] indices;
	private final double arrival;
	private boolean fired = false;
	private float firedGuessFactor;
	private BulletCondition hit = BulletCondition.ARRIVING;

	public Wave(Point2D.Double origin, Point2D.Double targetLocation, long time, double power, int clockwise,
			int segmentation, int[] indices, int bestSegment) {
		this.origin = new Point2D.Double(origin.x, origin.y);
		this.ctime = time;
		this.power = power;
		this.velocity = Rules.getBulletSpeed(power);
		this.heading = Util.absoluteBearing(origin, targetLocation);
		this.extent = 2 * Math.asin(Rules.MAX_VELOCITY / velocity);
		this.clockwise = clockwise;
		this.segmentation = segmentation;
		this.indices = indices;
		this.bestSegment = bestSegment;
		this.arrival = time + origin.distance(targetLocation) / velocity;
	}

	/**
	 * The shot an enemy fired at us at location, on the tick before its energy drop was seen, from
	 * where it stood then and with the power that it lost.
	 */
	public Wave(Enemy enemy, Point2D.Double location, int clockwise, int segmentation, int[] indices, int bestSegment) {
		this(enemy.oldLocation, location, enemy.ctime - 1, enemy.energyDrop, clockwise, segmentation, indices, bestSegment);
	}

	public static double getGuessFactor(Wave w, double x, double y) {
		double offset = Utils.normalRelativeAngle(Util.absoluteBearing(w.origin, new Point2D.Double(x, y)) - w.heading);
		return Util.limit(-1, w.clockwise * offset / (w.extent / 2), 1);
	}

	public void setFired(float guessFactor) {
		fired = true;
		firedGuessFactor = guessFactor;
	}

	public boolean getFired() {
		return fired;
	}

	public BulletCondition getHit() {
		return hit;
	}

	public void setHit(BulletCondition hit) {
		this.hit = hit;
	}

	@Override
	public int compareTo(Wave other) {
		int c = Double.compare(arrival, other.arrival);
		return c != 0 ? c : Long.compare(ctime, other.ctime);
	}
}
