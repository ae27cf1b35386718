/*
 * Receives a latitude, longitude and altitude triple together with a name given to it.
 */
package milator.view;

public interface CoordinatesNameCallback
{

    void onCoordinatesNamed(float lat,
                            float lon,
                            float alt,
                            String name);
}
