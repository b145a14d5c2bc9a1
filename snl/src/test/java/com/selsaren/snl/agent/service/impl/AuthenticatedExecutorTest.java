/*
 * Checks IAuthenticatedExecutor.execute. The action runs with both the SecurityFacade details and
 * the ContextValuePropagator user context set to the given user. Both are cleared after the action
 * returns or throws, and an unknown user is refused before either is set.
 */
package com.selsaren.snl.agent.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.quartetfs.biz.pivot.security.impl.ContextValuePropagator;
import com.quartetfs.fwk.security.impl.SecurityDetails;
import com.quartetfs.fwk.security.impl.SecurityFacade;
import com.selsaren.snl.ExtensionContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

import standin.host.CubeServerHost;

public class AuthenticatedExecutorTest {

	/**
	 * Reads, and in one test sets, the thread's security details; assertCleared checks that these
	 * and the user context are null.
	 */
	final SecurityFacade facade = new SecurityFacade();

	@Test
	public void runsTheActionAsTheUser() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final List<String> seen = extension.bean(IAuthenticatedExecutor.class).execute(CubeServerHost.MONITOR_CREATOR,
					() -> Arrays.asList(facade.getSecurityDetails().getUserName(), ContextValuePropagator.getUserContext().getUserName()));
			assertEquals(Arrays.asList(CubeServerHost.MONITOR_CREATOR, CubeServerHost.MONITOR_CREATOR), seen);
			assertCleared();
		}
	}

	@Test
	public void clearsTheUserWhenTheActionThrows() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final Runnable failing = () -> {
				throw new IllegalStateException("failed");
			};
			// The action's own exception type passes through execute, and the holders are still
			// cleared afterwards.
			assertThrows(IllegalStateException.class,
					() -> extension.bean(IAuthenticatedExecutor.class).execute(CubeServerHost.MONITOR_CREATOR, failing));
			assertCleared();
		}
	}

	@Test
	public void refusesAnUnknownUserBeforeSettingAnything() throws Exception {
		try (ExtensionContext extension = new ExtensionContext(Collections.emptyMap())) {
			final Runnable action = () -> {
				throw new AssertionError("ran");
			};
			// Details preset to "someone" show that a refused user leaves the existing details
			// untouched. The finally block clears them so that other tests start empty.
			facade.setSecurityDetails(new SecurityDetails("someone"));
			try {
				assertThrows(IllegalArgumentException.class, () -> extension.bean(IAuthenticatedExecutor.class).execute("nobody", action));
				assertEquals("someone", facade.getSecurityDetails().getUserName());
				assertNull(ContextValuePropagator.getUserContext());
			} finally {
				facade.clearSecurityDetails();
			}
		}
	}

	private void assertCleared() {
		assertNull(facade.getSecurityDetails());
		assertNull(ContextValuePropagator.getUserContext());
	}
}
