package vehicles;

/**
 * An ambulance, one per hospital in the city (Tasks.addVehicles).
 * Images: images/vehicles/ambulance_<ne|nw|se|sw>.png.
 */
public class Ambulance extends Vehicle {

	public Ambulance() {
		super("ambulance");
	}
}
