/*
 * Loads the feature list for a map from a file whose bytes pass through DesCrypto.decryptDesStream
 * before parsing, either as XML FEATURE elements or as a text layout of seven lines per record.
 * Both parsers turn each record's mptype and mdlayer strings into a FeatureList type with mapType.
 * A record with an unmapped type, a negative length or a negative id discards the whole list. Both
 * parsers finish by adding an UNKNOWN feature under id -2. load is the entry point; it keeps one
 * cached list per shared instance and reparses only when the map key changes or the last load
 * returned null.
 */
package milator.tracks;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import milator.util.DesCrypto;

public class CatalogReader
{
	private static CatalogReader instance = null;
	private String cachedMapKey = null;
	private FeatureList cachedList = null;
	
	/**
	 * Creates the shared instance lazily on first call, so every caller shares the same cached
	 * list.
	 */
	public static CatalogReader getInstance()
	{
		if (instance == null)
		{
			instance = new CatalogReader();
		}
		return instance;
	}

	/**
	 * Returns -1 for any mptype not listed, which both parsers treat as an error. For "0x0A" and
	 * "0x16" the colour comes from mdlayer, and any unlisted layer falls back to blue. For
	 * example, ("0x16", "lot_dblblck") gives TYPE_BLACK, while ("0x0B", anything) gives TYPE_BLUE
	 * without looking at mdlayer.
	 */
	private static short mapType(String mptype, String mdlayer)
	{
		// use mptype and mdlayer field to generate the type.
		short type = -1;
		if (mptype.equals("0x05"))
		{
			type = FeatureList.TYPE_LIFT;
		}
		else if (mptype.equals("0x0A"))
		{
			if (mdlayer.equals("ltr_green"))
			{
				type = FeatureList.TYPE_GREEN;
			}
			else if (mdlayer.equals("ltr_blue"))
			{
				type = FeatureList.TYPE_BLUE;
			}
			else if (mdlayer.equals("ltr_black"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("ltr_red"))
			{
				type = FeatureList.TYPE_RED;
			}
			else if (mdlayer.equals("lot_green"))
			{
				type = FeatureList.TYPE_GREEN;
			}
			else if (mdlayer.equals("lot_blue"))
			{
				type = FeatureList.TYPE_BLUE;
			}
			else if (mdlayer.equals("lot_black"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_dblblck"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_red"))
			{
				type = FeatureList.TYPE_RED;
			}
			else
			{
				// default to blue.
				type = FeatureList.TYPE_BLUE;
			}
		}
		else if (mptype.equals("0x16"))
		{
			if (mdlayer.equals("lot_green"))
			{
				type = FeatureList.TYPE_GREEN;
			}
			else if (mdlayer.equals("lot_blue"))
			{
				type = FeatureList.TYPE_BLUE;
			}
			else if (mdlayer.equals("lot_black"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_dblblck"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("lot_red"))
			{
				type = FeatureList.TYPE_RED;
			}
			else if (mdlayer.equals("ltr_green"))
			{
				type = FeatureList.TYPE_GREEN;
			}
			else if (mdlayer.equals("ltr_blue"))
			{
				type = FeatureList.TYPE_BLUE;
			}
			else if (mdlayer.equals("ltr_black"))
			{
				type = FeatureList.TYPE_BLACK;
			}
			else if (mdlayer.equals("ltr_red"))
			{
				type = FeatureList.TYPE_RED;
			}
			else
			{
				// default to blue
				type = FeatureList.TYPE_BLUE;
			}
		}
		else if (mptype.equals("0x0B"))
		{
			type = FeatureList.TYPE_BLUE;
		}
		else if (mptype.equals("0x10"))
		{
			type = FeatureList.TYPE_RED;
		}
		else if (mptype.equals("0x0C"))
		{
			type = FeatureList.TYPE_BLACK;
		}

		return type;
	}

	/**
	 * Returns null when decryption, XML parsing, a number parse or any validity check fails, so
	 * one bad FEATURE loses the whole list.
	 */
	private FeatureList parseXmlFile(String path)
	{
		FeatureList list = null;
		InputStream inputStream = null;
		
		try
		{
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			
			File file = new File(path);
			inputStream = new FileInputStream(file);
			long length = file.length();
			
			byte [] decryptedBytes = null;
			
			// The size passed is the file length plus 100, cast to int; for example, a 4,000-byte
			// file passes 4,100.
			decryptedBytes = DesCrypto.decryptDesStream(DesCrypto.DEFAULT_KEY, inputStream, (int)(length + 100L));

			Document doc = db.parse(new ByteArrayInputStream(decryptedBytes));

			list = new FeatureList();
			Element element = doc.getDocumentElement();
			element.normalize();

			// Get all features.
			NodeList lNodeList = element.getElementsByTagName("FEATURE"); 
			int count = lNodeList.getLength();

			for (int i=0;i < count; ++i)
			{
				Node node = lNodeList.item(i);

				if (node.getNodeType() != Node.ELEMENT_NODE)
				{
					throw new IOException("Invalid xml format type");
				}

				Element feature = (Element) node;
				
				String name = null;
				int id = -1;
				short segmentcount = 0;
				double length2 = -1.0;
				short type = -1;
				String mptype =null;
				String mdlayer = null;
				
				// Child elements are matched by tag name in any order. Unknown tags are ignored,
				// and a later duplicate tag overwrites an earlier one.
				NodeList children = feature.getChildNodes();
				int count2 = children.getLength();
				for (int j =0; j< count2; ++j)
				{
					String value = null;
					Node childNode = children.item(j);
					if (childNode.getNodeType() != Node.ELEMENT_NODE)
					{
						continue;
					}

					Element child = (Element) childNode;
					Node dataNode = child.getFirstChild();
					
					// An empty element yields "", which makes ID, LENGTH or NUMSEGMENTS fail to
					// parse and so fails the whole file.
					value= "";
					
					if (dataNode != null)
					{
						value = dataNode.getNodeValue();
					}
					
					String tag = child.getTagName();
					if (tag.equals("ID"))
					{
						id = Integer.parseInt(value);
					}
					else if (tag.equals("NAME"))
					{
						name = value;
					}
					else if (tag.equals("MP_TYPE"))
					{
						mptype = value;
					}
					else if (tag.equals("MDLAYER"))
					{
						mdlayer = value;
					}
					else if (tag.equals("LENGTH"))
					{
						length2 = Double.parseDouble(value);
					}
					else if (tag.equals("NUMSEGMENTS"))
					{
						// Parsed as an int and narrowed to short, so out-of-range values wrap
						// instead of failing; for example, 40000 becomes -25536.
						segmentcount = (short) Integer.parseInt(value);
					}
				}

				type = mapType(mptype, mdlayer);
				if (type == -1)
				{
					throw new IOException("Invalid mptype or mdlayer ");
				}
				
				// A missing ID or LENGTH leaves its -1 starting value, which these checks reject.
				// A missing NUMSEGMENTS keeps 0, and a missing NAME becomes "".
				if (length2 < 0)
				{
					throw new IOException("Invalid length ");
				}
				
				if (id < 0)
				{
					throw new IOException("Invalid id ");
				}

				if (name == null)
				{
					name = "";
				}
				
				list.addFeature(id, name, type, length2, segmentcount);
			}
			
			//add the UNKNOWN route
			list.addFeature(-2, "UNKNOWN", FeatureList.TYPE_UNKNOWN, 0.0, (short) 0);
		}
		catch (Exception e)
		{
			list = null;
		}
		finally
		{
			// Runs after both success and failure. A close error is ignored and does not change
			// the returned list.
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
			}
			catch (IOException e)
			{
			}
		}

		return list;
	}

	/**
	 * Uses the same validity rules and null-on-failure result as parseXmlFile, but reads records
	 * as fixed groups of lines.
	 */
	private FeatureList parseTextFile(String path)
	{
		InputStream inputStream = null;
		FeatureList list = null;

		try
		{
			String id, name, mptype, mdlayer, length, segmentcount;
			File file = new File(path);
			long length2 = file.length();
			inputStream = new FileInputStream(file);
			byte [] buffer = DesCrypto.decryptDesStream(DesCrypto.DEFAULT_KEY, inputStream, (int)(length2 + 100L));

			ByteArrayInputStream decrypted = new ByteArrayInputStream(buffer);
			InputStreamReader reader = new InputStreamReader(decrypted);
			LineNumberReader lnreader = new LineNumberReader(reader);
			// The first line is skipped as a header before any record is read.
			lnreader.readLine();

			list = new FeatureList();
			// the end of the records is signalled by an EOFException
			while(true)
			{		
				// Each record is seven lines: id, name, mptype, mdlayer, length, segment count and
				// one unused line. A null id line is the clean end, signalled by EOFException so
				// the catch below can finish the list.
				if ((id = lnreader.readLine()) == null)
				{
					throw new EOFException("EOF file reached.");
				}
				name = lnreader.readLine();
				mptype = lnreader.readLine();
				mdlayer = lnreader.readLine();
				length = lnreader.readLine();
				// If the file ends before a record's segment count line, readLine returns null and
				// new String throws. The whole list then becomes null instead of keeping the
				// records already read.
				segmentcount = new String(lnreader.readLine());
				lnreader.readLine();

				double length_ = Double.parseDouble(length);
				short segmentcount_ = Short.parseShort(segmentcount);
				int id_ = Integer.parseInt(id);
				short type = mapType(mptype, mdlayer);
				if (type == -1)
				{
					throw new IOException("Invalid mptype or mdlayer ");
				}

				if (length_ < 0)
				{
					throw new IOException("Invalid length ");
				}
				
				if (id_ < 0)
				{
					throw new IOException("Invalid id ");
				}
				
				if (name == null)
				{
					name = "";
				}

				list.addFeature(id_, name, type, length_, segmentcount_);
			}
		}
		catch(EOFException e)
		{
			//add the UNKNOWN route
			list.addFeature(-2, "UNKNOWN", FeatureList.TYPE_UNKNOWN, 0.0, (short) 0);
		}
		catch (Exception e)
		{
			list = null;
		}

		finally
		{
			try
			{
				if (inputStream != null)
				{
					inputStream.close();
					inputStream = null;
				}
			}
			catch (IOException e)
			{
			}
		}
		
		return list;
	}
	
	/**
	 * Returns the cached list for the same key without rereading the file. On a new key the old
	 * list is cleared first, which also empties it for any caller still holding it. A null result
	 * is not cached, so the next call with the same key tries the file again.
	 */
	public FeatureList load(String mapKey)
	{
		boolean isDirty = false;

		if ((cachedMapKey == null) || (!cachedMapKey.equals(mapKey)) || (cachedList == null))
		{
			cachedMapKey = mapKey;
		    isDirty = true;
		}
		
		if (isDirty)
		{
			if (cachedList != null)
			{
				cachedList.clear();
				cachedList = null;
			}
			
			String listFile = SessionStore.getInstance().getFeatureListFile(mapKey);
			// Files whose name ends in ".txt" use the line format; every other name is parsed as
			// XML.
			if (listFile.endsWith(".txt"))
			{
				cachedList = parseTextFile(listFile);
			}
			else
			{
				cachedList = parseXmlFile(listFile);
			}

		}
		
		return cachedList;
	}
}
