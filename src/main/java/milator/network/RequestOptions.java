/*
 * Plain holder of per-request HTTP options; redirects are followed unless package code turns them
 * off.
 */
package milator.network;

public class RequestOptions
{
    public boolean	forceRefresh = false;
	public String	userAgent = "";
	public String	referer = "";
    boolean         followRedirects;

	public RequestOptions()
	{
        followRedirects = true;
	}
}
