/*
 * Encodes raw PCM into AAC frames with an Android MediaCodec and hands each frame, prefixed with a
 * 7-byte ADTS header, to a listener. config sets sample rate, bitrate and channel count and only
 * takes effect if called before prepare, which builds, configures and starts the codec and looks
 * up the ADTS rate index. offerEncoder then feeds one input buffer and drains whatever output is
 * ready, all on the calling thread. close stops and releases the codec.
 */
package wkb.core2.recorderutil2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class RecoverableAACEncode {
    private static final String TAG = "AACEncode";

    /**
     * AAC编码器名称
     */
    private String mediaType = "OMX.google.aac.encoder";

    /**
     * 编码器
     */
    private MediaCodec mediaCodec;

    /**
     * 输入buffer
     */
    private ByteBuffer[] inputBuffers = null;

    /**
     * 输出buffer
     */
    private ByteBuffer[] outputBuffers = null;

    /**
     * 输出buffer信息
     */
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * 采样率
     */
    private int sampleRate = 44100;

    /**
     * ADTS采样率索引表
     */
    private static final int[] ADTS_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    /**
     * 当前编码器采样率对应的ADTS索引
     */
    private int adtsFreqIdx = 4;

    /**
     * 比特率
     */
    private int bitRate = 96000;

    /**
     * 通道数量
     */
    private int channnelCount = 2;

    /**
     * 已送入编码器的帧数
     */
    private long presentationTimeUs = 0;

    /*
    sdk版本在 lollipop版本以上使用 MediaCodec.getInputBuffer
     */
    private boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    /*
    sdk版本在KitKat版本以上使用BufferInfo的offset字段和size字段
     */
    private boolean isKITKAT = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

    /**
     * 配置MediaCodec，创建编码器，开启编码器
     */
    public void prepare() {

        /*
        创建编码器
         */
        try {
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }

        /*
        配置编码器
         */
        MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channnelCount);
        mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // AAC 等级配置
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        // 比特率
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        // 最大输入(字节)
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024 * 1024);
        //比特率模式，采用固定比特率模式
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        /*
        配置为编码模式
         */
        mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The index defaults to 4, the 44100 entry, when the rate is absent from the table; for
        // example config with 48000 finds index 3.
        adtsFreqIdx = 4;
        for (int i = 0; i < ADTS_SAMPLE_RATES.length; i++) {
            if (ADTS_SAMPLE_RATES[i] == sampleRate) {
                adtsFreqIdx = i;
                break;
            }
        }

        mediaCodec.start();

        // The buffer arrays are fetched after start; on Lollipop and later the per-index getters
        // are used instead.
        inputBuffers = mediaCodec.getInputBuffers();
        outputBuffers = mediaCodec.getOutputBuffers();
        // 创建输出字节信息类
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * 结束编码
     */
    public void close() {
        // Any exception from stop or release, including one from an unset codec, is printed rather
        // than thrown.
        try {
            mediaCodec.stop();
            mediaCodec.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置音频编码文件
     *
     * @param sampleRate   采样率
     * @param bitRate      比特率
     * @param channnelCount 声道，1-单声道 2-立体声
     */
    public void config(int sampleRate, int bitRate, int channnelCount) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
        this.channnelCount = channnelCount;
    }

    public long computePresentationTime() {
        return 100000L * presentationTimeUs * 1024 / 44100;
    }


    /**
     * 接受裸数据
     */
    public void offerEncoder(byte[] input, OnEncodeListener encodeListener, long pts) {
        // 给编码器喂数据，阻塞直到获得一个空的输入缓冲区
        int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);//选择一个空的 inputBufferIndex
        // 健壮性 的判断
        if (inputBufferIndex >= 0) {
            // The input dequeue above waits with no timeout, so a busy codec blocks the caller;
            // the input must fit the codec's input buffer or put throws BufferOverflowException.
            ByteBuffer inputBuffer;
            if (!isLollipop) {
                // 填充数据
                inputBuffer = inputBuffers[inputBufferIndex];
            } else {
                inputBuffer = mediaCodec.getInputBuffer(inputBufferIndex);
            }
            inputBuffer.clear();
            // 填充到 编码器 byte[] --》 buffer
            inputBuffer.put(input);
            // pts arrives in nanoseconds and is divided by 1000 for the codec's microseconds, e.g.
            // 2,000,000,000 ns becomes 2,000,000 µs. The counter below counts queued buffers and
            // is read only by computePresentationTime.
            mediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, pts / 1000, 0);

            presentationTimeUs += 1;//参考时间
        }
        int outputBufferIndex;
        ByteBuffer outputBuffer;
        // Drains output without waiting. MediaCodec INFO_ codes are negative, so try-again-later,
        // buffers-changed and format-changed each end the loop, leaving later output for the next
        // call.
        do {
            outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo , 0);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                Log.i(TAG, "获得AAC编码器输出缓存区超时");
            } else if(outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                if (!isLollipop) {
                    outputBuffers = mediaCodec.getOutputBuffers();
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                Log.i(TAG, "AAC编码器输出缓存区格式改变，添加音频轨道到混合器");
                // The listener learns only that the format changed; the new format itself is not
                // passed on.
                if (encodeListener != null) {
                    encodeListener.onFormatChange();
                }
            } else {
                Log.d(TAG,
                        "---------outputBufferIndex:" + outputBufferIndex);
                if (!isLollipop) {
                    outputBuffer = outputBuffers[outputBufferIndex];
                } else {
                    outputBuffer = mediaCodec.getOutputBuffer(outputBufferIndex);
                }

                // From KitKat the readable window is taken from offset and size; on older versions
                // the buffer's own position and limit are used.
                if (isKITKAT) {
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                }

                // Codec-config buffers are dropped; continue in a do-while jumps to the condition,
                // which holds for this valid index, so draining goes on.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                    continue;
                }

                // Frame length counts header and payload, e.g. 371 payload bytes give 378.
                byte[] results = new byte[bufferInfo.size + 7];

                // 前7个字节为ADTS头
                addADTStoPacket(results, results.length);

                // 拷贝编码的数据
                outputBuffer.get(results, 7, bufferInfo.size);
                // Position is restored to offset after the copy, before the buffer goes back to
                // the codec.
                outputBuffer.position(bufferInfo.offset);

                // The same BufferInfo object is refilled by every dequeue, so a listener that
                // keeps it past the callback must copy it.
                if (encodeListener != null) {
                    encodeListener.onEncode(bufferInfo,ByteBuffer.wrap(results, 0, results.length));
                }

                mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            }

        } while (outputBufferIndex >= 0);

    }

    /**
     * 添加ADTS头
     *
     * @param packet 数据包
     * @param packetLen 包长度
     */
    private void addADTStoPacket(byte[] packet, int packetLen) {
        // Fills the 7-byte ADTS header with no CRC. Byte 1 0xF9 ends the 12-bit sync word and
        // marks MPEG-2, layer 0 and CRC absent. The profile is stored minus one, so LC 2 is
        // written as 1. The 13-bit frame length is split over bytes 3 to 5, and 0x1F with 0xFC
        // give buffer fullness 0x7FF and one raw data block. E.g. rate index 4, 2 channels and
        // length 378 give bytes 0x50, 0x80, 0x2F, 0x5F.
        int profile = 2; // AAC LC
        int freqIdx = adtsFreqIdx;
        int chanCfg = channnelCount;

        // fill in ADTS data
        packet[0] = (byte) 0xFF;//至少前八位永远是1111 1111
        packet[1] = (byte) 0xF9;//  1111 1001	表示后四位是 1001,
        packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
        packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
        packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
        packet[6] = (byte) 0xFC;
    }

    /**
     * Both callbacks run on the thread that called offerEncoder.
     */
    public interface OnEncodeListener {
        /**
         * 编码出ACC数据时调用
         *
         * @param bufferInfo  {@link MediaCodec.BufferInfo}
         * @param outputBufferAvailable  添加ADTS之后的编码buffer
         */
        void onEncode(MediaCodec.BufferInfo bufferInfo, ByteBuffer outputBufferAvailable);

        /**
         * 编码器输出缓冲区格式发生改变时调用
         */
        void onFormatChange();
    }
}
