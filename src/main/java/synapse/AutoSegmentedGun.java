/*
 * Aims and fires a guess-factor gun whose statistics live in one segmentation per subset of five
 * axes, all held in static fields shared by every instance. On each active tick, tick() either
 * fires the power chosen on an earlier tick or turns the gun. When aiming, doAiming turns toward
 * the guess factor of whichever segmentation reports the best fitness. Each tick also launches a
 * wave that carries every segmentation's current index. manageWaves retires waves that have passed
 * the target and feeds the observed guess factor to all segmentations, while useEvent matches
 * bullet hits back to fired waves.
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
import robocode.BulletHitEvent;
import robocode.Event;
import robocode.Rules;
import robocode.util.Utils;

import synapse.segmentation.Acceleration;
import synapse.segmentation.Axis;
import synapse.segmentation.BulletFlightTime;
import synapse.segmentation.LastStopped;
import synapse.segmentation.Orthogonality;
import synapse.segmentation.Velocity;

/*
  Guess factor gun that keeps one segmentation for every combination of the
  axes below and aims with whichever segmentation is currently the fittest.
 */
public class AutoSegmentedGun extends Module implements Gun {

  private static LinkedList<Axis> axes; // axes of segmentation
  /**
   * Indexed by bitmask, where bit j set means axis j of axes is used, giving 32 entries for five
   * axes; static, so learning outlives a single instance.
   */
  private static Segmentation[] segments; // segmentations

  private static final int NUM_WAVEBUCKETS = 48;
  /**
   * Weights passed to registerHit: a wave that carried a real bullet counts four times as much as
   * a virtual one.
   */
  private static final float FIRED_WAVE_WEIGHT = 4.0F;
  private static final float NON_FIRED_WAVE_WEIGHT = 1.0F;
  private static final float NORMAL_POWER = 2.25F;

  private BaseBot bot; // your infobot
  /**
   * Chosen by doAiming(true) and spent on a later tick; it starts at 0, which blocks firing until
   * a firing aim has run.
   */
  private float power;
  // firing stats for debugging
  private float firingGuessFactor;
  private int firingSegmentation;
  private int firingSegment;
  private Point2D.Double locationNextTurn; // own location next tick

  public AutoSegmentedGun(BaseBot b) {
    this.bot = b;
    // The static tables are built only on the first construction; later instances keep them and
    // just call clearHits on each.
    if(segments == null) {
      axes = new LinkedList<Axis>();
      axes.add(new Velocity());
      axes.add(new Acceleration());
      axes.add(new LastStopped());
      axes.add(new Orthogonality());
      axes.add(new BulletFlightTime());

      segments = new Segmentation[1 << axes.size()];
      for(int i = 0; i < segments.length; i++) {
        LinkedList<Axis> segAx = new LinkedList<Axis>();
        for(int j = 0; j < axes.size(); j++) {
          // Example: i = 5 (binary 00101) selects Velocity and LastStopped.
          if((i & 1 << j) > 0) segAx.add(axes.get(j));
        }
        // Depth falls with the share of axes used: 120 for segmentation 0, 60 for segmentation 31.
        float depth = 120 - 60 * ((float) segAx.size()/axes.size());
        segments[i] = new Segmentation(NUM_WAVEBUCKETS,
                                       segAx.toArray(new Axis[0]), depth, Segmentation.NOT_USE_VALUE_MULTIPLIERS);
      }
    } else { // clear existing segmentations
      for(Segmentation s: segments) s.clearHits();
    }
  }

  public String toString() {
    return "AutoSegmentedGun 1.0";
  }

  private TreeSet<Wave> waves = new TreeSet<Wave>();

