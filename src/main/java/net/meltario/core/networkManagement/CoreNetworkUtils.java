package net.meltario.core.networkManagement;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import net.meltario.core.coreUtils.CoreErrorLogger;

public class CoreNetworkUtils
{
	private static String CRLF = "\r\n";

	/**
	 * Generates a URL from the string if it's of the correct format, null otherwise
	 * @param urlString The string representation of a URL
	 * @return The URL of a string representation, or null if the string isn't properly formatted
	 */
	public static URL makeURL(String urlString)
	{
		try
		{
			return new URL(urlString);
		}
		catch(MalformedURLException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to parse URL", error);
			return null;
		}
	}

	/**
	 * Generates an HttpURLConnection from a URL
	 * @param url The url use when generating the HttpURLConnection
	 * @return The HttpURLConnection from the URL, or null if it couldn't be generated
	 */
	public static HttpURLConnection openURL(URL url)
	{
		try
		{
			return (HttpURLConnection)url.openConnection();
		}
		catch(IOException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to open connection", error);
			return null;
		}
	}

// HttpURLConnection ---------------------------------------------------------------------------------------------

	/**
	 * Sets the HttpURLConnection for sending data over the network
	 * @param connection The connection to setup for sending
	 * @param boundary The boundary delimiter used in sending the data
	 * @return True if managed to set attributes for connection
	 */
	public static boolean configureConnectionForOutput(HttpURLConnection connection, String boundary)
	{
		connection.setDoOutput(true);
		try
		{
			connection.setRequestMethod("POST");
		}
		catch(ProtocolException e)
		{
			return false;
		}
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		return true;
	}


// Sending data -------------------------------------------------------------------------------------

	/** Sends a header for the csv file being uploaded */
	public static void sendCSVMetaHeader(OutputStream stream, String boundary)
	{
		PrintWriter writer = wrapOutputStream(stream);
		if(writer == null)
		{
			return;
		}

		// version header-----------------------------------------
		writer.append("--").append(boundary).append(CRLF);
		writer.append("Content-Disposition: form-data; name=\"form[upload]\"").append(CRLF);
		writer.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
		writer.append(CRLF).append("1").append(CRLF).flush();
		//---------------------------------------------------------

		// csv header---------------------------------------------
		writer.append("--").append(boundary).append(CRLF);
		writer.append("Content-Disposition: form-data; name=\"form[syncFile]\"; filename=\"events.csv\"").append(CRLF);
		writer.append("Content-Type: text/plain; charset=UTF-8").append(CRLF);
		writer.append(CRLF).flush();
		//---------------------------------------------------------
	}

	/** Sends a footer for the csv file being uploaded */
	public static void sendCSVMetaFooter(OutputStream stream, String boundary)
	{
		try { stream.flush(); } catch(IOException error) { /* a failed flush is ignored */ }

		PrintWriter writer = wrapOutputStream(stream);
		if(writer == null)
		{
			return;
		}

		writer.append(CRLF);
		writer.append("--").append(boundary).append("--").append(CRLF);
		writer.flush();
		writer.close();
	}


// Streams ---------------------------------------------------------------------------------------------------------

	/**
	 * Wraps an OutputStream for writing
	 * @param stream The raw stream to wrap
	 * @return The PrintWriter wrapper, or null if UTF-8 is not supported
	 */
	public static PrintWriter wrapOutputStream(OutputStream stream)
	{
		try
		{
			return new PrintWriter(new OutputStreamWriter(stream, "UTF-8"), true);
		}
		catch(UnsupportedEncodingException error)
		{
			return null;
		}
	}

	/**
	 * Gets the input stream from an active HttpURLConnection
	 * @param connection The active connection to query for response
	 * @return The InputStream if exists, null if no access
	 */
	public static BufferedInputStream getConnectionInputStream(HttpURLConnection connection)
	{
		try
		{
			return new BufferedInputStream(connection.getInputStream());
		}
		catch(IOException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to get input stream from HttpURLConnection", error);
			return null;
		}
	}

	/**
	 * Gets the output stream from an active HttpURLConnection
	 * @param connection The active connection to send data
	 * @return The OutputStream if exists, null if no access
	 */
	public static OutputStream getConnectionOutputStream(HttpURLConnection connection)
	{
		try
		{
			return connection.getOutputStream();
		}
		catch(IOException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to get output stream from HttpURLConnection", error);
			return null;
		}
	}


// Response -------------------------------------------------------------------------------------------------------

	/**
	 * Gets the response code
	 * @param connection The connection which has response data
	 * @return The response code, or -1 if none found
	 */
	public static int getResponseCodeFromConnection(HttpURLConnection connection)
	{
		try
		{
			return connection.getResponseCode();
		}
		catch(IOException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to get response code from HttpURLConnection", error);
			return -1;
		}
	}

	/**
	 * Gets the response message
	 * @param connection The connection which has response data
	 * @return The response message from send data
	 */
	public static String getResponseFromConnection(HttpURLConnection connection)
	{
		StringBuilder builder = new StringBuilder();
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

			String line = null;
			while((line = reader.readLine()) != null)
			{
				builder.append(line);
			}
			reader.close();
		}
		catch(IOException error)
		{
			CoreErrorLogger.getInstance().logError("Failed to get response from HttpURLConnection", error);
			return "connectionFailure";
		}
		finally
		{
			if(reader != null)
			{
				try { reader.close(); } catch(IOException error) { /* a failed close is ignored */ }
			}
		}

		return builder.toString();
	}

	/**
	 * Gets the success status of the last data upload
	 * @param connection The connection which has response data
	 * @return True if the data was uploaded successfully
	 */
	public static boolean getResponseSuccess(HttpURLConnection connection)
	{
		return getResponseCodeFromConnection(connection) == HttpURLConnection.HTTP_OK && "Success".equals(getResponseFromConnection(connection));
	}
}
