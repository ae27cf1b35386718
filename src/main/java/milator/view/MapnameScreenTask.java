/*
 * Holds a finished delete's row index, success flag and map name, and hands all three to
 * MapnameScreen.onDeleteFinished when run.
 */
package milator.view;

class MapnameScreenTask implements Runnable 
{	
	final MapnameScreen screen;
	
	final int index;
	final boolean success;
	final String mapName;
	
	MapnameScreenTask
	(MapnameScreen screen, int index,
			boolean success,String name)
	{
		this.screen = screen;
		this.index = index;
		this.success = success;
		this.mapName = name;
	}
	
	@Override
	public void run()
	{
		screen.onDeleteFinished(this.index, this.success, this.mapName);
	}	
}
