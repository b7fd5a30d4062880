/*
 * Plain data holder for one project record with a boxed id, several text fields and an exists
 * flag. Getters and setters read and write the fields directly with no checks.
 */
package wkb.core.export;

public class ProjectBean {
    /**
     * Boxed Long, so it can be null; the no-argument constructor leaves it null.
     */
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
     * No constructor sets this, so it starts false and only setExists changes it.
     */
    private boolean exists;

    public ProjectBean() {
    }

    public ProjectBean(Long id) {
        this.id = id;
    }

    /**
     * Stores every argument as given, so null strings stay null; exists is not a parameter and
     * stays false.
     */
    public ProjectBean(Long id, String guid, String title, String filepath, String thumbnail, String create_date,
                       String version, String remamrk1, String remamrk2, String remamrk3) {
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

    public String getRemamrk1() {
        return remamrk1;
    }

    public String getRemamrk2() {
        return remamrk2;
    }

    public String getRemamrk3() {
        return remamrk3;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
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

    public void setRemamrk1(String remamrk1) {
        this.remamrk1 = remamrk1;
    }

    public void setRemamrk2(String remamrk2) {
        this.remamrk2 = remamrk2;
    }

    public void setRemamrk3(String remamrk3) {
        this.remamrk3 = remamrk3;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
