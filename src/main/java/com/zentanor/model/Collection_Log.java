package com.zentanor.model;

/**
 * Plain holder for one log record. Every field starts as an empty string, so a getter returns null
 * only after its setter was given null. Version and size are kept as text.
 */
public class Collection_Log {

	private String rowid = "";
    private String fmt_id = "";
    private String android_id = "";
    private String last_install = "";
    private String version = "";
    private String size = "";

 // Return ROWID
 	public String getrowid() {
 		return rowid;
 	}
 	// Set ROWID
 	public void setrowid(String rowid) {
 		this.rowid = rowid;
 	}
 	// Return FMT ID
 	public String getfmt_id() {
 		return fmt_id;
 	}
 	// Set FMT ID
 	public void setfmt_id(String fmt_id) {
 		this.fmt_id = fmt_id;
 	}
 	// Return Android ID
 	public String getandroid_id() {
 		return android_id;
 	}
 	// Set android ID
 	public void setandroid_id(String android_id) {
 		this.android_id = android_id;
 	}
 	// Return Last Install
 	public String getlast_install() {
 		return last_install;
 	}
 	// Set Last Install
 	public void setlast_install(String last_install) {
 		this.last_install = last_install;
 	}
 	// Return Version
 	public String getversion() {
 		return version;
 	}
 	// Set Version
 	public void setversion(String version) {
 		this.version = version;
 	}
 	// Return size
 	public String getsize() {
 		return size;
 	}
 	// Set size
 	public void setsize(String size) {
 		this.size = size;
 	}

}
