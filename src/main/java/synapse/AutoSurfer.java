/*
 * Drives the bot by wave surfing. Each tick it turns detected enemy energy drops into waves and
 * predicts its own path in both orbit directions until the surfed wave arrives. It scores each
 * predicted spot by how often past bullets landed at that angle, then heads toward the
 * lowest-danger side. Danger statistics live in 32 static Segmentations, one per subset of five
 * axes, and each wave is tied to the fittest one when it is made. Real hits and, once weighted
 * enough, plain wave passes feed every segmentation, while round results shift the preferred
 * distance through static running averages.
 */
package synapse;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeSet;

import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.DeathEvent;
import robocode.Event;
import robocode.HitByBulletEvent;
import robocode.HitRobotEvent;
import robocode.WinEvent;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.BulletFlightTime;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Orthogonality;
import synapse.segmentation.Velocity;

public class AutoSurfer extends Module implements Drive {
	private BaseBot bot;
	/**
	 * Waves in flight, iterated in the TreeSet's order; tick surfs the first one that has not
	 * already reached the bot and blends in the one after it.
	 */
	private TreeSet<Wave> waves = new TreeSet<>();
	/**
	 * Predicted states from the last tick, kept in path order from the counterclockwise end to the
	 * clockwise end with the current state between them; only doPaint reads it.
	 */
	private LinkedList<BotState> positions = new LinkedList<>();
	private static final double INITIAL_PREFERRED_DISTANCE = 400;
	/**
	 * Learned across rounds by the running averages in useEvent; currentPreferredDistance is what
	 * the danger and heading math use, and tick lowers it to 150 while no wave is in the air and
	 * the bot is hurt.
	 */
	private static double normalPreferredDistance = INITIAL_PREFERRED_DISTANCE;
	private static double currentPreferredDistance;
	private static final float initialNonFiredWaveWeight = 0.1f;
	/**
	 * Starts at 0.1, below the 0.2 threshold in manageWaves, so unhit passes are only learned once
	 * deaths pull the average up, e.g. (0.1 * 1 + 0.5) / 2 = 0.3 after a first death.
	 */
	private static float currentNonFiredWaveWeight = initialNonFiredWaveWeight;
	/**
	 * Orbit direction last chosen, 1 or -1; smoothHeading also multiplies it by the wave's own
	 * clockwise.
	 */
	private int clockwise = 1;
	private static int rounds = 1;
	private static final double HALF_PI = Math.PI / 2;
	/**
	 * Length of the probe in smoothWest: a heading whose 160-pixel probe would cross a wall is
	 * bent so the probe ends on it.
	 */
	private static final double WALKING_STICK = 160;
	private static final double WALL_MARGIN = 20;
	/**
	 * Playable area inset by WALL_MARGIN, reset by every constructor from the battlefield size.
	 */
	private static double bottom, left, top, right;

	private static LinkedList<Axis> axes;
	private static Segmentation[] segments;
	private static final int NUM_WAVEBUCKETS = 32;
	/**
	 * indices[0] holds each segmentation's index for this tick's bot state and indices[1] the
	 * previous tick's; a new wave is given indices[1].
	 */
	private static int[][] indices;

	public AutoSurfer(BaseBot myBot) {
		bot = myBot;

		bottom = WALL_MARGIN;
		left = WALL_MARGIN;
		top = bot.getBattleFieldHeight() - WALL_MARGIN;
		right = bot.getBattleFieldWidth() - WALL_MARGIN;

		// Every round restarts at the learned distance, and BaseBot exposes it through
		// preferredDistance.
		currentPreferredDistance = normalPreferredDistance;
		bot.preferredDistance = normalPreferredDistance;
		
		if (segments == null) { // do this only once for the entire module

			axes = new LinkedList<>();
			axes.add(new Velocity(10));
			axes.add(new Acceleration(3));
			axes.add(new LastStopped(5));
			axes.add(new Orthogonality(4));
			axes.add(new BulletFlightTime(8));

			// one segmentation for every combination of axes
			segments = new Segmentation[1 << axes.size()];
			// Bit j of i selects axis j, so i = 0 is the unsegmented case and i = 31 uses all five
			// axes.
			for (int i = 0; i < segments.length; i++) {
				LinkedList<Axis> segAx = new LinkedList<>();
				for (int j = 0; j < axes.size(); j++)
					if ((i & 1 << j) > 0)
						segAx.add(axes.get(j));
				// Fewer axes give a larger depth: 7.5 with none, 7.5 - 6.8 * 2 / 5 = 4.78 with
				// two, 0.7 with all five.
				float depth = 7.5f - 6.8f * ((float) segAx.size() / axes.size());
				segments[i] = new Segmentation(NUM_WAVEBUCKETS, segAx.toArray(new Axis[0]), depth, Segmentation.USE_VALUE_MULTIPLIERS);
			}
			segments[0].registerHit(0, 0, false, 0.1f); // initialize with some weight assigned to the middle of each wave with no segmentation
		}

		// Recreated on every construction, so the index history starts empty each round while the
		// segment statistics persist.
		indices = new int[2][segments.length];

	}

