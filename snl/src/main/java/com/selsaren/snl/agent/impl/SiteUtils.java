package com.selsaren.snl.agent.impl;

import com.quartetfs.biz.pivot.IActivePivotManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Utils Class to manage the site which is a 
 * concatenation of the manager name and of the active pivot name 
 * separated by a slash
 *
 */
public class SiteUtils {

	/** The default separator used in a site between the manager name, and the active pivot name  */
	public static final String SLASH = "/";

	private SiteUtils() {
	}

	/**
	 * Returns all the "sites". site = manager/active pivot.
	 * these names are unique 
	 * @param activePivotManager the active pivot manager
	 * @return the list of site available
	 */
	public static List<String> getSites(IActivePivotManager activePivotManager) {
		// Order follows the key set of the pivot map.
		List<String> sites = new ArrayList<String>();
		
		// get the managers
		String managerName = activePivotManager.getDescription().getName();
		// get the active pivots
		Set<String> activePivotIds = activePivotManager.getActivePivots().keySet();
		for(String activePivot : activePivotIds) {
			sites.add(buildSite(managerName, activePivot));
		}
		
		return sites;
	}
	
	/**
	 * Build the "site" from the agentName and the activePivot Id.
	 * 
	 * @param agentName the agent name
	 * @param activePivot the active pivot id
	 * @return the site
	 */
	public static String buildSite(String agentName, String activePivot) {
		StringBuilder sb = new StringBuilder();
		// A slash inside either name makes the resulting site unparseable by getCube.
		sb.append(agentName);
		sb.append(SLASH);
		sb.append(activePivot);
		
		return sb.toString();
	}

	/**
	 * Get the cube name from a site.
	 * The site is of the following form managerName/cubeName
	 * @param site the site
	 * @return the cube name
	 * @throws IllegalArgumentException thrown if the site is malformed
	 */
	public static String getCube(String site) {
		// A site must contain exactly one slash. "mgr/cube" gives "cube", while "a/b/c" or "mgr/"
		// (trailing empty parts are dropped) are rejected.
		String[] repo = site.split(SLASH);
		if(repo.length == 2) {
			return repo[1];
		}
		else {
			throw new IllegalArgumentException("Invalid site: " + site);
		}
	}

}
