package synapse;

import java.awt.Graphics2D;

import robocode.Event;

/**
 * A part of the robot. BaseBot hands every event to each module, Geomancy ticks each one once a
 * turn and lets each paint. An inactive module still ticks; it only leaves the robot's controls
 * alone.
 */
public abstract class Module {

	public boolean active = true;

	public void setActive(boolean active) {
		this.active = active;
	}

	public void tick() {
	}

	public abstract void useEvent(Event e);

	public void doPaint(Graphics2D g) {
	}
}
