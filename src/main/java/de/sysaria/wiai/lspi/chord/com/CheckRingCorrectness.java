/*
 * Checks the consistency of a set of ring nodes and reports results only through the log. The
 * constructor runs every step at once: it logs each node URL, records the largest floor count any
 * node has, groups nodes by floor and logs the floor keys, then verifies per floor that successor
 * and predecessor links agree in both directions. Nothing is returned or thrown for a mismatch; it
 * shows only as a log line.
 */
package de.sysaria.wiai.lspi.chord.com;

import de.sysaria.wiai.lspi.chord.data.URL;
import de.sysaria.wiai.lspi.chord.service.impl.ChordImpl;
import de.sysaria.wiai.lspi.chord.service.impl.References;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Class to check the correctness of the DHT.
 * 
 * 
 */
public class CheckRingCorrectness {
	private static final Logger logger = Logger.getLogger(CheckRingCorrectness.class);
	private List<ChordImpl> nodes;
	/**
	 * Stays -1 until checkNumberOfFloors runs, and also after it when the node list is empty.
	 */
	private int totalNumberOfFloors = -1;

	public CheckRingCorrectness(List<ChordImpl> nodes) {

		logger.info("CheckRingCorrectness initialized");
		this.nodes = nodes;
		logger.info("Total number of nodes : " + nodes.size());
		printNodes(nodes);
		checkNumberOfFloors(nodes);
		// Floor defines no equals or hashCode, so the map groups nodes by Floor instance, not by
		// floor name.
		HashMap<Floor, List<ChordImpl>> floorList = initListOfListOfFloors(nodes);
		printFloors(floorList);
		checkSuccessor(nodes);

	}

	private void checkNumberOfFloors(List<ChordImpl> nodes) {
		// Maximum of getAllFloors().size() over the nodes; sizes 2, 3 and 1 give 3.
		int result = -1;
		for (ChordImpl node : nodes) {
			if (node.getAllFloors().size() > result)
				result = node.getAllFloors().size();

		}

		this.totalNumberOfFloors = result;
		logger.info("Total number of floors : " + totalNumberOfFloors);
	}

	// check if everyone backwards finds me
	private void checkSuccessor(List<ChordImpl> nodes) {
		for (ChordImpl node : nodes) {
			logger.info("******************************************************************");
			logger.info(" -- checking " + node.getURL());
			URL myURL = node.getURL();
			ArrayList<MyFloor> myFloors = node.getAllFloors();
			for (MyFloor floor : myFloors) {
				References referencesForCurrentFloor = node.getReferencesForFloor(floor
						.getLocalFloor());

				logger.info(" -- checking Floor " + floor.getLocalFloor());
				URL mySuccessorURL = referencesForCurrentFloor.getSuccessorURL();
				logger.info("my successor at this floor is : " + mySuccessorURL);

				URL myPredecessorURL = referencesForCurrentFloor.getPredecessorURL();
				logger.info("my predecessor at this floor is : " + myPredecessorURL);
				
				// Linear scan for the nodes behind the two URLs; if neither URL belongs to a
				// listed node, this floor logs no verdict. The two checks are separate ifs, so in
				// a two-node ring the other node is tested both as successor and as predecessor.
				for (ChordImpl n : nodes) {
					//if it is my successor
					if (n.getURL().equals(mySuccessorURL)) {
						References referencesOfMySuccessor = n.getReferencesForFloor(
								floor.getLocalFloor());
						// am i its predecessor on this floor ?
						if (myURL.equals(referencesOfMySuccessor.getPredecessorURL())) {
							logger.info("OK - I am my Successor's predecessor");
						} else {
							logger.info("there is something wrong with my successor's predecessor !!!!");
						}
					} 
					//if it is my predecessor
					
					if (n.getURL().equals(myPredecessorURL)) {
						References referencesOfMyPredecessor = n.getReferencesForFloor(
								floor.getLocalFloor());
						// am i its successor on this floor ?
						if (myURL.equals(referencesOfMyPredecessor.getSuccessorURL())) {
							logger.info("OK - I am my Predecessor's successor");
						} else {
							logger.info("there is something wrong with my predecessor's successor !!!! ");
						}
					}
				}
			}	
		}
		logger.info("******************************************************************");
	}

	private HashMap<Floor, List<ChordImpl>> initListOfListOfFloors(List<ChordImpl> nodes) {
		HashMap<Floor, List<ChordImpl>> map = new HashMap<Floor, List<ChordImpl>>();
		for (ChordImpl node : nodes) {
			for (MyFloor floor : node.getAllFloors()) {
				if (!map.containsKey(floor.getLocalFloor()))
					map.put(floor.getLocalFloor(), new ArrayList<ChordImpl>());
				map.get(floor.getLocalFloor()).add(node);
			}

		}
		return map;
	}

	private void printFloors(HashMap<Floor, List<ChordImpl>> floorList) {
		Iterator<Floor> it = floorList.keySet().iterator();
		while (it.hasNext()) {
			Floor currentFloor = it.next();
			logger.info(" " + currentFloor);

		}
	}

	private void printNodes(List<ChordImpl> nodes) {
		for (ChordImpl node : nodes) {
			logger.info("node :  " + node.getURL());
		}
	}

}
