/*
 * Mutable record for one saved item, with getters and setters for each field and no other logic.
 * The id is a boxed Long, so it is null after the no-argument constructor. type starts as
 * TYPE_PROJECT and can be changed to TYPE_PDF.
 */
package wkb.core2.export;

//作品夹
public class ProjectBean {
    /**
     * Type codes stored as two-digit strings rather than ints.
     */
    public final static String TYPE_PROJECT = "01";
    public final static String TYPE_PDF = "02";
    private Long id;
    private String guid;
    private String title;
    private String filepath;
    private String thumbnail;
    private String create_date;
    private String version;
    private String remamrk1;
    private String remamrk2;
    private String remamrk3;
    /**
     * These flags start false and are not set by any constructor, only by their setters.
     */
    private boolean seleted;
    private boolean exists;
    /**
     * Every new bean starts as TYPE_PROJECT, including ones built with the ten-argument
     * constructor.
     */
    private String type = TYPE_PROJECT;
    private String portrait;

    public ProjectBean() {
    }

    public ProjectBean(Long id) {
        this.id = id;
    }

    /**
     * Leaves type at TYPE_PROJECT, the two flags false and portrait null.
     */
    public ProjectBean(Long id, String guid, String title, String filepath, String thumbnail, String create_date, String version, String remamrk1, String remamrk2,
            String remamrk3) {
        this.id = id;
        this.guid = guid;
        this.title = title;
        this.filepath = filepath;
        this.thumbnail = thumbnail;
        this.create_date = create_date;
        this.version = version;
        this.remamrk1 = remamrk1;
        this.remamrk2 = remamrk2;
        this.remamrk3 = remamrk3;
    }

    public String getCreate_date() {
        return create_date;
    }

    public boolean getExists() {
        return exists;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getGuid() {
        return guid;
    }

    public Long getId() {
        return id;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getRemamrk1() {
        return remamrk1;
    }

    public String getRemamrk2() {
        return remamrk2;
    }

    public String getRemamrk3() {
        return remamrk3;
    }

    public boolean getSeleted() {
        return seleted;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public void setCreate_date(String create_date) {
        this.create_date = create_date;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setRemamrk1(String remamrk1) {
        this.remamrk1 = remamrk1;
    }

    public void setRemamrk2(String remamrk2) {
        this.remamrk2 = remamrk2;
    }

    public void setRemamrk3(String remamrk3) {
        this.remamrk3 = remamrk3;
    }

    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Accepts any string; nothing checks it against TYPE_PROJECT or TYPE_PDF.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
