/*
 * Checks Intel in two ways: in a four-robot melee run through Battles, and by feeding hand-made
 * events straight to useEvent on a StubBot, whose target and targets map Intel fills. scan builds
 * a ScannedRobotEvent at a given tick with zero bearing, heading and velocity, so only name,
 * energy and distance vary. The unit tests then read back the enemy's energy drop, which enemy is
 * the target, and what a death leaves behind.
 */
package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.RobotDeathEvent;
import robocode.ScannedRobotEvent;
import robocode.control.snapshot.IBulletSnapshot;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.control.snapshot.RobotState;
import robocode.util.Utils;

/**
 * Job 3: Intel records every enemy and chooses the target.
 */
public class IntelTest {
	private final StubBot bot = new StubBot();
	private final Intel intel = new Intel(bot);

	private void scan(String name, double energy, double distance, long time) {
		ScannedRobotEvent e = new ScannedRobotEvent(name, energy, 0, distance, 0, 0, false);
		e.setTime(time);
		intel.useEvent(e);
	}

	/**
	 * While every enemy lives, Geomancy fires at the nearest one more often than not (6 shots in 10
	 * measured); with no switch to a much nearer enemy, 3 in 10 were.
	 */
	@Test
	public void firesAtTheNearerEnemiesOfAMelee() throws Exception {
		final int[] counts = {0, 0}; // fired while all live, and of those toward the nearest enemy
		final Set<String> seen = new HashSet<String>();
		Battles.Record battle = Battles.run(6, Battles.GEOMANCY + ",sample.SpinBot,sample.Walls,sample.Crazy", 3,
				new Battles.Record() {
					@Override
					protected void turn(ITurnSnapshot turn) {
						IRobotSnapshot[] robots = turn.getRobots();
						// Only turns with all four robots alive count; after the first death, the
						// rest of that round is skipped.
						for (IRobotSnapshot robot : robots)
							if (robot.getState() == RobotState.DEAD)
								return;
						for (IBulletSnapshot b : turn.getBullets()) {
							// Each of robot 0's bullets is counted once, on the first turn it
							// shows, keyed by round and id as Record keys them.
							if (b.getOwnerIndex() != 0 || !seen.add(turn.getRound() + ":" + b.getBulletId()))
								continue;
							// Index 0 is Geomancy, so enemies start at 1; the aimed enemy is the
							// one the bullet's heading points closest to, the nearest is the one
							// nearest the bullet.
							int aimed = 1, nearest = 1;
							for (int i = 2; i < robots.length; i++) {
								if (offAim(b, robots[i]) < offAim(b, robots[aimed]))
									aimed = i;
								if (Point2D.distance(b.getX(), b.getY(), robots[i].getX(), robots[i].getY()) < Point2D
										.distance(b.getX(), b.getY(), robots[nearest].getX(), robots[nearest].getY()))
									nearest = i;
							}
							counts[0]++;
							if (aimed == nearest)
								counts[1]++;
						}
					}
				});
		// Needs over 100 such shots and more than 40% aimed at the nearest, between the 30% and
		// 60% measured above.
		assertTrue(counts[1] + " of " + counts[0], counts[0] > 100 && counts[1] > 0.4 * counts[0]);
		Set<Integer> victims = new HashSet<Integer>();
		for (Battles.Shot shot : battle.shots.values())
			if (shot.owner == 0)
				victims.add(shot.victim);
		// Each enemy, 1 to 3, must be hit at least once; misses add -1 to victims, which
		// containsAll ignores.
		assertTrue(victims.toString(), victims.containsAll(Arrays.asList(1, 2, 3)));
	}

	private static double offAim(IBulletSnapshot b, IRobotSnapshot robot) {
		return Math.abs(Utils.normalRelativeAngle(Math.atan2(robot.getX() - b.getX(), robot.getY() - b.getY()) - b.getHeading()));
	}

	@Test
	public void energyDropIsTheEnemysOwnShot() {
		scan("A", 100, 400, 1);
		// Our power 2 bullet takes 10, its power 1 bullet gives it 3, a ram takes 0.6, and it fires 1.5.
		intel.useEvent(new BulletHitEvent("A", 90, new Bullet(0, 0, 0, 2, "Geomancy", "A", false, 1)));
		intel.useEvent(new HitByBulletEvent(0, new Bullet(0, 0, 0, 1, "A", "Geomancy", false, 2)));
		intel.useEvent(new HitRobotEvent("A", 0, 92.4, false));
		// The scan shows 90.9: of the 9.1 lost, 10 and 0.6 are explained and 3 was gained back,
		// which leaves 1.5 as its shot.
		scan("A", 100 - 10 + 3 - 0.6 - 1.5, 400, 2);
		assertEquals(1.5, bot.targets.get("A").energyDrop, 1e-9);
	}

	@Test
	public void switchesToAMuchNearerEnemy() {
		scan("A", 100, 400, 1);
		// A scanned first stays the target; B at 300 is not near enough to switch, at 270 it is,
		// so the margin lies between those gaps.
		scan("B", 100, 300, 2);
		assertEquals("A", bot.target.name);
		scan("B", 100, 270, 3);
		assertEquals("B", bot.target.name);
	}

	@Test
	public void replacesADeadTarget() {
		scan("A", 100, 400, 1);
		Enemy a = bot.target;
		// The old Enemy object is marked dead as well as dropped from targets, so anything still
		// holding it sees live false.
		intel.useEvent(new RobotDeathEvent("A"));
		assertFalse(a.live);
		assertFalse(bot.targets.containsKey("A"));
		// C becomes the target though far off, as no live target remains.
		scan("C", 100, 1000, 2);
		assertSame(bot.targets.get("C"), bot.target);
		assertTrue(bot.target.live);
	}
}
