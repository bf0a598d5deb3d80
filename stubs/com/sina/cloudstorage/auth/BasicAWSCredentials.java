// Replacement for the SCS storage client: a key pair given as two strings. A local folder asks
// for no keys, so they are only kept.
package com.sina.cloudstorage.auth;

public class BasicAWSCredentials implements AWSCredentials {
	private final String accessKey;
	private final String secretKey;

	public BasicAWSCredentials(String accessKey, String secretKey) {
		this.accessKey = accessKey;
		this.secretKey = secretKey;
	}
}