	@Override
	public String toString() {
		return "AutoSurfer 1";
	}

	@Override
	public void tick() {
		// Runs even when the module is inactive, so waves keep being made, matched and learned
		// from.
		manageWaves();
		if (!active) return;
		Wave w = null, w2 = null;

		// With no wave, w stays null and getDanger scores distance from the preferred range
		// instead of bullet risk.
		if (waves.isEmpty()) {
			if (bot.getOthers() == 1 && bot.target != null) {
				// Target nearly out of energy: drive straight at it.
				if (Utils.isNear(bot.target.energy, 0)) {
					positions.clear();
					bot.goTo(bot.target.location.x, bot.target.location.y);
					return;
				}
				// Hurt but alive: close in to 150 until the next wave appears.
				if (bot.getEnergy() < 100 && bot.getEnergy() > 0.1) {
					currentPreferredDistance = 150;
				}
			} else if (bot.getOthers() == 0) {
				bot.setAhead(0);
				return;
			}
		} else {
			currentPreferredDistance = normalPreferredDistance;
			w = waves.first();
			// The first wave is already at the bot, 8 pixels of slack included, so surf the next
			// one instead; that may be null.
			if (w.velocity * (bot.time - w.ctime) + 8 > bot.location.distance(w.origin)) {
				w = waves.higher(w);
			}
			if (w != null) {
				w2 = waves.higher(w);
			}
		}

		BotState hereNow = new BotState(bot);
		// hereNow only wins when no predicted state is safer; then the current direction is kept
		// if the bot is slowing down and reversed otherwise.
		hereNow.clockwise = Math.abs(bot.oldVelocity) > Math.abs(bot.velocity) ? clockwise : -clockwise;
		hereNow.danger = getDanger(w, hereNow.location, bot.time);
		positions.clear();
		positions.add(hereNow);
		BotState f = hereNow, safest = hereNow;
		double minDanger = Double.MAX_VALUE;
		double extraDanger = 0;

		// Step the prediction one tick at a time until getDanger returns -1: the wave has reached
		// the spot, the spot is within 36 of the target, or without a wave the 25-tick or
		// preferred-distance limit is hit.
		for (;;) {
			f = f.iterate(smoothHeading(f.location, w, 1));
			f.clockwise = 1;
			f.danger = getDanger(w, f.location, f.time);
			if (-1.0 == f.danger)
				break;
			if (w2 != null) {
				extraDanger = getDanger(w2, f.location, f.time);
				if (extraDanger != -1) {
					// Blend the two waves by the square of how far each has travelled toward this
					// spot: at 0.9 and 0.3 the weights are 0.81 and 0.09, so the first wave
					// supplies 90 percent.
					double firstWaveFraction = (f.time - w.ctime) * w.velocity / w.origin.distance(f.location);
					double nextWaveFraction = (f.time - w2.ctime) * w2.velocity / w2.origin.distance(f.location);
					f.danger = (firstWaveFraction * firstWaveFraction * f.danger + nextWaveFraction * nextWaveFraction * extraDanger)
								/ (firstWaveFraction * firstWaveFraction + nextWaveFraction * nextWaveFraction);
				}
			}
			// Clockwise states go on the end and counterclockwise ones on the front, keeping
			// positions in path order.
			positions.addLast(f);
			if (f.danger < minDanger) {
				minDanger = f.danger;
				safest = f;
			}
		}
		f = hereNow;
		// The same walk in the other direction; minDanger carries over, so the lowest danger on
		// either side wins.
		for (;;) {
			f = f.iterate(smoothHeading(f.location, w, -1));
			f.clockwise = -1;
			f.danger = getDanger(w, f.location, f.time);
			if (-1.0 == f.danger)
				break;
			if (w2 != null) {
				extraDanger = getDanger(w2, f.location, f.time);
				if (extraDanger != -1) {
					double firstWaveFraction = (f.time - w.ctime) * w.velocity / w.origin.distance(f.location);
					double nextWaveFraction = (f.time - w2.ctime) * w2.velocity / w2.origin.distance(f.location);
					f.danger = (firstWaveFraction * firstWaveFraction * f.danger + nextWaveFraction * nextWaveFraction * extraDanger)
								/ (firstWaveFraction * firstWaveFraction + nextWaveFraction * nextWaveFraction);
				}
			}
			positions.addFirst(f);
			if (f.danger < minDanger) {
				minDanger = f.danger;
				safest = f;
			}
		}
		clockwise = safest.clockwise;
		// Only the direction comes from the safest state; the heading is recomputed from the
		// current location.
		double heading = smoothHeading(bot.location, w, safest.clockwise);
		double relativeHeading = Utils.normalRelativeAngle(heading - bot.getHeadingRadians());
		// The turn and the 200-pixel move both go through Util.backAsFront helpers with the same
		// relative heading, and both are reissued every tick.
		bot.setTurnRightRadians(Util.backAsFrontTurn(relativeHeading));
		bot.setAhead(200 * Util.backAsFrontAhead(relativeHeading));

	}

