package de.sysaria.wiai.lspi.chord.com.socket;

import de.sysaria.wiai.lspi.chord.com.Node;
import de.sysaria.wiai.lspi.chord.data.URL;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * End point of a node for the socket transport: listens on the host and port of the node's URL
 * and runs each call that a {@link SocketProxy} sends on the node. Its threads are daemons.
 */
public final class SocketEndpoint implements Runnable {

	private static final Logger logger = Logger.getLogger(SocketEndpoint.class);

	private final Node node;

	private final ServerSocket server;

	/**
	 * Opens the end point and starts to serve.
	 * 
	 * @param node
	 *            the local node that runs the calls
	 * @param url
	 *            the address to listen on
	 * @throws IOException
	 *             if the address cannot be bound
	 */
	public SocketEndpoint(Node node, URL url) throws IOException {
		this.node = node;
		// Backlog of 50 waiting connections. Binds only the address that the URL's host resolves
		// to.
		this.server = new ServerSocket(url.getPort(), 50, InetAddress.getByName(url.getHost()));
		start(this, "end point " + url);
	}

	private static void start(Runnable r, String name) {
		Thread t = new Thread(r, name);
		// Daemon, so an open end point does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Accepts connections until the end point is closed.
	 */
	@Override
	public void run() {
		// close() makes accept() throw. The isClosed checks end the loop and keep that throw from
		// being logged as a failure.
		while (!this.server.isClosed()) {
			try {
				final Socket socket = this.server.accept();
				// One thread per connection, so a slow call does not hold up accepting new ones.
				start(new Runnable() {
					@Override
					public void run() {
						serve(socket);
					}
				}, "call to " + this.node.getNodeURL());
			} catch (IOException e) {
				if (!this.server.isClosed())
					logger.warn("accept failed", e);
			}
		}
	}

	private void serve(Socket socket) {
		try (Socket s = socket) {
			SocketProxy.Input in = new SocketProxy.Input(s.getInputStream());
			// The request is a method name, then an argument array. The answer is a success flag,
			// then the result or the thrown cause. This must stay in step with SocketProxy.invoke.
			String method = (String) in.readObject();
			Object[] args = (Object[]) in.readObject();
			boolean ok = true;
			Object answer;
			try {
				answer = find(method, args.length).invoke(this.node, args);
			} catch (InvocationTargetException e) {
				ok = false;
				answer = e.getCause();
			}
			SocketProxy.Output out = new SocketProxy.Output(s.getOutputStream());
			out.writeObject(ok);
			out.writeObject(answer);
			out.flush();
		} catch (Exception e) {
			logger.warn("call failed", e);
		}
	}

	/**
	 * Only the abstract methods of Node, the calls between nodes, may be called.
	 */
	private static Method find(String name, int args) throws NoSuchMethodException {
		// Matched on name and argument count only, never on parameter types.
		for (Method m : Node.class.getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args
					&& Modifier.isAbstract(m.getModifiers()))
				return m;
		throw new NoSuchMethodException(name);
	}

	/**
	 * Stops listening.
	 */
	public void close() {
		try {
			this.server.close();
		} catch (IOException e) {
			logger.warn("close failed", e);
		}
	}
}
