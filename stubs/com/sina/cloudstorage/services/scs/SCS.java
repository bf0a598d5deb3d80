// Replacement for the SCS storage client: the storage service interface.
package com.sina.cloudstorage.services.scs;

import com.sina.cloudstorage.services.scs.model.S3Object;

public interface SCS {
	S3Object getObject(String bucketName, String key);
}
