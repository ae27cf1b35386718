/*
 * Blocking HTTP client for one request at a time: fetchString reads a response body into memory as
 * a string, and downloadToFile streams it to a file. Both raise an IOException for any status
 * other than 200, and an IllegalArgumentException for a non-HTTP URL. cancel sets a volatile flag
 * that is checked between 256-byte reads, so a running transfer stops at its next chunk. Later
 * calls on the same instance return early or empty. The connection and streams live in fields that
 * both methods reuse.
 */
package milator.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher
{

    /**
     * The HttpUrlConnection instance of the current request.
     */
    HttpURLConnection connection = null;

    InputStream input = null;
    FileOutputStream output = null;
    boolean cacheEnabled = true;
    private volatile boolean cancelled;
    
    /**
     * Closes each open resource and ignores errors. input and connection are set to null only when
     * their close succeeds.
     */
    private void closeStreams()
    {
        if(input != null)
        {
            try
            {
                input.close();
                input = null;
            }
            catch(Exception ex)
            {
                // nothing to do
            }
        }

        if(connection != null)
        {
            try
            {
                connection.disconnect();
                connection = null;
            }
            catch(Exception ex)
            {
                // nothing to do
            }
        }
            
        if(output != null)
        {
            try
            {
                output.close();
            }
            catch(IOException e)
            {
            }
        }
    }

    /**
     * Downloads a text file from the URL passed in.
     */
    public String fetchString(String url) throws IOException
    {
        String fileData;

        ByteArrayOutputStream fileDataBuffer = new ByteArrayOutputStream();
        
        try
        {
            URL server = new URL(url);
            connection = (HttpURLConnection) server.openConnection();
            // Caching is always off for string fetches; setCacheEnabled only affects
            // downloadToFile.
            connection.setUseCaches(false);
            
            int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP response code: " + responseCode);
            }
            
            input = connection.getInputStream();
            int totalBytesRead = 0;
            int bytesRead = -1;
            byte[] buffer = new byte[256];

            while ((bytesRead = input.read(buffer)) != -1)
            {
                // Checked after each read, so a cancel costs at most one more blocking read, and
                // the partial body is discarded.
                if(cancelled)
                    return "";
                    
                fileDataBuffer.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
            }

            // Decodes the bytes with the platform default charset.
            fileData = fileDataBuffer.toString();
        }
        catch(ClassCastException e)
        {
            // openConnection returns a non-HTTP connection for other URL schemes, so the cast
            // fails and lands here.
            throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (Exception exception)
                {
                }
            }
            
            if (connection!= null)
            {
                try
                {
                    connection.disconnect();
                }
                catch (Exception exception)
                {
                }
            }
        }

        return fileData;
    }

    public void cancel()
    {
        cancelled = true;
    }

    public void downloadToFile(String url, String saveAs) throws IOException {
        try
        {
            // A cancelled fetcher returns before connecting, so no output file is created.
            if(cancelled == true)
                return;
            
            URL server = new URL(url);
            connection = (HttpURLConnection)server.openConnection();
            
            connection.setUseCaches(cacheEnabled);
                
            int responseCode = connection.getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("HTTP response code: " + responseCode);
            }
            
            File outputFile = new File(saveAs);
            output = new FileOutputStream(outputFile);
            output.getChannel().truncate(0);
            
            input = connection.getInputStream();
            int totalBytesRead = 0;
            int bytesRead = -1;
            byte[] buffer = new byte[256];

            while ((bytesRead = input.read(buffer)) != -1)
            {
                if(cancelled)
                {
                    // Returns normally, and the bytes written so far stay in the file.
                    return;
                }
                
                output.write(buffer, 0, bytesRead);
                totalBytesRead += bytesRead;
            }
        }
        catch(ClassCastException e)
        {
            throw new IllegalArgumentException("Not an HTTP URL");
        }
        finally
        {
            // Runs on success, error or cancel, and also closes the output file.
            closeStreams();
        }
    }

    public void setCacheEnabled(boolean enabled)
    {
        cacheEnabled =  enabled;
    }
}
