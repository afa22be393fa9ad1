package tests;

import de.sysaria.wiai.lspi.chord.com.CommunicationException;
import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.PropertiesLoader;
import de.sysaria.wiai.lspi.chord.service.impl.ChordImpl;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.Set;

public class TestDeploy {

	// Prevents instantiation
	private TestDeploy() {

	}

	public static void main(String[] args) throws MalformedURLException,
			CommunicationException {

		// load properties
		PropertiesLoader.loadPropertyFile();

		// test settings
		final int MIN = 50;
		final int NUMBER_OF_OVERLAYS = 3;
		final int NUMBER_OF_NODES_PER_OVERLAY = 5;
		final int NUMBER_OF_INSTANCES = 3;
		final int NUMBER_OF_NODES_PER_INSTANCE = 5;

		// instance addresses, unless the settings name others
		final String[] OVERLAY_IP = System.getProperty("catalog.test.addresses",
				"10.20.30.14,10.20.30.15,10.20.30.16").split(",");
		final String[] KNOWN_IP = OVERLAY_IP.clone();

		// local Chord instances
		ChordImpl[] node = new ChordImpl[NUMBER_OF_NODES_PER_INSTANCE];
		URL[] nodeURL = new URL[NUMBER_OF_NODES_PER_INSTANCE];

		int KNOWN_INDEX = 0;
		int OVERLAY_INDEX = 0;

		try {

			// get local host IP address, unless the settings name this instance's
			final String setIP = System.getProperty("catalog.address");
			final String localIP = setIP != null ? setIP : InetAddress.getLocalHost()
					.getHostAddress();

			// indexes
			int r, i, j, k;
			long startTestTime = 0, startSearchTime = 0, stopTime = 0;

			// find the location of this instance in the tables
			for (i = 0; i < NUMBER_OF_INSTANCES; i++)
				if (localIP.equals(KNOWN_IP[i])) {

					KNOWN_INDEX = i;
					// With three instances and three overlays every instance gets its own overlay
					// index, so each one creates a ring. An IP that is not in KNOWN_IP leaves both
					// indexes at 0, and that instance then creates the ring for overlay 0.
					OVERLAY_INDEX = i % NUMBER_OF_OVERLAYS;
					break;

				}

			// open output file
			final String outFile = "synapse_catalog_test/test_results/"
					+ NUMBER_OF_NODES_PER_OVERLAY * NUMBER_OF_OVERLAYS + "_"
					+ NUMBER_OF_OVERLAYS + "_" + KNOWN_IP[KNOWN_INDEX] + ".xml";
			// The file name is 15_3_<ip>.xml: the total node count (5 × 3), then the overlay
			// count.
			final PrintWriter output = new PrintWriter(new FileWriter(outFile));

			// create the first node or join the overlay
			if (KNOWN_INDEX == OVERLAY_INDEX) {

				// create node
				node[0] = new ChordImpl();
				nodeURL[0] = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://"
						+ localIP + ":9000/");

				// create the ring
				node[0].create(nodeURL[0]);

			} else {

				// wait for overlay creation
				// The ring creators need time to come up before a joiner contacts port 9000 on
				// another host.
				Thread.sleep(3000);

				// first join
				URL bootstrapURL = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://"
						+ OVERLAY_IP[OVERLAY_INDEX] + ":9000/");
				node[0] = new ChordImpl();
				nodeURL[0] = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://"
						+ localIP + ":9000/");
				node[0].setURL(nodeURL[0]);
				// node[0] keeps port 9000 so that other instances can use it as their bootstrap
				// for this overlay.
				node[0].initialJoin(node[0].join(bootstrapURL), nodeURL[0],
						bootstrapURL);

			}

			// join the remaining local nodes through the first one
			for (i = 1; i < NUMBER_OF_NODES_PER_INSTANCE; i++) {

				node[i] = new ChordImpl();
				nodeURL[i] = new URL(URL.KNOWN_PROTOCOLS.get(0) + "://"
						+ localIP + ":" + (9000 + i) + "/");
				// The other local nodes use ports 9001 to 9004 and enter through node[0]'s local
				// floor, so they join the same overlay as node[0].
				node[i].initialJoin(node[0].getAllFloors().get(0).getLocalFloor(),
						nodeURL[i], node[0].getURL());

			}

			// wait for all nodes to join
			// This gives all instances two minutes to finish joining before any catalog work
			// starts.
			Thread.sleep(120000);

			// catalog and search
			for (r = 0; r < 6; r++) {
				
				// increase number of synapses by 1/5 (20%)
				if (r > 0) {

					// let local nodes join another overlay
					for (i = 0; i < NUMBER_OF_NODES_PER_INSTANCE
							/ NUMBER_OF_NODES_PER_OVERLAY; i++) {

						// overlay index
						int index = (i + KNOWN_INDEX + r
								* NUMBER_OF_NODES_PER_INSTANCE
								/ NUMBER_OF_NODES_PER_OVERLAY)
								% NUMBER_OF_OVERLAYS;

						// choose a different overlay
						if (index == OVERLAY_INDEX)
							index = (index + 1) % NUMBER_OF_OVERLAYS;

						// node that should join
						final int current = (r - 1)
								* NUMBER_OF_NODES_PER_INSTANCE
								/ NUMBER_OF_NODES_PER_OVERLAY + i;

						// get bootstrap url from the selected overlay
						final URL bootstrapURL = new URL(
								URL.KNOWN_PROTOCOLS.get(0) + "://"
								+ OVERLAY_IP[index] + ":9000/");

						// join
						node[current].initialJoin(node[current].join(bootstrapURL),
								nodeURL[current], bootstrapURL);

					}

				}

				// catalog values with each local node
				for (i = 0; i < NUMBER_OF_OVERLAYS; i++) {
					// k runs from r*5 to (r+2)*5+4. Searches draw k below (r+1)*5, so every
					// searched key has been catalogued in this round or an earlier one.
					for (j = 0; j < NUMBER_OF_NODES_PER_INSTANCE; j++) {

						// get current time
						Date today = new Date();

						// timestamp that is the key
						Timestamp ts = new Timestamp(today.getTime());
						final String tsString = ts.toString();

						// value to be catalogued and its labels
						k = (r + i) * NUMBER_OF_NODES_PER_INSTANCE + j;
						// The "key<k>:<ip>" text must match exactly the value built for the
						// search, or lookups find nothing.
						final String fullValue = "<item><node>"
								+ nodeURL[j].toString() + "</node><key>"
								+ tsString + "</key><value>" + "key" + k + ":"
								+ localIP + "</value></item>";
						ArrayList<String> label = new ArrayList<String>();
						ArrayList<String> value = new ArrayList<String>();
						label.add("Key");
						label.add("Value");
						value.add(tsString);
						value.add("key" + k + ":" + localIP);

						// catalog
						node[j].catalogInsert(label, value, fullValue);

						// clear
						label.clear();
						value.clear();

					}
				}

				// start measuring test time and stagger the instances
				startTestTime = System.currentTimeMillis();
				// The stagger counts toward the 50-minute window because startTestTime is taken
				// before the sleep. Instance 2 starts 12 s late and so searches for 12 s less.
				Thread.sleep(KNOWN_INDEX * 6000);
				stopTime = System.currentTimeMillis();

				// search
				while (stopTime - startTestTime < MIN * 60000) {

					// choose values
					final Random generator = new Random();
					// A new Random is built on every pass. n picks a local node, and ip picks the
					// instance whose keys are asked for.
					final int n = generator
							.nextInt(NUMBER_OF_NODES_PER_INSTANCE);
					final int ip = generator.nextInt(NUMBER_OF_INSTANCES);
					k = generator.nextInt((r + 1)
							* NUMBER_OF_NODES_PER_INSTANCE);
					final String value = "key" + k + ":" + KNOWN_IP[ip];

					// search letting synapses help
					startSearchTime = System.currentTimeMillis();
					final Set<Serializable> result = node[n]
							.catalogSearch("Value", value);
					// The loop exits once 50 × 60000 ms have passed since startTestTime. A search
					// that starts just before the limit still runs to completion.
					stopTime = System.currentTimeMillis();
					long t = stopTime - startSearchTime;

					// write the results in the output file
					final String res = "<result><synapsePercent>" + (r * 20)
							+ "</synapsePercent><node>"
							+ node[n].getURL().toString() + "</node><asked>"
							+ value + "</asked><returned>" + result
							+ "</returned><time>" + t + "</time></result>";
					output.println(res);
					output.flush();

					// wait
					// An 18 s gap (6 s × 3 instances), together with the 6 s stagger, spreads the
					// searches of the different instances apart in time.
					Thread.sleep(6000 * NUMBER_OF_INSTANCES);

				}

			}

			// close all
			output.close();

			System.out.println("FINISHED:" + localIP);

		} catch (Exception e) {

			e.printStackTrace();

		}

	}
}
