/*
 * Reads an XML catalog file into a Vector of TrackRecord entries, one per item element, each with
 * its sku, a managed flag and its text, and reports the outcome through a TrackLoadListener. run
 * calls parseCatalog on the path given to the constructor. It then hands either the entries or
 * errorMessage to the callback. refresh only raises the cancelled flag, which run checks after
 * parsing, so the parse still finishes but no callback is made.
 */
package milator.tracks;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.FileUtil;
import milator.util.Refreshable;

public class CatalogLoader implements Runnable, Refreshable
{
	private static String ITEM_TAG = "item";
	private static String SKU_ATTRIBUTE = "sku";
	private static String MANAGED_ATTRIBUTE = "managed";
	private static String MANAGED_VALUE_ON = "1";
	private static String MANAGED_VALUE_OFF = "0";
	private Vector entries;
	private String path;
	private TrackLoadListener callback;
	private String errorMessage;
	/**
	 * Declared volatile so that a refresh from another thread is seen by the thread executing run.
	 */
	private volatile boolean cancelled;
	
	public CatalogLoader(String path, TrackLoadListener callback)
	{
		this.path = path;
		this.callback = callback;
		this.entries = null;
		this.errorMessage = "";
		this.cancelled = false;
	}
	
	private boolean isCancelled()
	{
		return this.cancelled;
	}
	
	/**
	 * Fills entries and returns true on success. On a missing file or any exception during reading
	 * or parsing, it stores a message in errorMessage and returns false.
	 */
	public boolean parseCatalog(String path)
	{
		long s = System.currentTimeMillis();

		if (FileUtil.exists(path))
		{
			try
			{
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(new ByteArrayInputStream(FileUtil.readBytes(path)));
				
				entries = new Vector();

				Element element = doc.getDocumentElement();
				element.normalize();

				// Get all catalog items.
				NodeList lNodeList = element.getElementsByTagName(ITEM_TAG); 
				int count = lNodeList.getLength();
				
				for (int i=0;i < count; ++i)
				{
					Node node = lNodeList.item(i);
					
					if (node.getNodeType() == Node.ELEMENT_NODE)
					{
						Element nelement = (Element) node;

						String sku = nelement.getAttribute(SKU_ATTRIBUTE);
						// With standard DOM a missing attribute reads as an empty string, so a
						// missing attribute, or any value other than "1" or "0", keeps the MANAGED
						// default.
						String managed = nelement.getAttribute(MANAGED_ATTRIBUTE);
						UploadMode mode = UploadMode.MANAGED;
						if (managed != null)
						{
							if (managed.equals(MANAGED_VALUE_ON))
							{
								mode = UploadMode.MANAGED;
							}
							else if (managed.equals(MANAGED_VALUE_OFF))
							{
								mode = UploadMode.UNMANAGED;
							}
						}
						// Only the first child node's value becomes the description, such as the
						// text directly inside the item element.
						Node dataNode = nelement.getFirstChild();
						String description = "";
						if (dataNode != null)
						{
							description = dataNode.getNodeValue();
						}
						TrackRecord record = new TrackRecord(sku, description, mode);
						entries.addElement(record);
					}
				}

				long e = System.currentTimeMillis();
				System.out.println("Time taken = " + (e- s));

				return true;
			}
			catch (Exception e)
			{
				errorMessage = "Error occured while parsing the catalog list file." + e.toString();
			}
		}
		else
		{
			errorMessage = "File does not exist:" + path;
		}

		return false;
	}

	@Override
	public void refresh()
{
	this.cancelled = true;
}

	@Override
	public void run()
	{
		if (parseCatalog(path))
		{
			// The cancel check comes after parsing, so a cancelled load still reads the whole file
			// and only the callback is skipped.
			if (!isCancelled())
			{
				if (callback != null)
					callback.onTracksLoaded(true, entries, "");
			}
		}
		else
		{
			if (!isCancelled())
			{
				if (callback != null)
					callback.onTracksLoaded(false, null, errorMessage);
			}
		}
	}
}
