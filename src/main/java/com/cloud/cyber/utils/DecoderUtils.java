/*
 * Static helpers for decoding. They check raw frame bytes at fixed offsets, build a fixed AAC
 * MediaFormat and a stereo 16-bit AudioTrack, and query MediaCodecList for the codecs the device
 * offers. decoderSupport scans codec names and records decoder families in CyberConfig flags.
 * isUseEndFrame later reads one of those flags together with a built-in list of product codes, so
 * its answer can change once decoderSupport has run. The byte checks read fixed indexes, so
 * callers must pass buffers long enough for each check: 5, 7 or 8 bytes, or a frameSize of at
 * least 18 for checkSpecialTailLen.
 */
package com.cloud.cyber.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import com.caltetix.CyberConfig;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class DecoderUtils {

    /**
     * Build.PRODUCT values that isUseEndFrame accepts. List.contains matches them exactly and
     * case-sensitively.
     */
    private static List<String> whiteDeviceList = new ArrayList<>();
    private static String TAG = "CyberMediaCodec";

    static {
        whiteDeviceList.add("VNS-AL00");
        whiteDeviceList.add("JER-AN10");
        whiteDeviceList.add("MHA-AL00");
        whiteDeviceList.add("LON-AL00");
        whiteDeviceList.add("BLA-AL00");
        whiteDeviceList.add("TAS-AL00");
        whiteDeviceList.add("HWI-AL00");
        whiteDeviceList.add("JEF-AN00");
        whiteDeviceList.add("VCE-AL00");
        whiteDeviceList.add("SEA-AL10");
        whiteDeviceList.add("NCE-AL00");
        whiteDeviceList.add("LYA-AL00");
        whiteDeviceList.add("TRT-AL00A");
        whiteDeviceList.add("INE-AL00");
        whiteDeviceList.add("POT-AL10");
        whiteDeviceList.add("EBG-AN00");
        whiteDeviceList.add("TNY-AL00");
        whiteDeviceList.add("OXF-AN00");
        whiteDeviceList.add("HMA-AL00");
        whiteDeviceList.add("EML-AL00");
        whiteDeviceList.add("CLT-AL00");
        whiteDeviceList.add("ELE-AL00");
        whiteDeviceList.add("VOG-AL00");
        whiteDeviceList.add("VOG-AL10");
    }

    /**
     * True when CyberConfig marks a TV run, or the upper-cased manufacturer or product contains a
     * fixed substring. The product test matches any code with "HI" anywhere in it, so "ehit"
     * upper-cases to "EHIT" and returns true.
     */
    public static boolean isUseLowDelay(){
        if(CyberConfig.ISRUNTV ||
                (!TextUtils.isEmpty(Build.MANUFACTURER) && Build.MANUFACTURER.toUpperCase().contains("HISI"))
                || (!TextUtils.isEmpty(Build.PRODUCT) && Build.PRODUCT.toUpperCase().contains("HI"))){
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否使用google解码器
     */
    public static boolean isUseGoogleHevcDecoder(){
        // Returns false whatever codecs are present; isSupportGoogleH265 is the method that scans
        // the codec list.
        return false;
    }

    /**
     * Because && binds tighter than ||, the result is true either for the full four-byte start
     * code followed by 103, or whenever the low five bits of byte 4 equal 5, with no start-code
     * check. For example, byte 4 = 0x65 gives 0x65 & 0x1f = 5.
     */
    public static boolean isIFrame(byte[] dataBuffer) {
        // 以 00 00 00 01 67 (SPS) 开头，或 NAL 类型为 5 (IDR)
        return dataBuffer[0] == 0 && dataBuffer[1] == 0 && dataBuffer[2] == 0 && dataBuffer[3] == 1 && dataBuffer[4] == 103 ||
                (dataBuffer[4] & 0x1f) == 5;
    }

    public static AudioTrack getAudioTrack() {
        // The buffer is twice the platform minimum for 44100 Hz stereo 16-bit PCM. In MODE_STREAM
        // the caller must call play and feed samples with write.
        int minBufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        return new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2, AudioTrack.MODE_STREAM);
    }

    public static MediaFormat getAudioFormat() {
        MediaFormat mAudioMediaFormat = new MediaFormat();
        mAudioMediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        mAudioMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        mAudioMediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        // These keys are set by string name, and csd-0 is a fixed two-byte config. The format
        // therefore describes only a stereo 44100 Hz stream with these exact settings.
        mAudioMediaFormat.setInteger("is-adts", 1);
        mAudioMediaFormat.setInteger("aac-profile", 2);
        byte[] data = new byte[]{0x12, 0x12};
        ByteBuffer csd0 = ByteBuffer.wrap(data);
        mAudioMediaFormat.setByteBuffer("csd-0", csd0);
        return mAudioMediaFormat;
    }

    public static boolean isSupportGoogleH265() {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();
            // Matches one fixed name exactly after lower-casing, and returns on the first hit.
            if (name.toLowerCase().equals("omx.google.hevc.decoder")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUseEndFrame(){
        String product = Build.PRODUCT;
        // IS_HISIDEOCDER is set by decoderSupport, so before that runs only the product list can
        // return true. A log line is written each time it returns true.
        if(CyberConfig.IS_HISIDEOCDER || (!TextUtils.isEmpty(product) && whiteDeviceList.contains(product))){
            CyberLogUtil.i(TAG, "now device allow use endframe for h265");
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears IS_FIRST_SUPPORT_DECODER before the scan, then logs every codec name. Each vendor
     * flag is set on the first name that contains "decoder" plus that vendor's substring. Flags
     * that are already true are left alone, and none is reset here.
     */
    public static void decoderSupport(){
        CyberConfig.IS_FIRST_SUPPORT_DECODER = false;
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();

            CyberLogUtil.i("CyberSDK","decoder:" + name);
            // Null or empty names are skipped; other names are lower-cased so the substring tests
            // ignore case.
            if(!TextUtils.isEmpty(name)){
                name = name.toLowerCase();
            }else {
                continue;
            }

            if(!CyberConfig.IS_HISIDEOCDER && name.contains("decoder") && name.contains("hisi")){
                CyberLogUtil.i("CyberSDK","Hisi Decoder");
                CyberConfig.IS_HISIDEOCDER = true;
            }

            if(!CyberConfig.IS_GKDEOCDER && name.contains("decoder") && name.contains("omx.gk")){
                CyberLogUtil.i("CyberSDK","omx.gk Decoder");
                CyberConfig.IS_GKDEOCDER = true;
            }

            if(!CyberConfig.IS_MSTARDECODER && name.contains("decoder") && name.contains("omx.ms")){
                CyberLogUtil.i("CyberSDK","MSTAR Decoder");
                CyberConfig.IS_MSTARDECODER = true;
            }

            if(!CyberConfig.IS_AMLOGICDECODER && name.contains("decoder") && name.contains("amlogic")){
                CyberLogUtil.i("CyberSDK","amlogic Decoder");
                CyberConfig.IS_AMLOGICDECODER = true;
            }
        }
    }

    /**
     * Only decoders with "hevc" in their name count; encoders are skipped.
     */
    public static boolean isH265DecoderSupport(){
        int numCodecs = MediaCodecList.getCodecCount();

        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            String name = codecInfo.getName();
            name = name.toLowerCase();
            // Returns on the first matching decoder, so the scan stops early.
            if (!codecInfo.isEncoder() && name.contains("hevc")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the first 8 bytes as a little-endian long, where byte i fills bits 8*i to 8*i+7, and
     * the 0xFF mask stops negative bytes from sign-extending. For example, {1,0,0,0,0,0,0,0} gives
     * bits 1, the smallest positive subnormal double, about 4.9e-324.
     */
    public static double byte2double(byte[] longBytes) {
        long l = 0x00;
        for (int i = 0; i < 8; i++) {
            l |= (long) (0xFF & longBytes[i]) << (8 * i);
        }
        return Double.longBitsToDouble(l);
    }

    public static boolean checkIsNormalStream(byte[] frameBuffer) {
        // Needs at least 8 bytes: a four-byte start code followed by the characters t, i, m, e.
        return (frameBuffer[0] == 0 && frameBuffer[1] == 0 && frameBuffer[2] == 0 && frameBuffer[3] == 1 && frameBuffer[4] == 't' && frameBuffer[5] == 'i' && frameBuffer[6] == 'm' && frameBuffer[7] == 'e');
    }

    public static boolean isHasSpecialTail(byte[] frameBuffer) {
        // Compares the first 7 bytes with a fixed marker: a three-byte start code followed by four
        // set values.
        return (frameBuffer[0] == 0 && frameBuffer[1] == 0 && frameBuffer[2] == 1 && frameBuffer[3] == 30 && frameBuffer[4] == 72 && frameBuffer[5] == 83 && frameBuffer[6] == 80);
    }

    // 返回帧尾特殊标记的长度，没有则返回0
    public static int checkSpecialTailLen(byte[] bufferFrame, int frameSize) {
        int perFrameSize = 0;
        // The longest tail checked is 18 bytes, so shorter frames return 0. frameSize is the valid
        // length and may be smaller than the array.
        if (bufferFrame == null || frameSize < 18) return perFrameSize;

        byte[] specialTailBuffer4 = new byte[4];
        byte[] specialTailBuffer16 = new byte[16];
        byte[] specialTailBuffer17 = new byte[17];

        System.arraycopy(bufferFrame, frameSize - 4, specialTailBuffer4, 0, 4);
        // The last four valid bytes must be 00 00 01 00, or there is no tail.
        if (specialTailBuffer4[0] != 0x00 || specialTailBuffer4[1] != 0x00 || specialTailBuffer4[2] != 0x01 || specialTailBuffer4[3] != 0x00) {
            return perFrameSize;
        }

        System.arraycopy(bufferFrame, frameSize - 17, specialTailBuffer17, 0, 17);
        System.arraycopy(bufferFrame, frameSize - 16, specialTailBuffer16, 0, 16);

        // Tries a marker 17 bytes from the end first, then 16 bytes from the end. With frameSize
        // 100, a marker at index 83 gives 18 and one at index 84 gives 17, so the result is one
        // more than the marker's distance from the end.
        if (isHasSpecialTail(specialTailBuffer17)) {
            perFrameSize = 18;
        } else if (isHasSpecialTail(specialTailBuffer16)) {
            perFrameSize = 17;
        }
        return perFrameSize;
    }
}
