/*
 * Decides per device whether a feature's command-line arguments from the graphics config apply,
 * and records each decision in shared preferences. The Process*Support methods are the entry
 * points: each runs a Check*Support test that matches the config's "gpu" entries against
 * sDeviceModel and the optional include lists against Build strings through CheckDevice. On
 * success the arguments go into the caller's StringBuilder and into the preference named after the
 * feature. The class also has helpers that rate Vulkan capabilities from a device-properties JSON,
 * decode packed Vulkan versions, parse /proc/cpuinfo, and read Build fields, system features and
 * manifest meta-data.
 */
package com.solravik.igame.tools;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphicUtil
{
    //graphic section field
    public static final String SectionGPU = "gpu";
    public static final String SectionFilterMode = "filter_mode";
    public static final String SectionInclude = "include_device";
    public static final String SectionExclude = "exclude_device";
    public static final String SectionArguments = "command_line_arguments";

    public static final String FeatureEnabled = "enabled";
    public static final String FeatureGPUSkinning = "gpu-skinning";
    public static final String FeatureVulkan = "vulkan";
    public static final String FeatureGFXJobs = "gfx-jobs";

    /**
     * These values use the bit layout that isVersionCompatible decodes; for example, 4198400 gives
     * major 1, minor 1, patch 0.
     */
    private static final int VULKAN_1_0 = 4194304;
    private static final int VULKAN_1_1 = 4198400;
    private static final int VULKAN_1_2 = 4202496;
    private static final int VULKAN_1_3 = 4206592;
    private static final String sVULKAN_1_0 = "vulkan_1_0";
    private static final String sVULKAN_1_1 = "vulkan_1_1";
    private static final String sVULKAN_1_2 = "vulkan_1_2";
    private static final String sVULKAN_1_3 = "vulkan_1_3";

    public static final String GLESRenderer = "Renderer";


    //gpu id
    public String sDeviceModel = null;

    /**
     * Returns -1 without ETC2 texture compression. It returns 1 when ETC2 and all eleven other
     * listed features are nonzero, and 0 when ETC2 is present but any of them is missing. A
     * missing key throws JSONException to the caller.
     */
    private int determineHardwareLevel(JSONObject deviceProperties) throws JSONException
    {
        JSONObject features = deviceProperties.getJSONObject("features");
        boolean hasETC2Compression = features.getInt("textureCompressionETC2") != 0;
        boolean hasAstcCompression = features.getInt("textureCompressionASTC_LDR") != 0;
        boolean hasImageCubeArray = features.getInt("imageCubeArray") != 0;
        boolean hasIndependentBlend = features.getInt("independentBlend") != 0;
        boolean hasGeometryShader = features.getInt("geometryShader") != 0;
        boolean hasTessellationShader = features.getInt("tessellationShader") != 0;
        boolean hasFullDrawIndexUint32 = features.getInt("fullDrawIndexUint32") != 0;
        boolean hasSampleRateShading = features.getInt("sampleRateShading") != 0;
        boolean hasFragmentStoresAndAtomics = features.getInt("fragmentStoresAndAtomics") != 0;
        boolean hasShaderImageGatherExtended = features.getInt("shaderImageGatherExtended") != 0;
        boolean hasShaderUniformBufferArrayDynamicIndexing = features.getInt("shaderUniformBufferArrayDynamicIndexing") != 0;
        boolean hasShaderSampledImageArrayDynamicIndexing = features.getInt("shaderSampledImageArrayDynamicIndexing") != 0;

        if (hasETC2Compression)
        {
            if (hasFullDrawIndexUint32
                    && hasImageCubeArray
                    && hasIndependentBlend
                    && hasGeometryShader
                    && hasTessellationShader
                    && hasSampleRateShading
                    && hasAstcCompression
                    && hasFragmentStoresAndAtomics
                    && hasShaderImageGatherExtended
                    && hasShaderUniformBufferArrayDynamicIndexing
                    && hasShaderSampledImageArrayDynamicIndexing)
            {
                return 1;
            }
            else
            {
                return 0;
            }
        }
        else
        {
            return -1;
        }
    }

    /**
     * Returns the packed apiVersion integer, in the layout isVersionCompatible decodes.
     */
    private int determineHardwareVersion(JSONObject deviceProperties) throws JSONException
    {
        JSONObject properties = deviceProperties.getJSONObject("properties");
        return properties.getInt("apiVersion");
    }

    private String determineHardwareModel(JSONObject deviceProperties) throws JSONException
    {
        JSONObject properties = deviceProperties.getJSONObject("properties");
        return properties.getString("deviceName");
    }

    /**
     * The variablePointers flag is read from "variablePointerFeatures" and, if that fails, from
     * the VK_KHR_variable_pointers extension block; if both fail it counts as false. The result is
     * 0 only with variable pointers and at least 16 storage buffers per stage. Example: true with
     * a limit of 12 gives -1. A missing properties or limits object throws.
     */
    private int determineHardwareCompute(JSONObject deviceProperties)throws JSONException
    {
        boolean hasVariablePointer = false;
        try {
            JSONObject variablePointerFeatures = deviceProperties.getJSONObject("variablePointerFeatures");
            hasVariablePointer = variablePointerFeatures.getInt("variablePointers") != 0;
        } catch (JSONException e) {
            try {
                JSONObject varPtrs = deviceProperties.getJSONObject("VK_KHR_variable_pointers");
                JSONObject pointerFeaturesKHR = varPtrs.getJSONObject("variablePointerFeaturesKHR");
                hasVariablePointer = pointerFeaturesKHR.getInt("variablePointers") != 0;
            } catch (JSONException e1) {
                hasVariablePointer = false;
            }
        }

        JSONObject properties = deviceProperties.getJSONObject("properties");
        JSONObject limits = properties.getJSONObject("limits");
        int maxPerStageDescriptorStorageBuffers = limits.getInt("maxPerStageDescriptorStorageBuffers");

        Log.d("Vulkan", properties.getString("deviceName")
                + ": variablePointers=" + hasVariablePointer + " maxPerStageDescriptorStorageBuffers=" + maxPerStageDescriptorStorageBuffers);

        if (hasVariablePointer && maxPerStageDescriptorStorageBuffers >= 16) {
            return 0;
        } else {
            return -1;
        }
    }

    public native String nativeGetVkJSON();
    public native String nativeGetGLESDevice();

    /**
     * Splits each line at ':' and replaces spaces in the key with underscores, so "model name : X"
     * becomes model_name=X. Repeated keys are overwritten, so on multi-core output the last
     * processor block wins. A value containing ':' is cut at that colon. A line such as "key:"
     * with nothing after the colon splits to one part and is skipped.
     */
    static public Map<String, String> getCPUInfo() throws IOException
    {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
        Map<String, String> cpuInfo = new HashMap<>();
        String line;

        while ((line = reader.readLine()) != null)
        {
            String[] parts = line.split(":");
            if (parts.length > 1)
            {
                cpuInfo.put(parts[0].trim().replace(" ", "_"), parts[1].trim());
            }
        }

        reader.close();
        return cpuInfo;
    }

    /**
     * Case-insensitive substring test against five Build fields. The empty check matters because
     * an empty string is contained in every string and would match any device.
     */
    private boolean CheckDevice(String device)
    {
        if (device == null || device.isEmpty())
        {
            return false;
        }

        if (Build.MODEL.toLowerCase().contains(device.toLowerCase()) ||
                Build.DEVICE.toLowerCase().contains(device.toLowerCase()) ||
                Build.PRODUCT.toLowerCase().contains(device.toLowerCase()) ||
                Build.HARDWARE.toLowerCase().contains(device.toLowerCase()) ||
                Build.FINGERPRINT.toLowerCase().contains(device.toLowerCase()))
        {
            return true;
        }

        return false;
    }

    static public String GetDeviceFingerprint()
    {
        return "FINGERPRINT:" + Build.FINGERPRINT + " | MODEL:" + Build.MODEL + " | DEVICE:" + Build.DEVICE + " | PRODUCT:"
                + Build.PRODUCT + " | HARDWARE:" + Build.HARDWARE;
    }

    static public String GetBuildSocModel()
    {
        return Build.SOC_MODEL;
    }

    static public String GetBuildModel()
    {
        return Build.MODEL;
    }

    /**
     * Returns the system feature that carries the Vulkan hardware version, with its packed version
     * field, or null if the system does not list it.
     */
    private FeatureInfo CheckSystemVulkanInfo(final Activity activity)
    {
        FeatureInfo[] sysFeatures = activity.getPackageManager().getSystemAvailableFeatures();

        if (sysFeatures != null)
        {
            for (FeatureInfo feature : sysFeatures)
            {
                if (PackageManager.FEATURE_VULKAN_HARDWARE_VERSION.equals(feature.name))
                {
                    Log.d("Vulkan", feature.name + "=0x" + Integer.toHexString(feature.version));
                    return feature;
                }
            }
        }

        return null;
    }

    /**
     * Reads the boolean "forceGLES" from the app's manifest meta-data; false if the key is absent.
     * With no meta-data bundle, the null access is caught and the result is false.
     */
    private boolean CheckGLESOnly(final Activity activity)
    {
        try
        {
            PackageManager pm = activity.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            return metaData.getBoolean("forceGLES");
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * sDeviceModel must be non-empty, or every device fails. The "filter_mode" value names another
     * key in the same object that holds the filter list. The first entry whose "gpu" string
     * contains sDeviceModel (ignoring case) decides the result: with no include_device key it
     * passes; otherwise it passes only if CheckDevice matches some listed name. Example: gpu "abc
     * 640" with sDeviceModel "ABC" matches. An empty include list fails, and so does any missing
     * key, through the catch.
     */
    private boolean CheckGPUSkinningSupport(final JSONObject gpu_skinning)
    {
        if (sDeviceModel == null || sDeviceModel.isEmpty())
        {
            return false;
        }

        try
        {
            boolean enabled = gpu_skinning.getBoolean(FeatureEnabled);
            if (!enabled)
            {
                return false;
            }

            //get filter mode and filtered mode
            String filter_mode = gpu_skinning.getString(SectionFilterMode);
            if (!gpu_skinning.has(filter_mode))
            {
                return false;
            }

            //get filtered device list according to filter mode
            JSONArray filtered_device_list = gpu_skinning.getJSONArray(filter_mode);
            //if filtered device number is 0
            if (filtered_device_list.length() <= 0)
            {
                return false;
            }

            boolean found_gpu_device = false;

            for (int i = 0; i < filtered_device_list.length(); i++)
            {
                JSONObject filter_object = filtered_device_list.getJSONObject(i);
                String device_json_name = filter_object.getString(SectionGPU);
                if (device_json_name.toLowerCase().contains(sDeviceModel.toLowerCase()))
                {
                    found_gpu_device = true;
                }

                // This entry decides the result: each path below returns, so later entries are
                // never examined.
                if (found_gpu_device)
                {
                    if (!filter_object.has(SectionInclude))
                    {
                        return true;
                    }

                    JSONArray include_device_list = filter_object.getJSONArray(SectionInclude);
                    if (include_device_list.length() > 0)
                    {
                        for (int ii = 0; ii < include_device_list.length(); ii++)
                        {
                            if (CheckDevice(include_device_list.getString(ii)))
                            {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same matching rules as CheckGPUSkinningSupport, applied to the gfx-jobs section.
     */
    private boolean CheckGFXJobsSupport(final JSONObject gfx_jobs)
    {
        if (sDeviceModel == null || sDeviceModel.isEmpty())
        {
            return false;
        }

        try
        {
            boolean enabled = gfx_jobs.getBoolean(FeatureEnabled);
            if (!enabled)
            {
                return false;
            }

            //get filter mode and filtered mode
            String filter_mode = gfx_jobs.getString(SectionFilterMode);
            if (!gfx_jobs.has(filter_mode))
            {
                return false;
            }

            //get filtered device list according to filter mode
            JSONArray filtered_device_list = gfx_jobs.getJSONArray(filter_mode);
            //if filtered device number is 0
            if (filtered_device_list.length() <= 0)
            {
                return false;
            }

            boolean found_gpu_device = false;

            for (int i = 0; i < filtered_device_list.length(); i++)
            {
                JSONObject filter_object = filtered_device_list.getJSONObject(i);
                String device_json_name = filter_object.getString(SectionGPU);
                if (device_json_name.toLowerCase().contains(sDeviceModel.toLowerCase()))
                {
                    found_gpu_device = true;
                }

                if (found_gpu_device)
                {
                    if (!filter_object.has(SectionInclude))
                    {
                        return true;
                    }

                    JSONArray include_device_list = filter_object.getJSONArray(SectionInclude);
                    if (include_device_list.length() > 0)
                    {
                        for (int ii = 0; ii < include_device_list.length(); ii++)
                        {
                            if (CheckDevice(include_device_list.getString(ii)))
                            {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Unpacks bits 22 and up as major, bits 12–21 as minor, and bits 0–11 as patch. Example:
     * device 4202496 is 1.2.0 and required 4206592 is 1.3.0, so major 1 equals 1, minor 2 ≤ 3,
     * patch 0 ≤ 0, and the result is true. A device at 2.0.0 fails on the major check.
     */
    private boolean isVersionCompatible(int requiredVersion, int deviceVersion)
    {
        int major = (deviceVersion >> 22) & 0x3FF;
        int minor = (deviceVersion >> 12) & 0x3FF;
        int patch = (deviceVersion >> 0) & 0xFFF;

        int major_require = (requiredVersion >> 22) & 0x3FF;
        int minor_require = (requiredVersion >> 12) & 0x3FF;
        int patch_require = (requiredVersion >> 0) & 0xFFF;

        return (major == major_require && minor <= minor_require && patch <= patch_require);
    }

    /**
     * Stores "" under the vulkan key whatever the JSON says, and appends nothing to cmd.
     */
    public void ProcessVulkanSupport(final Activity activity, final JSONObject vulkan, StringBuilder cmd)
    {
        SharePreferenceUtil.saveString(activity, FeatureVulkan, "");
    }

    public void ProcessGPUSkinningSupport(final Activity activity, final JSONObject gpu_skinning, StringBuilder cmd)
    {
        try
        {
            if (CheckGPUSkinningSupport(gpu_skinning))
            {
                // The leading space separates this argument from whatever the builder already
                // holds. If command_line_arguments is missing, the JSONException skips both the
                // append and the preference write.
                final String metal_str = String.format(" %s", gpu_skinning.getString(SectionArguments));
                cmd.append(metal_str);

                SharePreferenceUtil.saveString(activity, FeatureGPUSkinning, metal_str);
            }
            else
            {
                SharePreferenceUtil.saveString(activity, FeatureGPUSkinning, "");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public void ProcessGFXJobsSupport(final Activity activity, final JSONObject gfx_jobs, StringBuilder cmd)
    {
        try
        {
            if (CheckGFXJobsSupport(gfx_jobs))
            {
                final String metal_str = String.format(" %s", gfx_jobs.getString(SectionArguments));
                cmd.append(metal_str);

                // The stored string includes the leading space, so concatenating stored values
                // gives the same text as the builder.
                SharePreferenceUtil.saveString(activity, FeatureGFXJobs, metal_str);
            }
            else
            {
                SharePreferenceUtil.saveString(activity, FeatureGFXJobs, "");
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Pairs a packed Vulkan version number with its name string.
     */
    class VulkanVersion
    {
        public int VulkanVersion;
        public String VulkanName;

        VulkanVersion(int vulkanVer, String vulkanName)
        {
            VulkanVersion = vulkanVer;
            VulkanName = vulkanName;
        }
    }
}
