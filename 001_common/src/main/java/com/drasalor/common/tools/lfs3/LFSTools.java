/*
 * Builds the encrypted parameter and full URLs used to fetch a file from an LFS server, and
 * composes stored file names. getFileLinkParameter assembles a Get query from the file type, key,
 * escaped credentials and any options set in a FileLinkParams, then passes it through cryptText.
 * getFileLink adds a scheme if one is missing, appends that encrypted p parameter, and adds an
 * optional plain version. FileLinkParams is a mutable holder whose null fields mean the option is
 * left out.
 */
package com.drasalor.common.tools.lfs3;

import com.drasalor.common.tools.misc.RC4Builder;
import com.drasalor.common.tools.misc.StringTools;

public final class LFSTools {

	public static final String MODIFIED_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    public static final String LFS_FILE_INFO_HEADER = "Lfs-File-Info";
    private static final String YES = "yes";
    private static final String NO = "no";

    /**
     * The boxed fields stay null until a setter is called, and getFileLinkParameter emits a
     * parameter only for non-null fields. clear therefore returns the holder to sending no
     * options.
     */
    public static final class FileLinkParams {
        private Integer snapshotNumber;
        private Boolean isLocal;
        private Boolean isAllowTryLater;
        private Boolean isProlog;
        private String name;
        private Boolean stripMacBinary;

        public FileLinkParams() {
            clear();
        }

        public void clear() {
            snapshotNumber = null;
            isLocal = null;
            isAllowTryLater = null;
            isProlog = null;
            name = null;
            stripMacBinary = null;
        }

        public void setSnapshotNumber(int snapshotNumber) {
            this.snapshotNumber = snapshotNumber;
        }

        public void setLocal(boolean isLocal)  {
            this.isLocal = isLocal;
        }

        public void setAllowTryLater(boolean isAllowTryLater) {
            this.isAllowTryLater = isAllowTryLater;
        }

        public void setProlog(boolean isProlog) {
            this.isProlog = isProlog;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStripMacBinary(boolean stripMacBinary) {
            this.stripMacBinary = stripMacBinary;
        }
    }

	private static final LFSClient lfsClient = new LFSClient();

	private LFSTools() {}


	public static String getFileLinkParameter(String user, String password, String fileType, int fileKey, FileLinkParams linkParams) {
        StringBuilder cmd = new StringBuilder();
        cmd.append("cmd=").append("Get")
                .append("&type=").append(fileType)
                .append("&id=").append(fileKey)
                .append("&usr=").append(LFSEscape.escape(user))
                .append("&pwd=").append(LFSEscape.escape(password));

        if(linkParams != null) {
            // A snapshot number of zero or less counts as unset and is omitted.
            if((linkParams.snapshotNumber != null) && (linkParams.snapshotNumber > 0)) {
                cmd.append("&snapshot=").append(linkParams.snapshotNumber);
            }
            if(linkParams.isLocal != null) {
                cmd.append("&local=").append(linkParams.isLocal ? YES : NO);
            }
            if(linkParams.isAllowTryLater != null) {
                cmd.append("&allow-try-later=").append(linkParams.isAllowTryLater ? YES : NO);
            }
            if(linkParams.isProlog != null) {
                cmd.append("&prolog=").append(linkParams.isProlog ? YES : NO);
            }
            // An empty name is treated like null and omitted.
            if((linkParams.name != null) && (linkParams.name.length() > 0)) {
                cmd.append("&name=").append(linkParams.name);
            }
            if(linkParams.stripMacBinary != null) {
                cmd.append("&strip-mac-binary=").append(linkParams.stripMacBinary ? YES : NO);
            }
        }

        // The whole query, credentials included, goes through cryptText with the crypter from
        // RC4Builder.newLfsCrypter before it is put into a link.
        return cryptText(cmd.toString());
	}

	public static String getFileLink(String lfsUrl, String user, String password, String fileType, int fileKey, int version, FileLinkParams linkParams) {
        StringBuilder link = new StringBuilder();
        String protocolName = lfsUrl.substring(0,4);
        if(!protocolName.equalsIgnoreCase("http")) {
            link.append("http://");
        }
        link.append(lfsUrl).append("?p=").append(getFileLinkParameter(user, password, fileType, fileKey, linkParams));
        // The version stays outside the encrypted parameter and is added only when positive; the
        // overload below passes 0 to leave it out.
        if(0 < version) {
            link.append("&v=").append(version);
        }
        return link.toString();
	}


    public static String getFileLink(String lfsUrl, String user, String password, String fileType, int fileKey, FileLinkParams linkParams) {
        return getFileLink(lfsUrl, user, password, fileType, fileKey, 0, linkParams);
    }

	public static String getFileName(String fileType, int fileKey, int number, boolean isSnapshot, String fileExtension) {
        // Example: getFileName("doc", 42, 3, false, "pdf") gives doc42v3.pdf, while isSnapshot
        // true gives doc42s3.pdf.
        return fileType
                + fileKey
                + (isSnapshot ? "s" : "v")
                + number
                + "." + fileExtension;
	}
	
	public static String cryptText(String plainText) {
		return StringTools.cryptText(plainText, RC4Builder.newLfsCrypter());
	}
}
