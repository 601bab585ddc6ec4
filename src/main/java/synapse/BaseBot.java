/*
 * Keeps a three-tick history of the bot's own position, velocity and heading and forwards every
 * handled Robocode event to each Module in order. The event handlers iterate modules, so it must
 * be filled before events arrive. The public fields, such as target, location history and
 * preferredDistance, are how modules read and share state. Wins and deaths also print the shot
 * statistics.
 */
package synapse;

import java.awt.geom.Point2D;
import java.util.Hashtable;
import java.util.Vector;

import robocode.AdvancedRobot;
import robocode.BattleEndedEvent;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.WinEvent;

/**
 * Base for robots that keep track of their own state and forward
 * their events to a set of Modules.
 */
abstract public class BaseBot extends AdvancedRobot {

	protected Vector<Module> modules;
	
	public Hashtable<String, Enemy> targets;
	public Enemy target;
	/**
	 * Shifted one step by updateInternalVars; AutoSurfer uses the oldOld values when it detects a
	 * shot.
	 */
	public Point2D.Double location, oldLocation, oldOldLocation;
	public double velocity, oldVelocity, oldOldVelocity = 0;
	public double heading = 0;
	public int deadBots = 0;
	public int numForeignBots = 0;
	/**
	 * lastStopped is the tick on which velocity last reached zero or changed sign.
	 */
	public long time = 0, lastStopped = 0;
	public int lastIncomingBulletFlightTime = 0;
	public double preferredDistance = 1;
	public long numTargetScans = 0;
	public long initializedTime;
	public long shotsFired = 0, shotsHit = 0;
	public double totalPowerFired = 0, totalPowerHit = 0;
	public long skippedTurns = 0;
	public static final boolean DEBUG_ENABLED = false;

	/**
	 * Call once per tick before modules read the fields, or the old and oldOld values fall out of
	 * step.
	 */
	protected void updateInternalVars() {
		oldOldLocation = oldLocation;
		oldLocation = location;
		location = new Point2D.Double(getX(), getY());
		oldOldVelocity = oldVelocity;
		oldVelocity = velocity;
		velocity = getVelocity();
		heading = getHeadingRadians();
		time = getTime();
		// A product of zero or less means stopped or reversed, e.g. 8 followed by -2.
		if (oldVelocity * velocity <= 0) // stopped or changed direction
			lastStopped = time;
	}


	/**
	 * Percentages print 0 when nothing was fired instead of dividing by zero; power totals are
	 * rounded to three decimals.
	 */
	protected final void printStats() {
		out.println("    <<< stats >>>\n" +
			"    " + shotsHit + " of " + shotsFired + " shots fired hit (" + (shotsFired > 0 ? Math.round(100.0 * shotsHit / shotsFired) : 0) + "%).\n" +
			"    " + Math.round(totalPowerHit * 1000) / 1000d + " of " +
			Math.round(totalPowerFired * 1000) / 1000d +
			" power fired hit (" + (shotsFired > 0 ? Math.round(100 * (totalPowerHit / totalPowerFired)) : 0) + "%).\n" +
			"    Average power was " + (shotsFired > 0 ? ((double)Math.round(totalPowerFired / shotsFired * 100) / 100) : 0)
			);
	}

	protected abstract void onWin();

    /*
	 * Drive to the specified location.
	 */
	public Point2D.Double goTo(double x, double y) {
		// Offsets are relative to the bot, and the returned point is this offset, not the absolute
		// destination.
		x -= getX();
		y -= getY();
		double angle;
		// tan repeats every 180 degrees and cos is negative behind the bot, so a point behind is
		// reached by turning less than 90 degrees and driving backward.
		setTurnRightRadians(Math.tan(angle = Math.atan2(x, y) - getHeadingRadians()));
		setAhead(Math.hypot(x, y) * Math.cos(angle));
		return new Point2D.Double(x, y);
	}


	// Redirecting, forwarding and sending Events to Modules

	final public void onBulletHit(BulletHitEvent e) {
		// Each handler is final and passes the event to every module in vector order.
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onBulletHitBullet(BulletHitBulletEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onHitByBullet(HitByBulletEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onHitRobot(HitRobotEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onHitWall(HitWallEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onRobotDeath(RobotDeathEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onScannedRobot(ScannedRobotEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onSkippedTurn(SkippedTurnEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onBattleEnded(BattleEndedEvent e) {
		for (Module m : modules)
			m.useEvent(e);
	}

	final public void onWin(WinEvent e) {
		for (Module m : modules)
			m.useEvent(e);
		// Modules see the win first, then stats print and the subclass's onWin runs.
		printStats();
		onWin();
	}

	final public void onDeath(DeathEvent e) {
		for (Module m : modules)
			m.useEvent(e);
		printStats();
	}

}
