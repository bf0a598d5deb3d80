// Replacement for the SCS storage client: the account's key pair.
package com.sina.cloudstorage.auth;

public interface AWSCredentials {
}
