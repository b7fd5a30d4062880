/*
 * Keeps static base URLs for the API and web front end, plus the selected environment and sandbox
 * flag. setEnvironment, setSandboxMode and setServerUrl each recompute currentBaseUrl through
 * refreshBaseUrl, while getWebBaseUrl picks its answer on every call. setSchoolCode only rewrites
 * the staging URLs without refreshing. A change of school code therefore reaches currentBaseUrl
 * only at the next setEnvironment, setSandboxMode or setServerUrl call.
 */
package app.config;

public class ServerConfig {
    private static String productionApiUrl = "https://api.edu-platform.example";
    private static String productionWebUrl = "https://www.edu-platform.example";
    private static String wxHostUrl = "https://wxapi.edu-platform.example";

    public static String wxApiUrl = wxHostUrl;
    public static String wxSchoolUrl = wxHostUrl;

    private static String schoolCode = "22";

    /** Base URL of the test library's API, its web page and its upload signature. */
    private static String testlibUrl = "https://api.example";

    public static String getTestlibUrl(){
        return testlibUrl;
    }

    /** Endpoint of the object storage that uploads go to. */
    private static String ossUrl = "https://oss-cn-hangzhou.aliyuncs.com";

    public static String getOssUrl(){
        return ossUrl;
    }

    protected static String devApiUrl = "https://api.backend-service.example";

    public static String devWebUrl = "https://api.backend-service.example";
    public static String devSandboxApiUrl = "https://api.backend-service.example";

    public static String devSandboxWebUrl = "https://api.backend-service.example";

    /**
     * Starts on production and changes only through refreshBaseUrl.
     */
    private static String currentBaseUrl = productionApiUrl;

    private static int environment = EnvironmentType.production;

    public static String getCurrentBaseUrl(){
        return currentBaseUrl;
    }

    public static void setEnvironment(int environmentType){
        environment = environmentType;
        refreshBaseUrl();
    }

    public static void setSchoolCode(String newSchoolCode){
        schoolCode = newSchoolCode;

        // Code "7" yields wxHostUrl followed by "/schools/7" for both URLs. After setServerUrl,
        // the host part is that server.
        wxApiUrl = String.format("%s/schools/%s", wxHostUrl, schoolCode);
        wxSchoolUrl = String.format("%s/schools/%s", wxHostUrl, schoolCode);
    }

    /**
     * Points every environment's API and web addresses at one server, e.g. a local stand-in in
     * runs and tests; the environment, sandbox mode and school code chosen later still apply.
     */
    public static void setServerUrl(String url){
        productionApiUrl = productionWebUrl = wxHostUrl = url;
        wxApiUrl = wxSchoolUrl = url;
        devApiUrl = devWebUrl = devSandboxApiUrl = devSandboxWebUrl = url;
        testlibUrl = ossUrl = url;
        refreshBaseUrl();
    }

    public static void setSandboxMode(boolean isSandboxMode){
        sandboxMode = isSandboxMode;
        refreshBaseUrl();
    }

    public static String getWebBaseUrl(){
        if(isDevEnvironment()){
            return !sandboxMode ? devWebUrl : devSandboxWebUrl;
        }
        else if(isStageEnvironment()){
            return productionWebUrl;
        }
        else{
            return productionWebUrl;
        }
    }


    private static boolean sandboxMode = false;

    public static boolean isSandboxMode() {
        return sandboxMode;
    }

    /**
     * Any other value falls through to the production branches of refreshBaseUrl and
     * getWebBaseUrl.
     */
    public static class EnvironmentType{
        public static final int dev = 2;
        public static final int production = 1;
        public static final int staging = 3;
    }

    private static boolean isDevEnvironment() {
        return environment == EnvironmentType.dev;
    }
    private static boolean isStageEnvironment(){
        return environment == EnvironmentType.staging;
    }

    private static void refreshBaseUrl(){
        // For example, setEnvironment(5) matches neither dev nor staging, so currentBaseUrl
        // becomes productionApiUrl whatever the sandbox flag says.
        if(isDevEnvironment())
        {
            currentBaseUrl = !sandboxMode ? devApiUrl : devSandboxApiUrl;
        }
        else if (isStageEnvironment()){
            currentBaseUrl = !sandboxMode ? wxApiUrl : wxSchoolUrl;
        }
        else {
            currentBaseUrl = productionApiUrl;
        }
    }
}
