/*
 * Maps each application to a fixed numeric id, a display name and a canonical name. The display
 * name can be looked up by numeric id or by display name. Both lookups scan values() in
 * declaration order and return null when nothing matches. The two-argument constructor derives the
 * canonical name from the display name, and toString() returns the display name.
 */
package com.drasalor.common.tools.misc;

public enum ApplicationId {
	NONE      (-1       , "None"),
	ADMIN     (0      , "Admin"),
	EXPLORER  (1       , "LagoExplorer" , "Explorer"),
	PICT      (2       , "LagoPict" , "Pict"),
	PROOF     (3      , "LagoProof", "Proof"),
	XTENSION_ID(5    , "Lago CS", "CS"),
	WEB_ADMIN (100   , "WebAdmin"),
	WEB_EXPLORER(101   , "WebExplorer"),
	WEB_IMAGE(102   , "WebImage"),
	WEB_PROOF(103    , "WebProof"),
	WEB_PREVIEW(104 , "WebPreview"),
	WEB_REPORTS (105  , "LagoWebReports" , "WebReports"),
	WEB_COMMON(106        , "LAGO Web"),
	WEB_SERVICES(150 , "LagoWebServices", "WebServices"),
	XPRESS_SERVER(151   , "XPress server", "ServerXT"),
	INDESIGN_SERVER(152   , "InDesign server", "ServerCS"),
	WATCHDOG  (153     , "WatchDog"),
	LAGO_COMPRESSOR(154, "LagoCompressor", "Compressor"),
	LFS       (156          , "LFS"),
	CONFIG_SERVER(157  , "ConfigServer"),
	REMOTE_DB (158, "RemoteDB"),
	LAGOSERVER_TRANSFER(200  , "TransferServer"),
	LMB_CORE(201, "MessageBus"),
	MANAGER_HOST(300  , "ManagerHost"),
	UPDATER   (400  , "LagoUpdater", "Updater"),
	UPLOADER  (401 , "LagoUploader", "Uploader"),
	ASSET_SERVER_HOTFOLDERS(500 , "AssetServerHotfolders"),
	ASSET_SERVER_SCRIPTS(501 , "AssetServerScripts"),
	ASSET_SERVER_MEDIAJOBS(502 , "AssetServerMediaJobs"),
	ASSET_SERVER_OMN(503, "AssetServerOMN"),
	ASSET_SERVER_MEDIAIMPORTJOBS(504 , "AssetServerMediaImportJobs"),
	ASSET_SERVER_XINET(505 , "AssetServerXINET"),
	ASSET_SERVER_MEDIA_ARCHIVE_IMPORT(506, "AssetServerMediaArchiveImport"),
	ASSET_SERVER_FPO_PREVIEW_RECREATION(507, "AssetServerFpoPreviewRecreation"),
	DAO_LAYER(508, "DaoLayer"),
	LINK(600, "LagoLink"),
	LAGO_ASSET_PROCESSOR(700, "LagoAssetProcessor"),
	LAGO_ASSET_PROCESSOR_HOTFOLDERS_TASK(701, "AssetProcessorHotfolders"),
	LAGO_ASSET_PROCESSOR_SCRIPTS_TASK(702, "AssetProcessorScripts"),
	LAGO_ASSET_PROCESSOR_MEDIAJOBS_TASK(703, "AssetProcessorMediaJobs"),
	LAGO_ASSET_PROCESSOR_OMN_TASK(704, "AssetSProcessorOMN"),
	LAGO_ASSET_PROCESSOR_MEDIAIMPORTJOBS_TASK(705, "AssetProcessorMediaImportJobs"),
	LAGO_ASSET_PROCESSOR_XINET_TASK(706, "AssetProcessorXINET"),
	LAGO_ASSET_PROCESSOR_MEDIA_ARCHIVE_IMPORT_TASK(707, "AssetProcessorMediaArchiveImport"),
	LAGO_ASSET_PROCESSOR_FPO_PREVIEW_RECREATION_TASK(708, "AssetProcessorFpoPreviewRecreation"),
	LAGO_AS(800, "LagoAS"),
	LAGO_AEM(801, "LagoAEM"),
	PDF_COPIER(802, "PdfCopier");

	public final int value;
	private final String name;
	private final String canonicalName;


	/**
	 * Returns the first constant whose id equals value, or null for an id no constant uses; for
	 * example, 4 gives null and -1 gives NONE.
	 */
	public static ApplicationId getEnum(int value){
		ApplicationId rId = null;
		for(ApplicationId aId : ApplicationId.values()){
			if(aId.value == value){
				rId = aId;
				break;
			}
		}
		return rId;
	}

	/**
	 * Compares against the display name only, case-sensitively; "LagoExplorer" yields EXPLORER but
	 * "Explorer" (its canonical name) or "EXPLORER" yields null, as does a null argument.
	 */
	public static ApplicationId getEnum(String name){
		ApplicationId rId = null;
		for(ApplicationId aId : ApplicationId.values()){
			if(aId.name.equals(name)){
				rId = aId;
				break;
			}
		}
		return rId;
	}

	ApplicationId(int value, String name) {
		// Derives the canonical name by replacing spaces with underscores, so "LAGO Web" becomes
		// "LAGO_Web" and "WatchDog" stays unchanged.
		this(value, name, name.replace(" ", "_"));
	}

	ApplicationId(int value, String name, String canonicalName) {
		this.value = value;
		this.name = name;
		this.canonicalName = canonicalName;
	}

	public String getName() {
		return name;
	}

	/**
	 * Return the canonical name. If none was given, this is the name with spaces replaced by "_"
	 * @return the canonical name
	 */
	public String getCanonicalName() {
		return canonicalName;
	}

	@Override
	public String toString(){
		return name;
	}
}
