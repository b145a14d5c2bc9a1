// Stand-in for the framework's JWT service: a compact HS256 token (header.payload.signature) with the user's
// name and roles, signed with the secret given to the constructor. No expiry.
package com.selsaren.jwt.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selsaren.jackson.impl.JacksonSerializer;
import com.selsaren.jwt.service.IJwtService;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class JwtService implements IJwtService {

	protected static final String HEADER = "{\"alg\":\"HS256\",\"typ\":\"JWT\"}";

	protected final SecretKeySpec key;

	public JwtService(String secret) {
		this.key = new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
	}

	@Override
	public String getToken(UserDetails user) {
		final Map<String, Object> claims = new LinkedHashMap<>();
		claims.put("sub", user.getUsername());
		final List<String> roles = user.getAuthorities().stream().map(GrantedAuthority::getAuthority).collect(Collectors.toList());
		claims.put("roles", roles);
		claims.put("iat", System.currentTimeMillis() / 1000);
		try {
			final String content = encode(HEADER.getBytes(StandardCharsets.UTF_8)) + "."
					+ encode(JacksonSerializer.getObjectMapper().writeValueAsBytes(claims));
			final Mac mac = Mac.getInstance(key.getAlgorithm());
			mac.init(key);
			return content + "." + encode(mac.doFinal(content.getBytes(StandardCharsets.US_ASCII)));
		} catch (JsonProcessingException | GeneralSecurityException e) {
			throw new IllegalStateException("Cannot make a token for " + user.getUsername(), e);
		}
	}

	protected static String encode(byte[] bytes) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
