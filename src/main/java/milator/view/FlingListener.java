package milator.view;

public interface FlingListener {
	public boolean onMove(float direction);
}
