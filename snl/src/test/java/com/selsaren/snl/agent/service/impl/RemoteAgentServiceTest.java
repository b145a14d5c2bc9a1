/*
 * Checks RemoteAgentService. checkIn returns an id under which the agent is listed with its name
 * and connection details. checkOut removes the agent and returns its description, and a second
 * checkOut of the same id throws ServiceException. subscribe throws NotImplementedException, and
 * getByName finds nothing.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.selsaren.fwk.services.NotImplementedException;
import com.selsaren.fwk.services.ServiceException;
import com.selsaren.snl.ExtensionContext;
import com.selsaren.snl.agent.IRegisteredAgentDescription;
import com.selsaren.snl.dtos.AgentConnectionDetailsDto;
import com.selsaren.snl.dtos.AgentDescriptionDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class RemoteAgentServiceTest {

	@Test
	public void checksAnAgentInAndOut() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final RemoteAgentService agents = extension.bean(RemoteAgentService.class);
			// Agent "server" of type KPI, with a pivot URL, a live URL and the single site
			// "manager/cube".
			final int id = agents.checkIn(new AgentDescriptionDto("server", "KPI",
					new AgentConnectionDetailsDto("http://pivot", "http://live"), Collections.singletonList("manager/cube")));

			final List<IRegisteredAgentDescription> available = new ArrayList<>(agents.getAvailableAgents());
			assertEquals(1, available.size());
			assertEquals(id, available.get(0).getId());
			assertEquals("server", available.get(0).getAgentName());
			assertEquals("http://live", available.get(0).getConnectionDetails().getLiveUrl());

			// The description returned by checkOut is that of the removed agent, under the same
			// id.
			assertEquals(id, agents.checkOut(id).getId());
			assertTrue(agents.getAvailableAgents().isEmpty());
			assertThrows(ServiceException.class, () -> agents.checkOut(id));
		}
	}

	@Test
	public void neitherSubscribesNorFindsByName() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final RemoteAgentService agents = extension.bean(RemoteAgentService.class);
			assertThrows(NotImplementedException.class, () -> agents.subscribe(null));
			// "manager" names neither an agent nor anything else that was checked in, and null
			// comes back rather than an exception.
			assertNull(agents.getByName("manager"));
		}
	}
}
