package synapse;

import java.awt.geom.Point2D;

import robocode.Rules;
import robocode.util.Utils;

/**
 * Our robot at one tick, now or predicted. The surfer tags each predicted state with the orbit
 * direction that leads there and its danger.
 */
public class BotState {
	public Point2D.Double location;
	public long time;
	public int clockwise;
	public double danger;
	private double velocity, heading;

	public BotState(BaseBot bot) {
		this(new Point2D.Double(bot.location.x, bot.location.y), bot.time, bot.velocity, bot.heading);
	}

	private BotState(Point2D.Double location, long time, double velocity, double heading) {
		this.location = location;
		this.time = time;
		this.velocity = velocity;
		this.heading = heading;
	}

	/**
	 * The state one tick later when driving toward heading as the surfer does, under Robocode's
	 * rules: the nearer of front and back turns toward it as far as the turn rate allows, then the
	 * robot speeds up that way, or brakes first when it is moving the other way.
	 */
	public BotState iterate(double heading) {
		double relativeHeading = Utils.normalRelativeAngle(heading - this.heading);
		double maxTurn = Rules.getTurnRateRadians(velocity);
		double newHeading = this.heading + Util.limit(-maxTurn, Util.backAsFrontTurn(relativeHeading), maxTurn);
		double direction = Util.backAsFrontAhead(relativeHeading);
		// Speed along the chosen direction, negative while still moving the other way.
		double speed = velocity * direction;
		if (speed >= 0)
			speed = Math.min(speed + Rules.ACCELERATION, Rules.MAX_VELOCITY);
		else if (speed <= -Rules.DECELERATION)
			speed += Rules.DECELERATION;
		else // stops within the tick, and speeds up for the rest of it
			speed = (1 + speed / Rules.DECELERATION) * Rules.ACCELERATION;
		double newVelocity = speed * direction;
		return new BotState(new Point2D.Double(location.x + newVelocity * Math.sin(newHeading),
				location.y + newVelocity * Math.cos(newHeading)), time + 1, newVelocity, newHeading);
	}
}
