package synapse;

import java.awt.geom.Point2D;

import robocode.Event;
import robocode.Rules;
import robocode.util.Utils;

/**
 * Beats a target that mirrors us: one that keeps to the mirror image of our position through the
 * battlefield's centre. Such a target goes where we lead it, so while it does this, this module
 * is drive and gun: it orbits the centre, which it can foresee, and fires at the mirror image of
 * where it will be when the bullet arrives.
 */
public class AntiMirrorSystem extends Module implements Drive, Gun {
	// The average distance between the target and our mirror image under which it is mirroring us.
	private static final double MIRRORING_DISTANCE = 50;
	private static final double ORBIT_RADIUS = 150;
	private static final double POWER = 2;

	private BaseBot bot;
	// Running average of the target's distance from the mirror image of where we were a tick
	// before its scan; a mirroring robot trails our moves by that tick.
	private double mirrorError = 1000;

	public AntiMirrorSystem(BaseBot bot) {
		this.bot = bot;
	}

	public boolean isNeeded() {
		return bot.target.live && mirrorError < MIRRORING_DISTANCE;
	}

	@Override
	public void tick() {
		if (bot.target.ctime == bot.time)
			mirrorError = 0.9 * mirrorError + 0.1 * bot.target.location.distance(mirror(bot.oldLocation));
		if (!active)
			return;

		double heading = orbitHeading(bot.location);
		double relativeHeading = Utils.normalRelativeAngle(heading - bot.getHeadingRadians());
		bot.setTurnRightRadians(Util.backAsFrontTurn(relativeHeading));
		bot.setAhead(200 * Util.backAsFrontAhead(relativeHeading));

		if (bot.getGunHeat() == 0 && Utils.isNear(bot.getGunTurnRemaining(), 0) && bot.getEnergy() > POWER) {
			bot.setFire(POWER);
			bot.shotsFired++;
			bot.totalPowerFired += POWER;
		}
		// Aim the next shot, which leaves from where we are next tick, at the mirror image of our
		// own predicted path, one tick behind, where the bullet meets it.
		BotState state = new BotState(bot).iterate(heading), previous;
		Point2D.Double origin = state.location, aim;
		int ticks = 0;
		do {
			previous = state;
			state = state.iterate(orbitHeading(state.location));
			aim = mirror(previous.location);
			ticks++;
		} while (ticks * Rules.getBulletSpeed(POWER) < origin.distance(aim));
		bot.setTurnGunRightRadians(Utils.normalRelativeAngle(Util.absoluteBearing(origin, aim) - bot.getGunHeadingRadians()));
	}

	/**
	 * Orbit the battlefield's centre clockwise, bending in when farther than ORBIT_RADIUS and out
	 * when nearer.
	 */
	private double orbitHeading(Point2D.Double location) {
		Point2D.Double centre = new Point2D.Double(bot.getBattleFieldWidth() / 2, bot.getBattleFieldHeight() / 2);
		return Util.absoluteBearing(centre, location)
				+ Math.PI / 2 * Util.limit(0.5, centre.distance(location) / ORBIT_RADIUS, 1.5);
	}

	private Point2D.Double mirror(Point2D.Double p) {
		return new Point2D.Double(bot.getBattleFieldWidth() - p.x, bot.getBattleFieldHeight() - p.y);
	}

	@Override
	public void useEvent(Event e) {
	}
}