	/**
	 * Returns -1 to end a prediction walk, otherwise a non-negative score where lower is safer;
	 * within one tick, w is fixed, so the walk compares only scores from the same branch.
	 */
	private double getDanger(Wave w, Point2D.Double location, long t) {
		double distance = location.distance(bot.target.location);
		// Two bot widths apart or less: the bots would collide.
		if (distance < 36) // Ouch!
			return -1;
		if (w == null) {// Selects a clockwise direction to go in
			// Without a wave, the score is the miss from the preferred distance, e.g. 300 away
			// with 400 preferred scores 100.
			if (t - bot.time > 25 || (Math.abs(distance - currentPreferredDistance) < 15) || !bot.target.live)
				return -1;

			return Math.abs(distance - currentPreferredDistance);
		}
		distance = w.origin.distance(location);
		// Only spots the wave has not yet reached are scored.
		if (w.velocity * (t - w.ctime) + 8 < distance) {
			double danger = 0;
			// Reduce the bearing modulo 90 degrees and fold it above 45 so 18 / cos(angle) is the
			// square bot's half-width seen from the origin: at 400 pixels head-on the width is 2 *
			// atan(18 / 400) = 0.09 rad, at 45 degrees 2 * atan(25.5 / 400) = 0.127 rad.
			double angle = (Util.absoluteBearing(w.origin, location) + Math.PI) % HALF_PI;
			if (angle > Math.PI / 4)
				angle = HALF_PI - angle;
			double angularBotWidth = Math.atan(18 / Math.cos(angle) / distance) * 2;
			// Convert the spot's guess factor to an absolute angle on the wave, then span the
			// bot's width around it.
			angle = Wave.getGuessFactor(w, location.x, location.y);
			angle = angle * w.extent / 2 + w.heading;
			double startingAngle = angle - angularBotWidth / 2;
			double endingAngle = angle + angularBotWidth / 2;
			float[] buckets = segments[w.segmentation].getBuckets(w.bestSegment);
			double bucketMax = segments[w.segmentation].getMaximum(w.bestSegment);
			// Add each bucket's height relative to the maximum, times the fraction of that bucket
			// the bot covers; a bucket half inside adds half its value.
			for (int i = 0; i < NUM_WAVEBUCKETS; i++) {
				double bucketLeft = w.heading + w.extent * (i / (double) NUM_WAVEBUCKETS - 0.5);
				if (bucketLeft + w.extent / NUM_WAVEBUCKETS > startingAngle && bucketLeft < endingAngle) {
					double dangerMod = buckets[i] / bucketMax;
					if (bucketLeft < startingAngle)
						danger += dangerMod * (1 - NUM_WAVEBUCKETS / w.extent * (startingAngle - bucketLeft));
					else if (bucketLeft + w.extent / NUM_WAVEBUCKETS > endingAngle)
						danger += dangerMod * (endingAngle - bucketLeft) * NUM_WAVEBUCKETS / w.extent;
					else
						danger += dangerMod;
				}
			}
			// Inside the preferred distance, pull danger toward 1 with weight (1 - d / p)^4, e.g.
			// 200 of 400 gives 0.0625.
			if (distance < currentPreferredDistance) {
				double dangerMod = Math.pow(1 - distance / currentPreferredDistance, 4);
				danger = danger * (1 - dangerMod) + dangerMod;
			}
			// Dividing by the angular width normalizes the summed bucket coverage by how wide the
			// bot appears.
			return danger / angularBotWidth;
		}
		// The wave has already reached this spot.
		return -1;
	}

