/*
 * Builds the video size, bit rate and frame rate for a screen recording from a requested quality
 * level. getRecorderProfile first probes the device encoder and logs what it supports. It then
 * asks getCamCorderProfile for a CamcorderProfile with a fixed frame size and fills a new
 * RecorderProfile from it, swapping width and height in portrait or taking the raw screen size for
 * the match-screen quality. The bit rate comes from getPreferredBitRate, which interpolates within
 * a per-quality range held in the static bitRateMapping table.
 */
package com.priterex.screenrecorderkit.videorecorder.datatypes;

import android.content.Context;
import android.graphics.Point;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.util.Log;
import android.util.Range;

import com.unity3d.player.UnityPlayerActivity;
import com.priterex.screenrecorderkit.videorecorder.internal.VideoQualityType;
import com.priterex.screenrecorderkit.videorecorder.utils.Helper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RecorderProfile {

    private static final String LOG_TAG = UnityPlayerActivity.adjustValue("3C150E0E1C050217523E020207070D02");

    /**
     * Maps a CamcorderProfile quality constant to the span of video bit rates, in bits per second,
     * that getPreferredBitRate picks from; QUALITY_HIGH and QUALITY_1080P share the same 4,000,000
     * to 8,000,000 span.
     */
    private static final Map bitRateMapping = new HashMap();

    static {
        bitRateMapping.put(CamcorderProfile.QUALITY_HIGH, new Range(4000000, 8000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_1080P, new Range(4000000, 8000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_720P, new Range(1000000, 4000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_480P, new Range(400000, 1200000));
        bitRateMapping.put(CamcorderProfile.QUALITY_LOW, new Range(100000, 400000));
    }

    public int width;
    public int height;
    public int videoBitRate;
    public int videoFrameRate;
    /**
     * The CamcorderProfile quality constant the other values came from, or -1 when no profile was
     * obtained.
     */
    public int profileQuality;

    /**
     * Fetches a CamcorderProfile for the requested quality and overwrites its frame size with
     * fixed dimensions, so the size depends only on the chosen case while bit rate and frame rate
     * stay the device's. Any exception inside, including writing to a null profile, is logged and
     * answered with the unmodified QUALITY_LOW profile, whose size is the device's own.
     */
    private static CamcorderProfile getCamCorderProfile(VideoQualityType desiredQualityType) {
        try {
            CamcorderProfile camCorderProfile;
            switch (desiredQualityType) {
                case QUALITY_1080P:
                // The match-screen case shares the 1080p profile only for its bit rate and frame
                // rate; getRecorderProfile replaces its size with the screen size.
                case QUALITY_MATCH_SCREEN_SIZE:
                {
                    camCorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
                    // We want video size to be 1920*1080 at all devices.
                    camCorderProfile.videoFrameWidth = 1920;
                    camCorderProfile.videoFrameHeight = 1080;
                }
                break;
                case QUALITY_720P: {
                    camCorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
                    camCorderProfile.videoFrameWidth = 1280;
                    camCorderProfile.videoFrameHeight = 720;
                }
                break;
                case QUALITY_480P: {
                    camCorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
                    camCorderProfile.videoFrameWidth = 640;
                    camCorderProfile.videoFrameHeight = 480;
                }
                break;
                // Any other quality value uses the low profile but still forces a 640 by 480
                // frame.
                default: {
                    camCorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
                    camCorderProfile.videoFrameWidth = 640;
                    camCorderProfile.videoFrameHeight = 480;
                }
                break;
            }

            return camCorderProfile;
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            return CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
    }

    /**
     * A negative ratio keeps the profile's own bit rate, as does a quality missing from
     * bitRateMapping. Otherwise the result is lower + (upper - lower) * ratio, truncated to int:
     * for 720p with ratio 0.5 it is 1,000,000 + 3,000,000 * 0.5 = 2,500,000. Nothing clamps the
     * ratio, so values above 1 land past the upper bound.
     */
    private static int getPreferredBitRate(int profileQuality, int defaultVideoBitrate, float desiredBitRateRatio){
        if(desiredBitRateRatio < 0) return defaultVideoBitrate;

        Range<Integer> bitrateRange = (Range<Integer>) bitRateMapping.get(profileQuality);
        return (null == bitrateRange) ? defaultVideoBitrate : (int) (bitrateRange.getLower() + (bitrateRange.getUpper() - bitrateRange.getLower()) * desiredBitRateRatio);
    }

    /**
     * The context supplies the screen size and orientation, and the ratio is passed to
     * getPreferredBitRate. When no CamcorderProfile is obtained it still returns a profile, built
     * from the screen size, 4,000,000 bits per second and 30 frames per second.
     */
    public static RecorderProfile getRecorderProfile(Context context, VideoQualityType desiredQualityType, float desiredBitRateRatio) {

        {
            String logSuffix = UnityPlayerActivity.adjustValue("33");
            String MIME_TYPE = UnityPlayerActivity.adjustValue("18190904014E0A1546185D0812");
            // Creates an encoder for the configured MIME type and logs its supported types and its
            // width and height ranges. An IOException from creating the encoder is printed, and
            // the method carries on to build the profile.
            try {
                MediaCodec codec = MediaCodec.createEncoderByType(MIME_TYPE);
                String[] types = codec.getCodecInfo().getSupportedTypes();
                System.out.println(UnityPlayerActivity.adjustValue("3D051D1101131300164E1D0805070047110B1E151E415441") + Arrays.toString(types));

                MediaCodecInfo.CodecCapabilities capabilities = null;
                // If capabilities for the first type cannot be read, a second type string is tried
                // on the same encoder.
                try {
                    capabilities = codec.getCodecInfo().getCapabilitiesForType(MIME_TYPE);
                } catch (Exception e) {
                    Log.w("Recording profile", UnityPlayerActivity.adjustValue("2811040D0B054703171A13050800064708025A500E001E00050C1E070414404E34140C1C095020110B0655"));
                    capabilities = codec.getCodecInfo().getCapabilitiesForType(UnityPlayerActivity.adjustValue("18190904014E0A15170942"));
                }

                MediaCodecInfo.VideoCapabilities videoCapabilities = capabilities.getVideoCapabilities();
                Range<Integer> widthRange = videoCapabilities.getSupportedWidths();
                Range<Integer> heightRange = videoCapabilities.getSupportedHeights();

                Log.d("Recording profile", UnityPlayerActivity.adjustValue("3919091506413C") + widthRange.getLower() + " , " + widthRange.getUpper() + logSuffix);
                Log.d("Recording profile", UnityPlayerActivity.adjustValue("261504060615473E") + heightRange.getLower() + " , " + heightRange.getUpper() + logSuffix);
                // The encoder is needed only for this probe, so it is released before the profile
                // is built.
                codec.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Get best match video capabilities for the processor
        CamcorderProfile camCorderProfile = getCamCorderProfile(desiredQualityType);


        Log.d(LOG_TAG, UnityPlayerActivity.adjustValue("3E0208070B131500164E2414110B415D45") + desiredQualityType);

        RecorderProfile recorderProfile = new RecorderProfile();

        // Device screen capabilities
        Point rawScreenSize = Helper.getRawScreenSize(context);
        boolean isLandscapeMode = Helper.isLandscape(context);

        String secondaryTag = UnityPlayerActivity.adjustValue("3C150E0E1C050217221C1F0B080204");
        int quality;

        if(null != camCorderProfile) {
            Log.d(LOG_TAG, UnityPlayerActivity.adjustValue("2D11000201130300004E001F0E08080B00525450") + camCorderProfile.quality);
            // Match-screen quality takes the raw screen size as is, with no orientation swap.
            if (desiredQualityType == VideoQualityType.QUALITY_MATCH_SCREEN_SIZE) {

                recorderProfile.width = rawScreenSize.x;
                recorderProfile.height = rawScreenSize.y;

            } else {

                Log.d(secondaryTag, UnityPlayerActivity.adjustValue("2C1919411C001300525450") + camCorderProfile.audioBitRate + UnityPlayerActivity.adjustValue("4E230C0C1E0D0245200F0408415441") + camCorderProfile.audioSampleRate + UnityPlayerActivity.adjustValue("4E330500000F0209014E4A4D") + camCorderProfile.audioChannels);

                // Profile sizes are landscape, so portrait swaps them: 720p gives width 720 and
                // height 1280 in portrait.
                recorderProfile.width = (isLandscapeMode) ? camCorderProfile.videoFrameWidth : camCorderProfile.videoFrameHeight;
                recorderProfile.height = (isLandscapeMode) ? camCorderProfile.videoFrameHeight : camCorderProfile.videoFrameWidth;
            }
            recorderProfile.videoBitRate = getPreferredBitRate(camCorderProfile.quality, camCorderProfile.videoBitRate, desiredBitRateRatio);
            recorderProfile.videoFrameRate = camCorderProfile.videoFrameRate;
            quality = camCorderProfile.quality;
        }
        else{
            // Fallback when no profile exists: the screen size with fixed rate values, and quality
            // -1 to mark it.
            Log.e(secondaryTag, UnityPlayerActivity.adjustValue("2A19090F491547031B00144D000018470613031302130A041545021C1F0B080204144B523D151915070F0045160B160C1402154716171A04040F0912"));
            recorderProfile.width = rawScreenSize.x;
            recorderProfile.height = rawScreenSize.y;

            recorderProfile.videoBitRate = 4000000;
            recorderProfile.videoFrameRate = 30;
            quality = -1;
        }

        recorderProfile.profileQuality = quality;
        return recorderProfile;
    }

    @Override
    public String toString(){
        // Joins width, height, bit rate and frame rate, each behind a label string.
        return UnityPlayerActivity.adjustValue("3919091506415D45") + width + UnityPlayerActivity.adjustValue("4E38080809091345484E") + height + UnityPlayerActivity.adjustValue("4E3204151C001300525450") + videoBitRate + UnityPlayerActivity.adjustValue("4E361F0003043504060B505741") + videoFrameRate;
    }
}
