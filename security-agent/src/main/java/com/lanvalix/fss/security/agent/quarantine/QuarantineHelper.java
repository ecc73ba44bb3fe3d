package com.lanvalix.fss.security.agent.quarantine;

import com.lanvalix.fss.security.agent.util.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reponsibilities: creates encrypted quarantine archives and their ciphers, creates manifest files, and names quarantines.
 * 
 * @see QuarantineFileScanner
 * @see QuarantineAnalyzer
 */
public class QuarantineHelper {

    public final static String DATE_PATTERN = "yyyy-MM-dd-HH-mm-ss-SSS";

    /**
     * Quarantine specified files in quarantineFiles list
     * 
     * @param filesOrFolders
     *            List<File>
     * @param nowMillis
     *            Timestamp used to name the quarantine archive
     * @return List<QuarantineFile> (meta information about files/folders parsed)
     */
    public static List<QuarantineFile> quarantineFiles(String workingDirectory, Collection<File> filesOrFolders, long nowMillis) {
	List<QuarantineFile> quarantineFiles = new ArrayList<>();

	// An empty collection creates no folder, archive or manifest and returns an empty list.
	if (filesOrFolders.size() > 0) {
	    // An equal nowMillis gives an equal name, so a second call overwrites the earlier .aes and
	    // .manifest files.
	    String quarantineName = createQuarantineName(nowMillis);
	    File quarantineFolder = getQuarantineFolder(workingDirectory);
	    quarantineFolder.mkdirs();

	    File quarantineFile = new File(quarantineFolder, quarantineName + ".aes");
	    File manifestFile = new File(quarantineFolder, quarantineName + ".manifest");

	    ZipOutputStream zos = null;
	    try {
		// The key comes only from quarantineName, so createAesCipher(name, true) with the
		// archive's base name decrypts it.
		Cipher cipher = createAesCipher(quarantineName, false);
		zos = new ZipOutputStream(new CipherOutputStream(new FileOutputStream(quarantineFile), cipher));
		for (File fileOrFolder : filesOrFolders) {
		    quarantineFiles.add(quarantine(zos, workingDirectory, fileOrFolder));
		}
		if (quarantineFiles.size() > 0) {
		    String manifest = createManifest(quarantineFiles);
		    IOHelper.writeFile(manifestFile, manifest, "UTF-8");
		    System.out.println("\r\n\r\n!!!!!!! The Following files/folders were quarantined !!!!!!!\r\n" + manifest
			    + "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!\r\n\r\n");
		}
	    } catch (Exception ex) {
		System.err.println("Failed to quarantine files");
		ex.printStackTrace();
	    } finally {
		// Closing finishes the zip and makes the cipher write its final padded block. If an
		// exception occurs, the entries added so far are still returned.
		IOHelper.closeNoThrow(zos);
	    }
	}

	return quarantineFiles;
    }

    /**
     * Retrieve quarantine folder, used to backup any files prior to processing (i.e. quarantine before delete)
     * 
     * @return File
     */
    public static File getQuarantineFolder(String workingDirectory) {
	return new File(workingDirectory, "/backup/quarantine");
    }

    /**
     * @param fileOrFolder
     *            File to recursively archive
     * @return QuarantineFile details about file
     */
    public static QuarantineFile quarantine(ZipOutputStream zos, String workingDirectory, File fileOrFolder) {
	InputStream is = null;

	String entryName = fileOrFolder.getAbsolutePath();
	String hash = "UNKNOWN";
	boolean quarantined = true;
	boolean deleted = false;
	// Read before any delete. This is 0 if the file does not exist.
	long lastModified = fileOrFolder.lastModified();

	try {
	    // If this throws, entryName stays the absolute path.
	    entryName = IOHelper.getRelativePath(workingDirectory, fileOrFolder);
	    entryName = entryName.replaceAll("\\\\", "/");
	    if (fileOrFolder.isDirectory()) {
		// Directories get no zip entry and keep hash "UNKNOWN". They count as quarantined only if
		// every child was. A null listing throws and is caught below.
		for (File child : fileOrFolder.listFiles()) {
		    QuarantineFile quarantineChild = quarantine(zos, workingDirectory, child);
		    quarantined &= quarantineChild.isQuarantined();
		}
	    } else {
		if (fileOrFolder.exists()) {
		    hash = IOHelper.computeSha256(fileOrFolder);
		    is = new FileInputStream(fileOrFolder);
		    ZipEntry zipEntry = new ZipEntry(entryName);
		    zipEntry.setTime(fileOrFolder.lastModified());

		    zos.putNextEntry(zipEntry);
		    IOHelper.pipeStreams(is, zos);
		    zos.closeEntry();
		} else {
		    // A missing file is reported as neither quarantined nor deleted.
		    quarantined = false;
		}
	    }
	} catch (Exception ex) {
	    System.err.println("Failed to quarantine " + fileOrFolder.getAbsolutePath());
	    ex.printStackTrace();
	    quarantined = false;
	} finally {
	    // The stream is closed before the delete, which runs only after successful archiving. A
	    // non-empty directory stays in place.
	    IOHelper.closeNoThrow(is);
	    if (quarantined) {
		deleted = fileOrFolder.delete();
	    }
	}

	return (new QuarantineFile(entryName, hash, lastModified, quarantined, deleted));
    }

    /**
     * @param quarantineFiles
     *            Files to list
     * @return Manifest
     */
    public static String createManifest(List<QuarantineFile> quarantineFiles) {
	StringBuilder manifest = new StringBuilder();
	for (QuarantineFile file : quarantineFiles) {
	    manifest.append(file.toString()).append("\r\n");
	}
	return manifest.toString();
    }

    /**
     * @param password
     *            The password for which to construct an 128 bit AES key
     * @param decrypt
     *            True if the cipher is constructed for decryption, false for encryption
     * @return Cipher initialized with key and IV of password
     * @throws Exception
     */
    public static Cipher createAesCipher(String password, boolean decrypt) throws Exception {
	MessageDigest md = MessageDigest.getInstance("SHA-1");
	md.update(password.getBytes("UTF-8"));
	// SHA-1 gives 20 bytes; the first 16 form the AES-128 key, and the same 16 bytes are used as
	// the IV.
	byte[] input = Arrays.copyOf(md.digest(), 16);

	int cipherMode = decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	SecretKeySpec secretKeySpec = new SecretKeySpec(input, "AES");
	IvParameterSpec ivParameterSpec = new IvParameterSpec(input);

	cipher.init(cipherMode, secretKeySpec, ivParameterSpec);

	return cipher;
    }

    /**
     * Format timestamp for quarantine name
     * 
     * @return String
     */
    public final static String createQuarantineName(long timestamp) {
	// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
	// default time zone applies; in UTC, 0 gives "1970-01-01-00-00-00-000".
	DateFormat format = new SimpleDateFormat(DATE_PATTERN);
	return format.format(new Date(timestamp));
    }
}