	/**
	 * Heads perpendicular to the line from the wave origin, or from the target without a wave,
	 * tilted by distance / preferred limited to 0.5 and 1.5. At 600 with 400 preferred the offset
	 * is 135 degrees, bending toward the source; at 200 it is 45 degrees, away from it.
	 */
	private double smoothHeading(Point2D.Double location, Wave w, int clockwise) {
		if (w != null)
			clockwise *= w.clockwise;
		double distance = bot.target.location.distance(location);
		double h = Util.absoluteBearing(w != null ? w.origin : bot.target.location, location) + HALF_PI * clockwise
				* (bot.target.live ? Util.limit(0.5, distance / currentPreferredDistance, 1.5) : 1.0);
		return smoothAngle(location.x, location.y, h, clockwise);
	}

	/**
	 * Rotates the frame so each wall lies west, applies smoothWest, and rotates back; the order
	 * top, right, bottom, left and back again rechecks a bend at one wall against the others.
	 */
	private double smoothAngle(double x, double y, double angle, int oDir) {
		angle = smoothWest(top - y, angle - HALF_PI, oDir) + HALF_PI;
		angle = smoothWest(right - x, angle + Math.PI, oDir) - Math.PI;
		angle = smoothWest(y - bottom, angle + HALF_PI, oDir) - HALF_PI;
		angle = smoothWest(x - left, angle, oDir);
		angle = smoothWest(y - bottom, angle + HALF_PI, oDir) - HALF_PI;
		angle = smoothWest(right - x, angle + Math.PI, oDir) - Math.PI;
		angle = smoothWest(top - y, angle - HALF_PI, oDir) + HALF_PI;
		return angle;
	}

	private double smoothWest(final double dist, double angle, final int oDir) {
		// Heading 0 is north, so -WALKING_STICK * sin(angle) is how far west the probe reaches; if
		// that passes the wall, return the angle whose tip lands on it, e.g. dist 80 and oDir 1
		// give acos(0.5) - 90 degrees = -30 degrees, reaching exactly 80 west.
		if (dist < WALKING_STICK && dist < -WALKING_STICK * Math.sin(angle))
			return Math.acos(oDir * dist / WALKING_STICK) - oDir * HALF_PI;
		return angle;
	}

