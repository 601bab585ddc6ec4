package synapse;

import java.awt.geom.Point2D;
import java.util.Hashtable;

/**
 * A BaseBot outside Robocode, for unit tests: its getters answer from these fields, and the
 * commands a module gives are recorded or dropped. It starts as Geomancy.run sets a bot up.
 */
public class StubBot extends BaseBot {
	public double x = 400, y = 300, headingRadians, energy = 100, gunHeat, fired;

	public StubBot() {
		location = new Point2D.Double(x, y);
		targets = new Hashtable<String, Enemy>();
		target = new Enemy();
		target.distance = Integer.MAX_VALUE;
	}

	/** Moves the bot and shifts its history, as a new tick does. */
	public void tick(double x, double y) {
		this.x = x;
		this.y = y;
		oldLocation = location;
		location = new Point2D.Double(x, y);
		time++;
	}

	@Override
	protected void onWin() {
	}

	public double getX() { return x; }
	public double getY() { return y; }
	public double getHeadingRadians() { return headingRadians; }
	public double getEnergy() { return energy; }
	public double getGunHeat() { return gunHeat; }
	public double getGunCoolingRate() { return 0.1; }
	public double getGunTurnRemaining() { return 0; }
	public double getGunHeadingRadians() { return 0; }
	public double getVelocity() { return 0; }
	public double getBattleFieldWidth() { return 800; }
	public double getBattleFieldHeight() { return 600; }
	public int getOthers() { return 1; }
	public void setFire(double power) { fired = power; }
	public void setTurnGunRightRadians(double radians) { }
	public void setTurnRightRadians(double radians) { }
	public void setAhead(double distance) { }
}
