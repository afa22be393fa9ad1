package de.sysaria.wiai.lspi.chord.data;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Address of a node, of the form <code>protocol://host:port/</code>. The host is any name or
 * dotted address.
 */
public final class URL implements Serializable {

	private static final long serialVersionUID = 8223277048826783692L;

	/**
	 * The protocols that nodes speak. Element 0 is the socket transport, which nodes in different
	 * processes and on different machines use.
	 */
	public static final List<String> KNOWN_PROTOCOLS = Collections.unmodifiableList(Arrays
			.asList("socket"));

	/**
	 * A trailing slash is required and no path is allowed. The host cannot contain a colon, slash
	 * or whitespace. The port has at most 5 digits, so parseInt cannot overflow.
	 */
	private static final Pattern FORM = Pattern.compile("([a-z]+)://([^:/\\s]+):(\\d{1,5})/");

	private final String url;

	private final String host;

	private final int port;

	/**
	 * @param url
	 *            text of the form <code>protocol://host:port/</code>
	 * @throws MalformedURLException
	 *             if the protocol is unknown or the text has another form
	 */
	public URL(String url) throws MalformedURLException {
		Matcher m = FORM.matcher(url);
		// A port like 99999 passes the pattern and is rejected here.
		if (!m.matches() || !KNOWN_PROTOCOLS.contains(m.group(1))
				|| Integer.parseInt(m.group(3)) > 65535)
			throw new MalformedURLException("not a node URL: " + url);
		this.url = url;
		this.host = m.group(2);
		this.port = Integer.parseInt(m.group(3));
	}

	/**
	 * @return the host name or address
	 */
	public String getHost() {
		return this.host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return this.port;
	}

	/**
	 * @return the text this URL was made from
	 */
	@Override
	public String toString() {
		return this.url;
	}

	/**
	 * @see Object#equals(Object)
	 */
	@Override
	public boolean equals(Object object) {
		return object instanceof URL && ((URL) object).url.equals(this.url);
	}

	/**
	 * @see Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return this.url.hashCode();
	}
}