	/**
	 * Makes a wave for each detected shot, retires waves that have passed the bot, and shifts the
	 * index history; it runs once per tick so indices[1] means the previous tick.
	 */
	private void manageWaves() {
		if (bot.target.energyDrop > 0) {
			// Lateral direction two ticks ago relative to the target: velocity times the sine of
			// heading minus bearing, with a positive product giving -1.
			int clockwise = bot.oldOldVelocity * Math.sin(bot.heading - Util.absoluteBearing(bot.oldOldLocation, bot.target.oldOldLocation)) > 0 ? -1 : 1;
			double bestFitness = 0;
			int bestSegmentation = 0, bestSegment = 0;
			// Pick the segmentation fittest at the previous tick's indices; if none scores above
			// 0, segmentation 0 is used.
			for (int s = 0; s < segments.length; s++) {
				double fit = segments[s].getFitness(indices[1][s]);
				if (fit > bestFitness) {
					bestSegmentation = s;
					bestFitness = fit;
					bestSegment = indices[1][s];
				}
			}
			Wave newest = new Wave(bot.target, bot.oldOldLocation, clockwise, bestSegmentation, indices[1], bestSegment);
			// Flight time in whole ticks, e.g. 400 pixels at 14 per tick is 28.57, truncated to
			// 28.
			bot.lastIncomingBulletFlightTime = (int) (bot.target.distance / newest.velocity);
			waves.add(newest);
			// One drop is one shot. A drop left unread would make a wave every tick until the next
			// scan, and one left on a dead target a wave that starts at its death time,
			// Long.MAX_VALUE, and never passes, so the prediction loops never end.
			bot.target.energyDrop = 0;
		}
		// Wave hit detection
		long time = bot.time;
		Iterator<Wave> waveIterator = waves.iterator();
		while (waveIterator.hasNext()) {
			Wave w = waveIterator.next();
			// Passed the bot by more than 20 pixels: credit the segmentation it used, and record
			// the bot's position as a visit when that weight is high enough.
			if ((time - w.ctime) * w.velocity > w.origin.distance(bot.location) + 20) {
				segments[w.segmentation].registerSuccess(w.bestSegment);
				if (currentNonFiredWaveWeight > 0.2) {
					int indexInWave = 0;
					for (Segmentation s : segments) {
						s.registerHit((float) Wave.getGuessFactor(w, bot.location.x, bot.location.y), w.indices[indexInWave], false, currentNonFiredWaveWeight);
						indexInWave++;
					}
				}
				// A wave already marked by a hit keeps that condition.
				if (w.getHit() == BulletCondition.ARRIVING)
					w.setHit(BulletCondition.MISSED_TARGET);
				waveIterator.remove();
			}
		}

		// Computed after new waves are made, so a wave made this tick still uses the previous
		// tick's indices.
		int[] newIndices = new int[segments.length];
		for (int k = 0; k < segments.length; k++)
			newIndices[k] = segments[k].getIndex(bot);
		indices[1] = indices[0];
		indices[0] = newIndices;
	}

	@Override
	public void useEvent(Event evt) {
		if (!(evt instanceof HitRobotEvent)) {
			if (evt instanceof HitByBulletEvent)
				registerHit(((HitByBulletEvent) evt).getBullet(), BulletCondition.HIT_TARGET);
			else if (evt instanceof BulletHitBulletEvent)
				registerHit(((BulletHitBulletEvent) evt).getHitBullet(), BulletCondition.HIT_BULLET);
			else if (evt instanceof DeathEvent) {
				// Running averages toward 500 after a death and 400 after a win, e.g. a first
				// death moves 400 to (400 * 1 + 500) / 2 = 450; rounds grows once per round either
				// way.
				normalPreferredDistance = (normalPreferredDistance * rounds + 500.0) / (rounds + 1);
				currentNonFiredWaveWeight = (currentNonFiredWaveWeight * rounds + 0.5f) / ((rounds++) + 1);
			} else if (evt instanceof WinEvent) {
				normalPreferredDistance = (normalPreferredDistance * rounds + INITIAL_PREFERRED_DISTANCE) / (rounds + 1);
				currentNonFiredWaveWeight = (currentNonFiredWaveWeight * rounds + 0.05f) / ((rounds++) + 1);
			}
		}
	}

	/**
	 * Finds the first wave whose speed and power match the bullet and whose radius is within 50
	 * pixels of the bullet, marks it, and records the bullet's guess factor as a real hit of
	 * weight 1 at the index the wave stored for each segmentation. Without a match nothing is
	 * learned.
	 */
	private void registerHit(Bullet bullet, BulletCondition bulletCondition) {
		for (Wave w : waves)
			if (Utils.isNear(bullet.getVelocity(), w.velocity) && Utils.isNear(bullet.getPower(), w.power)
					&& Math.abs(w.origin.distance(bullet.getX(), bullet.getY()) - (bot.time - w.ctime) * w.velocity) < 50) {
				// Registers the hit in *ALL* segmentations, not only
				// the one the wave was using.
				w.setHit(bulletCondition);
				int indexInWave = 0;
				for (Segmentation s : segments) {
					s.registerHit((float) Wave.getGuessFactor(w, bullet.getX(), bullet.getY()), w.indices[indexInWave], true, 1.0f);
					indexInWave++;
				}
				return;
			}
	}

