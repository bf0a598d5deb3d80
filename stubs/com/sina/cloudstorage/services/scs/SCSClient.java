// Replacement for the SCS storage client. Instead of a cloud server it serves each object from a
// folder on this machine: <root>/<bucket>/<key>, where <root> is the system property "scs.root"
// or else the environment variable SCS_ROOT. A missing setting or object throws, as a missing
// object does on the real service.
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.auth.AWSCredentials;
import com.sina.cloudstorage.services.scs.model.S3Object;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class SCSClient implements SCS {
	/** A local folder asks for no keys. */
	public SCSClient(AWSCredentials credentials) {
	}

	public S3Object getObject(String bucketName, String key) {
		// The property wins over SCS_ROOT when both are set.
		String root = System.getProperty("scs.root", System.getenv("SCS_ROOT"));
		if (root == null)
			throw new IllegalStateException("No storage folder set (scs.root or SCS_ROOT)");
		File file = new File(new File(root, bucketName), key);
		try {
			return new S3Object(new FileInputStream(file));
		} catch (FileNotFoundException e) {
			throw new IllegalArgumentException("NoSuchKey: " + bucketName + "/" + key, e);
		}
	}
}
