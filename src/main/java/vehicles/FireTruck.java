package vehicles;

/**
 * A fire truck, one per fire department in the city (Tasks.addVehicles).
 * Images: images/vehicles/firetruck_<ne|nw|se|sw>.png.
 */
public class FireTruck extends Vehicle {

	public FireTruck() {
		super("firetruck");
	}
}
