package vehicles;

import common.Timer;

import drawables.Image;

import objects.MoveModifier;
import objects.Port;
import objects.SpriteHolder;

/**
 * The port's fishing boat. Docked at the port it waits until it is allowed to sail; then it sails
 * out to sea, stays away for the rest of the port's profit time and sails back. Back in port it
 * waits again (the port's profit is ready) until the profit is collected and it may sail once
 * more. Image: images/vehicles/boat.png, mirrored on the way back. A boat whose sprite the port
 * has cleared leaves the scene.
 */
public class Boat extends SpriteHolder {

	public enum State {
		IN_PORT, SAILING_OUT, AT_SEA, SAILING_IN
	}

	private static final int SAIL_MILLIS = 8000;
	/** The sea lies this many pixels up and twice as far right of the dock (towards coordY 0). */
	private static final int SEA_DISTANCE = 300;

	private final Port port;
	private State state = State.IN_PORT;
	private boolean allowToSail;
	/** Runs while the boat is at sea. */
	private Timer atSea;

	public Boat(Port port) {
		super();
		this.port = port;
		setSprite(Image.fromCache("images/vehicles/boat.png"));
		dock();
	}

	public void setAllowToSail(boolean allowToSail) {
		this.allowToSail = allowToSail;
	}

	public State getState() {
		return state;
	}

	public boolean isMoving() {
		MoveModifier modifier = getMoveModifier();
		return modifier != null && !modifier.isFinished();
	}

	/**
	 * Back in port at once, standing still.
	 */
	public void reset() {
		setMoveModifier(null);
		atSea = null;
		state = State.IN_PORT;
		setMirrored(false);
		dock();
	}

	@Override
	public boolean isVisible() {
		return super.isVisible() && state != State.AT_SEA && port.isVisible();
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();
		if (getSprite() == null) {
			removeFromScene();
			return;
		}
		setZindex(port.getZindex() + 1);
		switch (state) {
			case IN_PORT:
				if (!isMoving()) {
					dock();
				}
				if (allowToSail && port.getState() == 3) {
					setMirrored(false);
					setMoveModifier(new MoveModifier(dockX(), dockY(), seaX(), seaY(), SAIL_MILLIS));
					state = State.SAILING_OUT;
				}
				break;
			case SAILING_OUT:
				if (!isMoving()) {
					atSea = new Timer();
					state = State.AT_SEA;
				}
				break;
			case AT_SEA:
				// Away for the port's profit time less the two trips.
				if (atSea == null || atSea.getProgressMillis() >= port.getProfitTime() * 1000 - 2 * SAIL_MILLIS) {
					setMirrored(true);
					setMoveModifier(new MoveModifier(seaX(), seaY(), dockX(), dockY(), SAIL_MILLIS));
					state = State.SAILING_IN;
				}
				break;
			case SAILING_IN:
				if (!isMoving()) {
					setMoveModifier(null);
					state = State.IN_PORT;
					allowToSail = false;
				}
				break;
		}
	}

	private void dock() {
		setLocation(dockX(), dockY());
	}

	/** Docked at the port sprite's lower right. */
	private int dockX() {
		return port.getX() + port.getWidth() - getWidth();
	}

	private int dockY() {
		return port.getY() + port.getHeight() - getHeight();
	}

	private int seaX() {
		return dockX() + 2 * SEA_DISTANCE;
	}

	private int seaY() {
		return dockY() - SEA_DISTANCE;
	}
}