	/**
	 * Draws only one-on-one: each wave as 32 arc pieces whose opacity follows bucket height, green
	 * after a hit on the bot, blue after a bullet collision and beige otherwise, plus its
	 * segmentation name, gray circles at both ends of the predicted path, and a danger graph 5 to
	 * 55 pixels high.
	 */
	@Override
	public void doPaint(Graphics2D g) {
		if (!active)
			return;
		g.setStroke(new BasicStroke(0));
		double bright = 0;
		if (bot.getOthers() == 1) {
			double time = bot.getTime();
			for (Wave w : waves) {
				double radius = (time - w.ctime) * w.velocity;
				final double arcSegment = w.extent / NUM_WAVEBUCKETS;
				for (int i = 0; i < NUM_WAVEBUCKETS; i++) {
					double segmentHeading = w.heading + w.clockwise * (arcSegment * i - w.extent / 2);
					bright = segments[w.segmentation].getBuckets(w.bestSegment)[i] / segments[w.segmentation].getMaximum(w.bestSegment);
					Color waveColor;
					switch (w.getHit()) {
						case HIT_TARGET :
							waveColor = new Color(0, 255, 0, (int) (255 * (0.5 + 0.5 * bright)));
							break;
						case HIT_BULLET :
							waveColor = new Color(0, 0, 255, (int) (255 * (0.25 + 0.75 * bright)));
							break;
						default : waveColor = new Color(223, 218, 169, (int) (255 * (0.15 + 0.85 * bright)));
					}
					g.setColor(waveColor);
					bright *= 2;
					g.fillPolygon(new int[]{(int) (w.origin.x + (radius + 6) * Math.sin(segmentHeading)),
							(int) (w.origin.x + (radius + 3) * Math.sin(segmentHeading)),
							(int) (w.origin.x + (radius + 3) * Math.sin(segmentHeading + arcSegment)),
							(int) (w.origin.x + (radius + 6) * Math.sin(segmentHeading + arcSegment))},
							new int[]{(int) (w.origin.y + (radius + 6) * Math.cos(segmentHeading)),
									(int) (w.origin.y + (radius + 3) * Math.cos(segmentHeading)),
									(int) (w.origin.y + (radius + 3) * Math.cos(segmentHeading + arcSegment)),
									(int) (w.origin.y + (radius + 6) * Math.cos(segmentHeading + arcSegment))}, 4);
				}

				g.setColor(new Color(255, 255, 255, 127));
				// Segmentation.toString separates lines with " / "; each part is drawn 10 pixels
				// from the previous one.
				String[] seg = segments[w.segmentation].toString().split(" / ");
				for (int i = 0; i < seg.length; i++)
					g.drawString(seg[i], (int) (w.origin.x + (radius + 2) * Math.sin(w.heading + w.extent / 2)),
							(int) (w.origin.y + (radius + 2) * Math.cos(w.heading + w.extent / 2)) - 10 * i);

			}
			if (!positions.isEmpty()) {
				g.setColor(Color.GRAY);
				g.setStroke(new BasicStroke(2));
				g.drawOval((int) positions.getFirst().location.x - 4, (int) positions.getFirst().location.y - 4, 8, 8);
				g.drawOval((int) positions.getLast().location.x - 4, (int) positions.getLast().location.y - 4, 8, 8);
			}
			g.setStroke(new BasicStroke(1));
			double mostDanger = Double.MIN_VALUE;
			for (BotState p : positions) {
				if (p.danger > mostDanger)
					mostDanger = p.danger;
			}
			int n = 5, y = 0, oy = 0;
			for (BotState p : positions) {
				g.setColor(Color.GREEN);
				oy = y;
				y = (int) (5 + 50 * p.danger / mostDanger);
				if (p.time == bot.time)
					g.setColor(Color.RED);
				if (n++ > 10)
					g.drawLine(4 * (n - 1), oy, 4 * n, y);
			}
			return;
		}
	}

}
