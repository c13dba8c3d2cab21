package vehicles;

/**
 * A plain car driving around the city. It has no missions of its own; Car.checkMission() is the
 * inherited Vehicle.checkMission(), which offers a mission to a random vehicle.
 * Images: images/vehicles/car_<ne|nw|se|sw>.png.
 */
public class Car extends Vehicle {

	public Car() {
		super("car");
	}
}
