/*
 * Keeps a table of enemies in bot.targets, keyed by name, and picks bot.target from it. Each scan
 * shifts an enemy's location history and records its energy drop, velocity and last stop time. It
 * also recomputes the enemy's position from bearing and distance. Death, bullet and ramming events
 * adjust an entry's energy or remove the entry.
 */
package synapse;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.HitWallEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;

// Enemy Tracking & Knowledge Recording

public class Intel extends Module {
	
	BaseBot bot;

	public Intel(BaseBot bot) {
		this.bot = bot;
	}

	@Override
	public void useEvent(Event evt) {
		if (evt instanceof SkippedTurnEvent) {
		} else if (evt instanceof RobotDeathEvent) {
			String deadBotName = ((RobotDeathEvent) evt).getName();
			Enemy deadBot = bot.targets.get(deadBotName);
			if (deadBot != null) {
				// Marks the shared object dead so any other holder, such as bot.target, sees it.
				// The target check below then switches away on the next scan.
				deadBot.ctime = Long.MAX_VALUE;
				deadBot.live = false;
				bot.targets.remove(deadBotName);
			}
		} else if (evt instanceof ScannedRobotEvent) {
			ScannedRobotEvent e = (ScannedRobotEvent) evt;
			Enemy en;
			if (bot.targets.containsKey(e.getName())) {
				en = bot.targets.get(e.getName());
				en.oldOldLocation.setLocation(en.oldLocation);
				en.oldLocation.setLocation(en.location);
				// Uses the stored energy, which our own bullet hits have already lowered, so our
				// damage does not count as a drop.
				en.energyDrop = en.energy - e.getEnergy();
				en.oldVelocity = en.velocity;
			} else {
				en = new Enemy();
				bot.targets.put(e.getName(), en);
				en.name = e.getName();
				en.ctime = e.getTime();
				// Robocode headings run clockwise from north, so x uses sin and y uses cos. For
				// example, a bot at (100,100) with heading 0, bearing π/2 and distance 200 gives
				// (300,100).
				en.location.x = bot.getX() + Math.sin(bot.getHeadingRadians() + e.getBearingRadians()) * e.getDistance();
				en.location.y = bot.getY() + Math.cos(bot.getHeadingRadians() + e.getBearingRadians()) * e.getDistance();
				en.oldLocation.setLocation(en.location);
				en.oldOldLocation.setLocation(en.oldLocation);
				en.oldVelocity = e.getVelocity(); // prevent accel on first detection
			}
			en.bearing = e.getBearingRadians();
			en.location.x = bot.getX() + Math.sin(bot.getHeadingRadians() + en.bearing) * e.getDistance();
			en.location.y = bot.getY() + Math.cos(bot.getHeadingRadians() + en.bearing) * e.getDistance();
			en.energy = e.getEnergy();
			en.distance = e.getDistance();
			en.live = true;
			en.velocity = e.getVelocity();
			en.heading = e.getHeadingRadians();
			en.absoluteBearing = bot.getHeadingRadians() + en.bearing;
			// A product of zero or below means the velocity reached zero or changed sign, e.g. 8
			// then -2 gives -16.
			if (en.velocity * en.oldVelocity <= 0) en.lastStopped = e.getTime(); // stopped or turned back
			
			if (e.getName().equals(bot.target.name)) {
				bot.numTargetScans++;
				bot.target = en;
			}
			// Switches when an enemy is under 70% of the target's distance (target at 500, one at
			// 340 qualifies), when the target is dead, or when this enemy is disabled.
			if ((en.distance < bot.target.distance * 0.7) || !bot.target.live || en.energy == 0.0) {
				bot.target = en;
			}
			
			// Discount the wall-hit damage from a sudden stop
			if (en.velocity == 0. && Math.abs(en.oldVelocity) > 2
					&& e.getTime() - en.ctime == 1) {
				// Applies to consecutive scans only, because ctime still holds the previous scan
				// time here. Wall damage is max(0, |v|/2 - 1), so a stop from 8 removes 3 from the
				// drop.
				en.energyDrop -= Math.max(0, Math.abs(en.oldVelocity) / 2.0 - 1.0);
			}
			en.oldCtime = en.ctime;
			en.ctime = e.getTime();
			
		} else if (evt instanceof BulletHitEvent) {
			BulletHitEvent e = (BulletHitEvent) evt;
			Bullet b = e.getBullet();
			Enemy en = bot.targets.get(e.getName());
			// Mirrors the enemy's loss locally; power 3 deals 16.
			if (en != null) en.energy -= Rules.getBulletDamage(b.getPower());
		} else if (evt instanceof HitByBulletEvent) {
			HitByBulletEvent e = (HitByBulletEvent) evt;
			Bullet b = e.getBullet();
			Enemy en = bot.targets.get(e.getName());
			// The enemy regains three times the bullet power when its bullet hits us.
			if (en != null) en.energy += Rules.getBulletHitBonus(b.getPower());
		} else if (evt instanceof HitRobotEvent) {
			HitRobotEvent e = (HitRobotEvent) evt;
			Enemy en = bot.targets.get(e.getName());
			if (en != null) en.energy -= Rules.ROBOT_HIT_DAMAGE;
		} else if (evt instanceof HitWallEvent) {
		}
	}

	@Override
	public String toString() {
		return "Intel 1.0";
	}
}
