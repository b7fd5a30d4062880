package app.config;

public class ServerConfig {
    public static String wxApiUrl = "https://wxapi.edu-platform.example";
    public static String wxSchoolUrl = "https://wxapi.edu-platform.example";

    private static String schoolCode = "22";

    protected static String devApiUrl = "https://api.backend-service.example";

    public static String devWebUrl = "https://api.backend-service.example";
    public static String devSandboxApiUrl = "https://api.backend-service.example";

    public static String devSandboxWebUrl = "https://api.backend-service.example";

    /**
     * These defaults match the production branch, since refreshBaseUrl runs only from
     * setEnvironment or setSandboxMode.
     */
    private static String currentBaseUrl = "https://api.edu-platform.example";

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

        wxApiUrl = String.format("%s/schools/%s", "https://wxapi.edu-platform.example", schoolCode);
        wxSchoolUrl = String.format("%s/schools/%s", "https://wxapi.edu-platform.example", schoolCode);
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
            return "https://www.edu-platform.example";
        }
        else{
            return "https://www.edu-platform.example";
        }
    }


    private static boolean sandboxMode = false;

    public static boolean isSandboxMode() {
        return sandboxMode;
    }

    /**
     * Plain int constants; any value other than dev or staging falls into the production branches.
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
        if(isDevEnvironment())
        {
            currentBaseUrl = !sandboxMode ? devApiUrl : devSandboxApiUrl;
        }
        else if (isStageEnvironment()){
            // Staging copies the school URLs as they are now, so a later setSchoolCode is not seen
            // until the next refresh.
            currentBaseUrl = !sandboxMode ? wxApiUrl : wxSchoolUrl;
        }
        else {
            currentBaseUrl = sandboxMode ? "https://api.edu-platform.example" : "https://api.edu-platform.example";
        }
    }
}
