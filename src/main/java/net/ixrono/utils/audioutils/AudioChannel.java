/*
 * Mixes several audio sources into one buffer of 16-bit little-endian samples, where each source
 * is a CircularByteBuffer registered with add. A public getMixAudioData reads a block from every
 * source that holds enough data and sums the blocks sample by sample with clipping. remove and
 * clear drop sources.
 */
package net.ixrono.utils.audioutils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.stream2.CircularByteBuffer;

public class AudioChannel {
	private List<CircularByteBuffer> channelList = new ArrayList<CircularByteBuffer>();
	/**
	 * 添加一路音频数据。
	 * @param byteBuffer    CircularByteBuffer
	 * @return 添加结果。
	 */
	public boolean add(CircularByteBuffer byteBuffer) {
		// A buffer already in the list is refused with false, so one source is never mixed twice
		// in a single read.
		boolean result = false;
		if (!channelList.contains(byteBuffer)) {
			channelList.add(byteBuffer);
			result = true;
		}
		return result;
	}

	/**
	 * 删除一路音频数据。
	 * @param byteBuffer    CircularByteBuffer
	 * @return 删除结果。
	 */
	public boolean remove(CircularByteBuffer byteBuffer) {
		boolean result = false;
		if (channelList.contains(byteBuffer)) {
			channelList.remove(byteBuffer);
			result = true;
		}
		return result;
	}

	/**
	 * 删除所有音频数据。
	 */
	public void clear() {
		// Each buffer's own data is cleared before the list itself is emptied.
		for (CircularByteBuffer byteBuffer : channelList) {
			byteBuffer.clear();
		}
		channelList.clear();
	}

	/**
	 * 返回音频数据对流数量
	 * @return 返回音频数据对流数量
	 */
	public int size() {
		return channelList.size();
	}

	/**
	 * 获取混合后的音频数据。
	 * @param length 需要获取的数据长度
	 * @return 混合后的音频数据，长度为length；没有足够数据时为null
	 */

	public byte[] getMixAudioData(int length) {
		// The first source holding at least length bytes is read into a new array, and every later
		// qualifying source is mixed into it. Sources with less data are skipped, and if none
		// qualify the result is null.
		byte[] audioData = null;
		for (CircularByteBuffer byteBuffer : channelList) {
			if (byteBuffer != null) {
				int len = byteBuffer.available2();
				if (len >= length) {
					if (audioData == null) {
						audioData = new byte[length];
						try {
							byteBuffer.getInputStream().read(audioData);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						audioData = getMixAudioData(audioData,byteBuffer);
					}
				}
			}
		}
		return audioData;
	}

	/**
	 * 获取混合后的音频数据。
	 * @param audioData 需要混入的音频数据。
	 * @return 混合后的音频数据
	 */
	public byte[] getMixAudioData(byte[] audioData) {
		// Unlike the int overload, this mixes into the caller's array in place, and returns it
		// untouched when no source holds enough bytes.
		int len = audioData.length;
		for (CircularByteBuffer byteBuffer : channelList) {
			if (byteBuffer != null &&  byteBuffer.available2() >= len) {
					audioData = getMixAudioData(audioData,byteBuffer);
			}
		}
		return audioData;
	}

	/**
	 * 从音频数据流读取一段数据并与缓存数据混合
	 * @param cacheData 需要混入的音频数据。
	 * @param byteBuffer 音频数据流。
	 * @return 混合后的音频数据，读取失败时为null
	 */
	private byte[] getMixAudioData(byte[] cacheData, CircularByteBuffer byteBuffer) {
		byte[] resultData = null;
		try {
			// Sized to the cached block so both arrays line up sample for sample.
			byte[] srcData = new byte[cacheData.length];
			byteBuffer.getInputStream().read(srcData);
			resultData = getMixAudioData(cacheData, srcData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultData;
	}

	/**
	 * 获取混合后的音频数据
	 * @param data1 音频数据。
	 * @param data2 音频数据
	 * @return 混合后的音频数据
	 */
	private byte[] getMixAudioData(byte[] data1,byte[] data2) {
		int length = data1.length;
		// Each byte pair is one sample, so an odd trailing byte in data1 is left as it was.
		short[] shortData1 = new short[length / 2];
		short[] shortData2 = new short[length / 2];
		ByteBuffer.wrap(data1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortData1);
		ByteBuffer.wrap(data2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shortData2);
		for(int i = 0; i < length / 2; i++){
			// Summed as an int so the short addition cannot wrap, then clamped: 30000 + 10000 =
			// 40000 becomes 32767, and -20000 + -20000 becomes -32768.
			int value = shortData1[i] + shortData2[i];
			if(value > Short.MAX_VALUE){
				value = Short.MAX_VALUE;
			}else if(value < Short.MIN_VALUE){
				value = Short.MIN_VALUE;
			}
			shortData1[i] = (short)value;
		}
		ByteBuffer.wrap(data1).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(shortData1);
		return data1;
	}
}
