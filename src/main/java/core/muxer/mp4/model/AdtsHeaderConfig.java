package core.muxer.mp4.model;

/**
 * The AAC stream settings carried by an ADTS header: object type (2 = AAC LC), sampling frequency
 * index and channel configuration.
 */
public class AdtsHeaderConfig {
    private int objectType;
    private int samplingIndex;
    private int chanConfig;

    public AdtsHeaderConfig(int objectType, int samplingIndex, int chanConfig) {
        this.objectType = objectType;
        this.samplingIndex = samplingIndex;
        this.chanConfig = chanConfig;
    }

    public int getObjectType() {
        return objectType;
    }

    public int getSamplingIndex() {
        return samplingIndex;
    }

    public int getChanConfig() {
        return chanConfig;
    }
}
