// Stand-in for the cube server's Spring configuration of its streaming services.
package com.selsaren.server.cfg.impl;

import com.quartetfs.biz.pivot.streaming.IMdxStreamRegister;
import com.quartetfs.biz.pivot.streaming.impl.MdxStreamRegister;
import com.quartetfs.tech.streaming.IStreamPublisher;
import com.quartetfs.tech.streaming.IStreamingService;
import com.quartetfs.tech.streaming.impl.StreamPublisher;
import com.quartetfs.tech.streaming.impl.StreamingService;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ActivePivotServicesConfig {

	@Bean
	public IStreamingService streamingService() {
		return new StreamingService(streamPublisher());
	}

	@Bean
	public IStreamPublisher streamPublisher() {
		return new StreamPublisher();
	}

	@Bean
	public IMdxStreamRegister mdxStreamRegister() {
		return new MdxStreamRegister();
	}
}
