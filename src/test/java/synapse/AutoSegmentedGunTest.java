package synapse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Point2D;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.Velocity;

/**
 * Job 4: the gun aims by guess factor with the fittest segmentation and chooses its power.
 */
public class AutoSegmentedGunTest {
	private final StubBot bot = new StubBot();

	/** The gun's static segmentations, which outlive each gun. */
	private static Field segments() throws Exception {
		Field segments = AutoSegmentedGun.class.getDeclaredField("segments");
		segments.setAccessible(true);
		return segments;
	}

	@Before
	public void forgetWhatEarlierGunsLearned() throws Exception {
		segments().set(null, null);
	}

	@Test
	public void hitsAMovingRobot() throws Exception {
		Battles.Record battle = Battles.run(5, Battles.GEOMANCY + ",sample.Walls", 4, new Battles.Record());
		assertTrue("hit share " + battle.hitShare(0, 1), battle.hitShare(0, 1) > 0.25);
	}

	@Test
	public void learnsTheGuessFactorOfASegment() {
		Segmentation s = new Segmentation(48, new Axis[] {new Velocity(4), new Acceleration(3)}, 120, false);
		Enemy e = new Enemy();
		e.velocity = 8; // segment 3 of 4
		e.oldVelocity = 7; // speeding up: segment 2 of 3
		int index = s.getIndex(e);
		assertEquals(3 * 3 + 2, index);
		// A wave going north, at a point on its clockwise edge: factor 1 when it orbits that way.
		Wave w = new Wave(new Point2D.Double(400, 100), new Point2D.Double(400, 500), 0, 2, 1, 0, new int[1], 0);
		double edge = w.heading + w.extent / 2;
		Point2D.Double p = new Point2D.Double(400 + 400 * Math.sin(edge), 100 + 400 * Math.cos(edge));
		s.registerHit((float) Wave.getGuessFactor(w, p.x, p.y), index, true, 1);
		assertEquals(47, maxBucket(s.getBuckets(index)));
		assertEquals(47.5 / 24 - 1, s.getBestGuessFactor(index), 1e-6);
		// The same point is factor -1 for a wave whose target orbits the other way.
		Wave counter = new Wave(w.origin, new Point2D.Double(400, 500), 0, 2, -1, 0, new int[1], 0);
		s.registerHit((float) Wave.getGuessFactor(counter, p.x, p.y), index - 1, true, 1);
		assertEquals(0, maxBucket(s.getBuckets(index - 1)));
	}

	private static int maxBucket(float[] buckets) {
		int max = 0;
		for (int i = 0; i < buckets.length; i++)
			if (buckets[i] > buckets[max])
				max = i;
		return max;
	}

	/** A segmentation's rolling depth falls with its share of the axes: 120 - 60 / 5 with one of five. */
	@Test
	public void segmentationsLearnAtTheirDepth() throws Exception {
		new AutoSegmentedGun(bot);
		Segmentation velocityOnly = ((Segmentation[]) segments().get(null))[1];
		velocityOnly.registerHit(0, 0, false, 1);
		assertEquals(1 / (120 - 60 / 5.0 + 1), velocityOnly.getMaximum(0), 1e-6);
	}

	/** The power of the shot that a gun, new to the target, fires on its second tick. */
	private double power(AutoSegmentedGun gun, double energy, double targetEnergy, double distance) {
		bot.energy = energy;
		bot.preferredDistance = 400;
		bot.target.name = "sample.Walls";
		bot.target.energy = targetEnergy;
		bot.target.distance = distance;
		bot.target.location.setLocation(400, 300 + distance);
		gun.tick(); // aims and chooses the power
		gun.tick(); // fires
		return bot.fired;
	}

	@Test
	public void choosesThePowerByItsRules() throws Exception {
		assertEquals(2.25, power(new AutoSegmentedGun(bot), 100, 100, 400), 1e-6); // the distance rule
		assertEquals(0.75, power(new AutoSegmentedGun(bot), 100, 100, 800), 1e-6);
		assertEquals(2.25 / 2, power(new AutoSegmentedGun(bot), 10, 100, 400), 1e-6); // own energy under 20
		assertEquals(1, power(new AutoSegmentedGun(bot), 100, 4, 400), 1e-6); // enough to kill
		AutoSegmentedGun gun = new AutoSegmentedGun(bot);
		Segmentation unsegmented = ((Segmentation[]) segments().get(null))[0];
		for (int i = 0; i < 5; i++)
			unsegmented.registerHit(0, 0, true, 1);
		unsegmented.registerSuccess(0);
		unsegmented.registerSuccess(0);
		assertEquals(2 * 0.4 + 1.75, power(gun, 100, 100, 400), 1e-6); // more than 4 shots, 2 in 5 hit
	}
}
