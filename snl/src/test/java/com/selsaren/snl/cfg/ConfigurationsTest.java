/*
 * Starts a context with no settings and checks that the Sentinel MDX query is registered as a
 * stream plugin and that the actions handle only the KPI type. It also checks that the licence
 * refuses the daemon's start once, which leaves the daemon not started.
 */
package com.selsaren.snl.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quartetfs.fwk.Registry;
import com.quartetfs.tech.streaming.IStream;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.mdx.impl.SentinelMdxQuery;
import com.selsaren.snl.agent.service.impl.SentinelDaemon;
import com.selsaren.snl.agent.service.impl.SentinelDaemonActions;

import java.util.Collections;

import org.junit.Test;

public class ConfigurationsTest {

	@Test
	public void configurationsStartAndTheLicenceRefusesTheDaemon() throws Exception {
		try (ExtensionContext.LicenceRefusals refusals = new ExtensionContext.LicenceRefusals();
				ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			assertTrue(Registry.getExtendedPlugin(IStream.class).keys().contains(SentinelMdxQuery.PLUGIN_KEY));
			assertEquals(Collections.singletonList("KPI"), extension.bean(SentinelDaemonActions.class).getTypes());
			assertEquals(1, refusals.count());
			assertFalse(extension.bean(SentinelDaemon.class).isStarted());
		}
	}
}
