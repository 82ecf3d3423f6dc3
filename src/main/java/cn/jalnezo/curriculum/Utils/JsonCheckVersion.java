/*
 * Carries a version-check result: a status flag, version code and name, content text and a URL.
 * The constructor starts them at false, 0 and empty strings, so a new instance has no null fields.
 */
package cn.jalnezo.curriculum.Utils;

public class JsonCheckVersion {
	private boolean statue;
	private int versioncode;
	private String versionname;
    private String content;
    private String url;

	public JsonCheckVersion() {
		statue = false;
		versioncode = 0;
		versionname = "";
		content = "";
        url = "";
	}
	public boolean getStatue() {
		return statue;
	}
	public void setStatue(boolean statue) {
		this.statue = statue;
	}
	public int getVersionCode() {
		return versioncode;
	}
	public void setVersionCode(int versioncode) {
		this.versioncode = versioncode;
	}
	public String getVersionName() {
		return versionname;
	}
	public void setVersionName(String versionname) {
		this.versionname = versionname;
	}
    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public String getUrl() {return url;}
    public void seturl(String url) {
        this.url = url;
    }
}
