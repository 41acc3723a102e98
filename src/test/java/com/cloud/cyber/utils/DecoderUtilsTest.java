/*
 * Checks DecoderUtils against a shadowed codec list and fixed byte arrays. It covers how
 * registered decoder names set CyberConfig's decoder flags, how frames are classed by their
 * leading bytes, and how a tail block is measured. With CyberUtils it also checks hex-string
 * decoding and the result JSON. Codecs are added through Robolectric's ShadowMediaCodecList, and
 * the flags are read only after decoderSupport runs, so registration must come first.
 */
package com.cloud.cyber.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.caltetix.CyberConfig;
import com.caltetix.CyberUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class DecoderUtilsTest {

    /** Adds a video codec of that name to the device's codec list. */
    public static void addCodec(String name, boolean encoder) {
        // Every codec gets the same AVC 1920x1080 format and one flexible YUV420 color format;
        // only the name and encoder flag vary.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .setIsEncoder(encoder).build()).build());
    }

    @Test
    public void decoderSupportFlagsTheVendorDecoders() {
        addCodec("OMX.hisi.video.decoder.avc", false);
        addCodec("OMX.gk.video.decoder", false);
        addCodec("OMX.MS.HEVC.Decoder", false);
        addCodec("OMX.amlogic.avc.decoder.awesome", false);
        DecoderUtils.decoderSupport();
        assertTrue(CyberConfig.IS_HISIDEOCDER && CyberConfig.IS_GKDEOCDER && CyberConfig.IS_MSTARDECODER && CyberConfig.IS_AMLOGICDECODER);
        // With these four names registered, the first-support flag stays false and H.265 support
        // reads true.
        assertFalse(CyberConfig.IS_FIRST_SUPPORT_DECODER);
        assertTrue(DecoderUtils.isH265DecoderSupport());
    }

    @Test
    public void frameChecks() {
        // The result follows the fifth byte: 0x67 and 0x65 count, 0x41 does not. The second case
        // shows the first four bytes need not be 00 00 00 01.
        assertTrue(DecoderUtils.isIFrame(new byte[]{0, 0, 0, 1, 0x67}));
        assertTrue(DecoderUtils.isIFrame(new byte[]{0, 0, 1, 0, 0x65}));
        assertFalse(DecoderUtils.isIFrame(new byte[]{0, 0, 0, 1, 0x41}));
        // After the four-byte start code, the text "time" is required in full; one changed letter
        // fails.
        assertTrue(DecoderUtils.checkIsNormalStream(new byte[]{0, 0, 0, 1, 't', 'i', 'm', 'e'}));
        assertFalse(DecoderUtils.checkIsNormalStream(new byte[]{0, 0, 0, 1, 't', 'i', 'm', 'x'}));
        // The assertion pins the byte order: the eight bytes are read low byte first.
        assertEquals(1.0, DecoderUtils.byte2double(new byte[]{0, 0, 0, 0, 0, 0, (byte) 0xF0, 0x3F}), 0);
    }

    /** A frame of the given size ending in 00 00 01 00, with the tail marker starting back from the end. */
    private static byte[] frame(int size, int tailBack) {
        byte[] frame = new byte[size];
        // Setting the second-to-last byte makes the frame end 00 00 01 00, as long as size is at
        // least 4 and the marker does not reach the end.
        frame[size - 2] = 1;
        if (tailBack > 0) {
            // The seven-byte marker starts tailBack bytes before the end; tailBack 0 leaves it
            // out.
            System.arraycopy(new byte[]{0, 0, 1, 30, 72, 83, 80}, 0, frame, size - tailBack, 7);
        }
        return frame;
    }

    @Test
    public void specialTailLength() {
        // The length comes out one more than tailBack. A marker starting 17 bytes from the end of
        // a 30-byte frame gives 18, and one starting 16 back gives 17.
        assertEquals(18, DecoderUtils.checkSpecialTailLen(frame(30, 17), 30));
        assertEquals(17, DecoderUtils.checkSpecialTailLen(frame(30, 16), 30));
        assertEquals(0, DecoderUtils.checkSpecialTailLen(frame(30, 0), 30));
        byte[] noEnd = frame(30, 17);
        // Changing the last byte breaks the 00 00 01 00 ending, and the length drops to 0 even
        // though the marker is present.
        noEnd[29] = 5;
        assertEquals(0, DecoderUtils.checkSpecialTailLen(noEnd, 30));
        // A marker at index 0 of a 17-byte frame gives 0.
        assertEquals(0, DecoderUtils.checkSpecialTailLen(frame(17, 17), 17));
    }

    @Test
    public void cyberUtilsDecodesHexAndBuildsResultJson() throws Exception {
        assertEquals("Hi!", CyberUtils.byte2String("0x486921"));
        // An odd count of hex digits yields an empty string rather than a partial one.
        assertEquals("", CyberUtils.byte2String("0x4"));
        // result2Json returns JSON text whose ResultCode and Description hold its two arguments.
        JSONObject json = new JSONObject(CyberUtils.result2Json(20027004, "net"));
        assertEquals(20027004, json.getInt("ResultCode"));
        assertEquals("net", json.getString("Description"));
    }
}
