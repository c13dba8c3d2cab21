/*
 * Draws a flying Santa that crosses the whole background diagonally in 25 seconds, switching
 * direction on each flight and cycling four cached frames. All state is static, so one Santa is
 * tracked at a time. A new instance removes itself while a flight is still under way; otherwise it
 * removes the previous Santa and takes its place. animate() starts the next flight and does
 * nothing while the current move modifier is unfinished.
 */
package vehicles;

import common.F;
import common.Timer;

import drawables.Image;

import engine.GameActivity;

import objects.MoveModifier;
import objects.SpriteHolder;

public class SantaFlying extends SpriteHolder {

	private static Timer			animationTimer;
	private static boolean			mirror;
	private static MoveModifier		modifier;
	private static SantaFlying		santa;
	private static Image[]	frames	= new Image[4];

	public SantaFlying() {
		super();

		// While a flight is unfinished the new one leaves the scene again; else it replaces the old one.
		if (modifier != null && !modifier.isFinished()) {
			removeFromScene();
			return;
		}
		if (santa != null) santa.removeFromScene();
		santa = this;
		if (frames[0] == null) frames[0] = Image.fromCache("images/flyingSanta_f1.png");
		if (frames[1] == null) frames[1] = Image.fromCache("images/flyingSanta_f2.png");
		if (frames[2] == null) frames[2] = Image.fromCache("images/flyingSanta_f3.png");
		if (frames[3] == null) frames[3] = Image.fromCache("images/flyingSanta_f4.png");
		setZindex(-1);
		setSprite(frames[0]);
		animate();

		// Flights start and end outside the background bounds, so painting must not stop at the
		// viewport edge.
		super.setPaintWhenOutsideViewport(true);
	}

	public static void animate() {
		if (santa == null) return;
		if (modifier != null && modifier.isFinished() == false) return;

		// set size
		float scale = F.getRandom(65, 80) / 100f;
		santa.scale(scale, scale);

		// set destination and start points
		int start_x = -santa.getWidth();
		// With background height 1200, start_y falls between -600 and 200, and end_y, 1800 lower,
		// falls between 1200 and 2000.
		int start_y = F.getRandom(0, GameActivity.getBackgroundTotalHeight() * 2 / 3) - (GameActivity.getBackgroundTotalHeight() / 2);
		int end_x = GameActivity.getBackgroundTotalWidth();
		int end_y = start_y + (GameActivity.getBackgroundTotalHeight() * 3 / 2);
		// Unmirrored flights run right to left; starting at x = -width keeps a left-to-right
		// flight fully hidden at first.
		if (mirror == false) {
			start_x = GameActivity.getBackgroundTotalWidth();
			end_x = -santa.getWidth();
		}

		// set santa
		santa.setMirrored(mirror);
		santa.setLocation(start_x, start_y);

		// set modifier
		modifier = new MoveModifier(start_x, start_y, end_x, end_y, 25000);
		santa.setMoveModifier(modifier);

		// toggle direction
		mirror = (mirror == false);
	}

	@Override
	public void onSceneUpdate() {
		super.onSceneUpdate();

		// animate
		if (animationTimer == null) animationTimer = new Timer();
		// Frames change every 200 ms on a timer shared by all instances: at 1000 ms, 5 % 4 gives
		// frame 1.
		int frame_nbr = (int) (((animationTimer.getProgressMillis() / 200) % frames.length));
		this.setSprite(frames[frame_nbr]);
	}

}