  private void doAiming(boolean firing) {
    if(firing) {
      // go a-hunting
      float bestFitness = 0;
      for(int s = 0; s < segments.length; s++) {
        int index = segments[s].getIndex(bot.target);
        float fit = segments[s].getFitness(index);
        // Strict comparison starting from 0, so if no segment has positive fitness the previous
        // firingSegmentation and firingSegment stay in use (0 at first).
        if(fit > bestFitness) {
          firingSegmentation = s;
          firingSegment = index;
          bestFitness = fit;
        }
      }
      firingGuessFactor = segments[firingSegmentation].getBestGuessFactor(firingSegment);
      double shotsFired = segments[firingSegmentation].getShots(firingSegment);
      double hitRatio = segments[firingSegmentation].getHitRatio(firingSegment);
      // With more than 4 shots and a hit ratio of 0.5 the base is min(2*0.5 + 1.75, 3) = 2.75;
      // otherwise, at preferredDistance, the base is -1.5 + 6 - 2.25 = 2.25. At 10 energy the base
      // is halved, then it is capped by a quarter of the target's energy and floored at 0.1.
      power = (float)Math.max(0.1, Math.min( // at least 0.1, at most firepower to kill

              bot.target.energy / 4
              , (bot.getEnergy() < 20 ? (bot.getEnergy() / 20) : 1) // dammage to self is bad
                      * (
                      (shotsFired > 4 && hitRatio > 0.25) ?
                              Math.min(2 * hitRatio + 1.75, 3) :
                              Util.limit(0.1, bot.target.distance * -1.5 / bot.preferredDistance  + 6 - NORMAL_POWER, 3))

      ));
    } else {
      // Head-on aim while the gun is still too hot to fire soon.
      bot.setTurnGunRightRadians(Utils.normalRelativeAngle(Util.absoluteBearing(bot.location, bot.target.location) - bot.getGunHeadingRadians()));
      return;
    }
    // Maximum escape angle: power 2.25 gives a bullet speed of 20 - 3*2.25 = 13.25 and
    // asin(8/13.25) ≈ 0.65 rad.
    double maxBearing = Math.abs(Math.asin(Rules.MAX_VELOCITY/Rules.getBulletSpeed(power)));
    // Same direction test as in tick, so the sign of the lead matches the sign stored in waves.
    int clockwise = bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, locationNextTurn)) > 0 ? -1 : 1;
    double leadRadians = clockwise * firingGuessFactor * maxBearing;
    // The target bearing is relative to our body, so adding our heading makes it absolute.
    double absBearing = bot.target.bearing + bot.heading;
    bot.setTurnGunRightRadians(Utils.normalRelativeAngle(absBearing + leadRadians - bot.getGunHeadingRadians()));
  }

  @Override
  public void tick() {
    if(active) {
      // robocode headings: 0 is north, x follows sin and y follows cos
      locationNextTurn = new Point2D.Double();
      locationNextTurn.setLocation(bot.location);
      locationNextTurn.x += bot.getVelocity() * Math.sin(bot.getHeadingRadians());
      locationNextTurn.y += bot.getVelocity() * Math.cos(bot.getHeadingRadians());
      int clockwise = bot.target.velocity * Math.sin(bot.target.heading - Util.absoluteBearing(bot.target.location, locationNextTurn)) > 0 ? -1 : 1;
      boolean wasFired = false;
      // Requires a cool gun that has finished turning, a power set by an earlier aim, enough own
      // energy, and a target with energy left whose name lacks the excluded string.
      if(bot.getGunHeat() == 0
              && Utils.isNear(bot.getGunTurnRemaining(), 0)
              && power > 0
              && bot.getEnergy() > power
              && bot.target != null && !Utils.isNear(bot.target.energy, 0)
              && bot.target.name != null && !bot.target.name.contains("WaveSurfingChallengeBot")) {
          bot.setFire(power);
          wasFired = true;
          bot.totalPowerFired += power;
          bot.shotsFired += 1;

        // Truncated tick estimate; for example, 400 / 13.25 gives 30.
        bot.target.lastIncomingBulletFlightTime = (int)(bot.target.distance / Rules.getBulletSpeed(power));
      }
      else if(bot.getGunHeat() > bot.getGunCoolingRate()) doAiming(false);
      else if(Math.abs(bot.getGunTurnRemaining()) <= 20) doAiming(true); // when aimed
      // A wave is launched every active tick, fired or not, so every segmentation learns from each
      // tick.
      int[] indices = new int[segments.length];
      for(int i = 0; i < segments.length; i++) indices[i] = segments[i].getIndex(bot.target);
      Wave newest = new Wave(locationNextTurn,
              bot.target.location,
              bot.time,
              power,
              clockwise,
              firingSegmentation, indices, firingSegment);
      // Only fired waves are painted, matched to bullet events, and weighted as fired.
      if(wasFired) newest.setFired(firingGuessFactor);
      waves.add(newest);
    }
    // Runs even when inactive, so waves already in flight still finish and teach.
    manageWaves();
  }

  private void manageWaves() {
    long time = bot.time;
    Iterator<Wave> it = waves.iterator();
    while(it.hasNext()) {
      Wave w = it.next();

      // Radius is ticks since creation times speed; for example, speed 13.25 after 31 ticks gives
      // 410.75, which is past a target 400 away.
      if((time - w.ctime) * w.velocity > w.origin.distance(bot.target.location)) { // wave has passed the target
        int j = 0;
        for(Segmentation s: segments) {
          // Each segmentation records at its own stored index; the third argument is true only for
          // the segmentation that aimed a real bullet.
          s.registerHit((float) Wave.getGuessFactor(w, bot.target.location.x, bot.target.location.y),
                  w.indices[j],
                  w.getFired() && j == w.segmentation,
                  w.getFired() ? FIRED_WAVE_WEIGHT : NON_FIRED_WAVE_WEIGHT);
          j++;
        }
        // A wave that reached the target with no hit event is recorded as a miss.
        if(w.getHit() == BulletCondition.ARRIVING) w.setHit(BulletCondition.MISSED_TARGET);
        // Removing through the iterator keeps the TreeSet iteration valid.
        it.remove();
      }
    }
  }

  @Override
  public void useEvent(Event e) {
    if(e instanceof BulletHitEvent) {
      markHit(((BulletHitEvent)e).getBullet(), BulletCondition.HIT_TARGET);
    } else if(e instanceof BulletHitBulletEvent) {
      markHit(((BulletHitBulletEvent)e).getBullet(), BulletCondition.HIT_BULLET);
    }
  }

  /**
   * Adds to the bot's hit totals only for target hits, then marks every fired wave whose speed and
   * power match the bullet and whose radius is within 20 of the bullet's distance from the wave
   * origin.
   */
  private void markHit(Bullet bullet, BulletCondition bulletCondition) {
    if(bulletCondition == BulletCondition.HIT_TARGET) {
      bot.totalPowerHit += bullet.getPower();
      bot.shotsHit += 1;
    }
    // lookup bullet in waves
    for(Wave w: waves) {
      if(w.getFired() && Utils.isNear(bullet.getVelocity(), w.velocity) && Utils.isNear(bullet.getPower(), w.power)
              && Math.abs(w.origin.distance(bullet.getX(), bullet.getY()) - (bot.time - w.ctime) * w.velocity) < 20) {
        if(bulletCondition == BulletCondition.HIT_TARGET) {
          // Only a target hit is reported to registerSuccess for the segment that chose the aim.
          segments[w.segmentation].registerSuccess(w.bestSegment);
        }
        w.setHit(bulletCondition);
      }
    }
  }

  public void doPaint(Graphics2D g) {
    if(!active) return;
    g.setStroke(new BasicStroke(0));
    double bright = 0;
    // only paint in one-on-one
    if(bot.getOthers() != 1) return;
    double time = bot.getTime();
    for(Wave w: waves) {
      if(w.getFired()) {
        double radius = (time - w.ctime) * w.velocity;
        double arcSegment = w.extent/NUM_WAVEBUCKETS;
        float[] buckets = segments[w.segmentation].getBuckets(w.bestSegment);
        float max = segments[w.segmentation].getMaximum(w.bestSegment);
        for(int i = 0; i < NUM_WAVEBUCKETS; i++) {
          // Buckets span w.extent, centred on w.heading and laid in the wave's clockwise
          // direction, each one covering extent/48 of arc.
          double segmentHeading = w.heading + w.clockwise * (arcSegment * i - w.extent/2);
          // The strongest bucket gets a brightness of 1.
          bright = buckets[i] / max;
          Color waveColor;
          switch(w.getHit()) {
            // Alpha rises with brightness, from 127 to 255 for hits and from 63 to 255 otherwise.
            case HIT_TARGET: waveColor = new Color(0, 255, 0, (int)(255*(0.5 + 0.5*bright))); break;
            case HIT_BULLET: waveColor = new Color(0, 0, 255, (int)(255*(0.25 + 0.75*bright))); break;
            default: waveColor = new Color(255, 77, 0, (int)(255*(0.25 + 0.75*bright)));
          }
          g.setColor(waveColor);
          bright *= 2;
          // Band between radius+3 and radius+6 over one bucket of arc, with x from sin and y from
          // cos as in tick.
          g.fillPolygon(
                  new int[]{
                          (int)(w.origin.x + (radius+6) * Math.sin(segmentHeading)),
                          (int)(w.origin.x + (radius+3) * Math.sin(segmentHeading)),
                          (int)(w.origin.x + (radius+3) * Math.sin(segmentHeading + arcSegment)),
                          (int)(w.origin.x + (radius+6) * Math.sin(segmentHeading + arcSegment))
                  },
                  new int[]{
                          (int)(w.origin.y + (radius+6) * Math.cos(segmentHeading)),
                          (int)(w.origin.y + (radius+3) * Math.cos(segmentHeading)),
                          (int)(w.origin.y + (radius+3) * Math.cos(segmentHeading + arcSegment)),
                          (int)(w.origin.y + (radius+6) * Math.cos(segmentHeading + arcSegment))
                  }, 4
          );

        }

        g.setColor(new Color(255, 255, 255, 127));
        // draw segmentation legend
        String[] seg = segments[w.segmentation].toString().split(" / ");
        for(int i = 0; i < seg.length; i++) {
          g.drawString(seg[i],
                       (int)(w.origin.x + (radius+2) * Math.sin(w.heading + w.extent / 2)),
                       (int)(w.origin.y + (radius+2) * Math.cos(w.heading + w.extent / 2)) - 12*i);
        }
      }
    }
  }

}
