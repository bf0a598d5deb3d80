// Replacement for the SCS storage client: a key pair given as two strings. A local folder asks
// for no keys, so they are not kept.
package com.sina.cloudstorage.auth;

public class BasicAWSCredentials implements AWSCredentials {
	public BasicAWSCredentials(String accessKey, String secretKey) {
	}
}
