/*
 * Starts Chord nodes in this JVM on free loopback ports and checks ring links and catalog records
 * across joins, a leave, a crash and a second floor. Each node started through create or
 * joinThrough is kept in started, so leaveAll makes it leave after the test. The crash test runs
 * one more node in a child JVM through main and kills it.
 */
package de.sysaria.wiai.lspi.chord.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.sysaria.wiai.lspi.chord.com.CheckRingCorrectness;
import de.sysaria.wiai.lspi.chord.com.MyFloor;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.ServiceException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Nodes on loopback addresses and free ports, in one or two floors.
 */
public class ChordImplTest {

	private final List<ChordImpl> started = new ArrayList<ChordImpl>();

	@BeforeClass
	public static void fastUpkeep() {
		// Set once before any test runs; the crash test passes the same 100 to its child JVM on
		// the command line.
		System.setProperty("chord.stabilize.interval", "100");
	}

	@After
	public void leaveAll() {
		for (ChordImpl node : this.started)
			node.leave();
	}

	/**
	 * Binding port 0 lets the system pick a free port; the socket closes before the URL is
	 * returned, so a node can bind it.
	 */
	static URL freeURL() throws Exception {
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			return new URL(URL.KNOWN_PROTOCOLS.get(0) + "://127.0.0.1:" + s.getLocalPort() + "/");
		}
	}

	private ChordImpl create() throws Exception {
		ChordImpl node = new ChordImpl();
		node.create(freeURL());
		this.started.add(node);
		return node;
	}

	private ChordImpl joinThrough(ChordImpl bootstrap) throws Exception {
		ChordImpl node = new ChordImpl();
		// The result of join at the bootstrap URL goes to initialJoin together with a fresh local
		// URL and the bootstrap URL.
		node.initialJoin(node.join(bootstrap.getURL()), freeURL(), bootstrap.getURL());
		this.started.add(node);
		return node;
	}

	private static ArrayList<String> list(String... s) {
		return new ArrayList<String>(Arrays.asList(s));
	}

	/**
	 * Waits until CheckRingCorrectness logs two OK lines for each floor of each node and nothing
	 * wrong.
	 */
	static void assertRingCorrect(List<ChordImpl> nodes) throws InterruptedException {
		// The appender collects every message logged by CheckRingCorrectness, so each pass can
		// count its lines.
		final List<String> lines = new ArrayList<String>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			@Override
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}

			@Override
			public void close() {
			}

			@Override
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger(CheckRingCorrectness.class);
		logger.addAppender(appender);
		try {
			// Two OK lines per floor of each node: three nodes with one floor each expect 6.
			int expected = 0;
			for (ChordImpl node : nodes)
				expected += 2 * node.getAllFloors().size();
			// Up to 100 passes 100 ms apart, about ten seconds, before failing with the last
			// pass's lines.
			for (int i = 0; i < 100; i++) {
				lines.clear();
				// The instance is not kept; only the lines it logs while being built are read.
				new CheckRingCorrectness(nodes);
				int ok = 0;
				boolean wrong = false;
				for (String line : lines) {
					ok += line.startsWith("OK") ? 1 : 0;
					wrong |= line.contains("wrong");
				}
				if (ok == expected && !wrong)
					return;
				Thread.sleep(100);
			}
			fail("ring not linked: " + lines);
		} finally {
			// Removing the appender in finally keeps later log lines out of this list, even when
			// the wait fails.
			logger.removeAppender(appender);
		}
	}

	@Test
	public void oneFloorLinksAndFindsRecordsFromEveryNode() throws Exception {
		ChordImpl a = create();
		ArrayList<String> labels = list("title", "creator", "owner", "asset", "format", "place");
		ArrayList<String> values = list("Dune", "Herbert", "Ace", "d.txt", "Text", "Shelf");
		// Inserted while a is alone, so all six keys start out on a.
		a.catalogInsert(labels, values, "<r>Dune</r>");
		ChordImpl b = joinThrough(a);
		ChordImpl c = joinThrough(a);
		assertRingCorrect(Arrays.asList(a, b, c));

		// the joiners took over the entries of the keys that they are responsible for
		Set<Serializable> dune = Collections.<Serializable> singleton("<r>Dune</r>");
		for (int i = 0; i < labels.size(); i++) {
			assertEquals(dune, b.catalogSearch(labels.get(i), values.get(i)));
			assertEquals(dune, c.catalogSearch(labels.get(i), values.get(i)));
		}
		// A value under the wrong label and an unknown title both give an empty set, not null.
		assertTrue(c.catalogSearch("creator", "Dune").isEmpty());
		assertTrue(b.catalogSearch("title", "Emma").isEmpty());
	}

	@Test
	public void linkingNodeCarriesSearchesIntoItsOtherFloor() throws Exception {
		ChordImpl inA = create();
		// Each create starts a ring of its own, so inA and inB are in separate networks.
		ChordImpl inB = create();
		inB.catalogInsert(list("title"), list("Ulysses"), "<r>Ulysses</r>");

		ChordImpl link = joinThrough(inA);
		// Before link joins the second ring, the record in inB's ring is out of reach from inA.
		assertTrue(inA.catalogSearch("title", "Ulysses").isEmpty());

		// The second join passes null as local URL; afterwards inA's search reaches inB's record
		// through link.
		link.initialJoin(link.join(inB.getURL()), null, inB.getURL());
		assertEquals(Collections.<Serializable> singleton("<r>Ulysses</r>"), inA.catalogSearch(
				"title", "Ulysses"));
	}

	@Test
	public void leavingNodeHandsOverItsRecordsAndTheRingRelinks() throws Exception {
		ChordImpl a = create();
		ChordImpl b = joinThrough(a);
		ChordImpl c = joinThrough(b);
		List<ChordImpl> nodes = new ArrayList<ChordImpl>(Arrays.asList(a, b, c));
		assertRingCorrect(nodes);
		a.catalogInsert(list("creator"), list("Joyce"), "<r>Joyce</r>");

		// Finds a node with an entry on any floor; if several hold one, the last one found is
		// taken.
		ChordImpl holder = null;
		for (ChordImpl node : nodes)
			for (MyFloor mf : node.getAllFloors())
				if (!mf.getEntries().getAll().isEmpty())
					holder = node;
		holder.leave();
		nodes.remove(holder);

		assertRingCorrect(nodes);
		for (ChordImpl node : nodes)
			assertEquals(Collections.<Serializable> singleton("<r>Joyce</r>"), node.catalogSearch(
					"creator", "Joyce"));
	}

	/**
	 * Run in a process of its own by the crash test: joins through args[0] at args[1] and waits.
	 */
	public static void main(String[] args) throws Exception {
		// Prints joined so the parent knows the node is up; the sleep keeps the process alive
		// until the parent kills it.
		ChordImpl node = new ChordImpl();
		node.initialJoin(node.join(new URL(args[0])), new URL(args[1]), new URL(args[0]));
		System.out.println("joined");
		Thread.sleep(Long.MAX_VALUE);
	}

	@Test
	public void crashedNodeIsDroppedAndTheRingRelinks() throws Exception {
		ChordImpl a = create();
		ChordImpl b = joinThrough(a);
		URL crashed = freeURL();
		// Child JVM with this test's class path and the same 100 ms interval, running main with
		// a's URL and the crash URL; error output is merged so the reader sees everything.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dchord.stabilize.interval=100",
				ChordImplTest.class.getName(), a.getURL().toString(), crashed.toString())
				.redirectErrorStream(true).start();
		try {
			BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// Reads output up to the line joined; a null line means the child ended first and
			// fails the test.
			for (String line = out.readLine(); !"joined".equals(line); line = out.readLine())
				assertTrue("node process ended", line != null);
			// in a ring of three, each node links to the other two
			for (ChordImpl node : Arrays.asList(a, b)) {
				// Polls a and b on a's first floor, up to ten seconds each, until the child shows
				// as successor or predecessor.
				References refs = node.getReferencesForFloor(a.getAllFloors().get(0)
						.getLocalFloor());
				for (int i = 0; i < 100 && !crashed.equals(refs.getSuccessorURL())
						&& !crashed.equals(refs.getPredecessorURL()); i++)
					Thread.sleep(100);
			}
		} finally {
			// Killing the child ends its node without a leave; waitFor makes sure it is gone
			// before the ring check.
			p.destroyForcibly().waitFor();
		}
		// The two survivors must drop the dead node and link to each other.
		assertRingCorrect(Arrays.asList(a, b));
	}

	@Test(expected = ServiceException.class)
	public void joinWhereNobodyListensFails() throws Exception {
		// freeURL's port has no listener once its socket is closed, so join must throw
		// ServiceException.
		new ChordImpl().join(freeURL());
	}
}
