/*
 * Copies one version of a file attachment out of its repository into a file store under a
 * configured root, and encrypts the copy when the attachment is marked encrypted. write reads the
 * version through RepositoryUtil, may wrap the stream with CryptoFileEncryption, and writes it to
 * the path that getPath builds. setRootPath must be called first, because it creates the FileStore
 * that getRootPath and write use.
 */
package com.novell.teaming.repository.archive.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.kablink.teaming.UncheckedIOException;
import org.kablink.teaming.domain.Binder;
import org.kablink.teaming.domain.DefinableEntity;
import org.kablink.teaming.domain.VersionAttachment;
import org.kablink.teaming.module.file.impl.CryptoFileEncryption;
import org.kablink.teaming.repository.RepositoryUtil;
import org.kablink.teaming.repository.archive.ArchiveStore;
import org.kablink.teaming.util.FilePathUtil;
import org.kablink.teaming.util.FileStore;
import org.kablink.teaming.util.SPropsUtil;

public class ArchiveStoreImpl implements ArchiveStore, ArchiveStoreImplMBean {

	/**
	 * Null until setRootPath runs, and each call replaces it with a new store rooted at the given
	 * value.
	 */
	private FileStore fileStore;
	private String name;
	
    public void setRootPath(String value) {
    	fileStore = new FileStore(value);
    }

    @Override
    public String getRootPath() {
    	return fileStore.getRootPath();
    }

    @Override
    public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String write(Binder binder, DefinableEntity entity, VersionAttachment vAtt)              
	throws UncheckedIOException {
		 String path = getPath(binder, entity, vAtt.getRepositoryName(), vAtt.getVersionNumber(), 
				 										vAtt.getFileItem().getName());
		 
		 // Stays empty unless the stream is actually wrapped for encryption, and the returned path
		 // never carries this suffix even when the stored file does.
		 String encryptedSuffix = "";
		 InputStream is = RepositoryUtil.readVersioned(vAtt, binder, entity, vAtt.getVersionName(), null);
		 
		 if(vAtt.isEncrypted()) {
			 String sKey = SPropsUtil.getString("archivestore.encryption.password");
			 // With no password set, the attachment is not archived rather than encrypted with a
			 // key anyone could know.
			 if(sKey == null || sKey.equals("")) {
				 try {
					 // The version stream is already open at this point, so it is closed before
					 // the failure is thrown.
					 is.close();
				 }
				 catch(IOException ignore) {}
				 throw new UncheckedIOException(new IOException("archivestore.encryption.password is not set"));
			 }
				 
			 CryptoFileEncryption cfe = new CryptoFileEncryption(sKey);
			 if (cfe.isInitialized()) {
				 is = cfe.getEncryptionInputEncryptedStream(is);	
				 encryptedSuffix = ".encrypted";
			 }
		 }
		 try {		
			 fileStore.writeFile(path + encryptedSuffix, is);
		 } catch(IOException e) {
			 throw new UncheckedIOException(e);
		 }

		 finally {
			 try {
				 // Closes whatever is holds, which is the encrypting wrapper when one was applied;
				 // close errors are ignored so they cannot hide the result of the write.
				 is.close();
			 }
			 catch(IOException ignore) {}
	   }
	  
	  return path;
	}
	
	/**
	 * The repository name is appended straight after the entity directory path, with no separator
	 * added here; for repository name r, version 3 and file a.txt, the tail is r/3/a.txt where the
	 * separator is a slash.
	 */
	private String getPath(Binder binder, DefinableEntity entity, String repositoryName, int version, 
													String fileName) {
		StringBuffer sb = new StringBuffer();
		sb.append(FilePathUtil.getEntityDirPath(binder, entity));
		sb.append(repositoryName);
		sb.append(File.separator);
		sb.append(version);
		sb.append(File.separator);
		sb.append(fileName);
		return sb.toString();
	}

}
