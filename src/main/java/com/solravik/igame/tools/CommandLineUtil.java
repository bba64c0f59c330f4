/*
 * Builds extra engine command-line arguments from the "Android" section of the Graphics.json
 * asset, and stores each feature's result in shared preferences. getInstance lazily creates one
 * shared instance that holds a GraphicUtil. initActivity must be called before any method touches
 * preferences or assets. ProcessJsonConfig walks the command_line entries and passes each known
 * feature name to GraphicUtil, which appends arguments to a shared StringBuilder and records its
 * decision. ProcessPlayerCommandLineArgument reuses the stored values when they exist and
 * otherwise reruns the config; ClearConfig removes them so the asset is read again.
 */
package com.solravik.igame.tools;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommandLineUtil
{
    private Activity mActivity;

    /**
     * Volatile so that the unlocked read in getInstance sees a fully constructed instance.
     */
    private static volatile CommandLineUtil mInstance;
    public static final String SectionName = "name";
    public static final String SectionCommandLine = "command_line";
    public static final String SectionPlatformName = "Android";

    private GraphicUtil mGraphicUtilInstance;

    static public CommandLineUtil getInstance()
    {
        if (mInstance == null)
        {
            synchronized (CommandLineUtil.class)
            {
                if (mInstance == null)
                {
                    // init runs before the instance is published, so no thread can see a null
                    // mGraphicUtilInstance.
                    CommandLineUtil instance = new CommandLineUtil();
                    instance.init();
                    mInstance = instance;
                }
            }
        }

        return  mInstance;
    }

    public void initActivity(Activity activity)
    {
        mActivity = activity;
    }

    public Activity getActivity()
    {
        return mActivity;
    }

    /**
     * The returned argument string is discarded, so only the preference writes made during
     * processing remain. Failures such as a missing activity or asset are printed and otherwise
     * ignored.
     */
    public static void InitConfig()
    {
        try
        {
            JSONObject root_config = getInstance().LoadConfig();
            ProcessJsonConfig(root_config);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Removes only the vulkan and gpu-skinning keys; the gfx-jobs value stays stored. Once both
     * keys are gone, the next ProcessPlayerCommandLineArgument call reloads the asset.
     */
    public static void ClearConfig()
    {
        Activity activity = getInstance().getActivity();
        if (activity != null)
        {
            SharePreferenceUtil.removeKey(activity, GraphicUtil.FeatureVulkan);
            SharePreferenceUtil.removeKey(activity, GraphicUtil.FeatureGPUSkinning);
        }
    }

    /**
     * Processes a caller-supplied JSON string the same way as InitConfig; malformed JSON is
     * dropped silently and no preference changes.
     */
    public static void UpdateConfig(String config)
    {
        try
        {
            JSONObject root_config = new JSONObject(config);
            ProcessJsonConfig(root_config);
        }
        catch (JSONException e)
        {
        }
    }

    public static void ManualSet(String key, String value)
    {
        Activity activity = getInstance().getActivity();
        if (activity != null)
        {
            SharePreferenceUtil.saveString(activity, key, value);
        }
    }

    /**
     * Example:
     * {"Android":{"command_line":[{"name":"gpu-skinning",...,"command_line_arguments":"-x"}]}}
     * returns " -x" if the device passes the check. Unknown names are skipped. A JSONException on
     * any entry returns "" and discards the partial builder, but preferences written for earlier
     * entries stay.
     */
    private static String ProcessJsonConfig(JSONObject json)
    {
        if (json != null)
        {
            StringBuilder cmd_line_builder = new StringBuilder();
            try
            {
                JSONObject android_sections = json.getJSONObject(SectionPlatformName);
                if (android_sections != null)
                {
                    JSONArray commandlines = android_sections.getJSONArray(SectionCommandLine);
                    for (int i = 0; i < commandlines.length(); i++)
                    {
                        JSONObject command = commandlines.getJSONObject(i);
                        String command_name = command.getString(SectionName);
                        switch (command_name)
                        {
                            case GraphicUtil.FeatureVulkan:
                                getInstance().mGraphicUtilInstance.ProcessVulkanSupport(getInstance().getActivity(), command, cmd_line_builder);
                                break;
                            case GraphicUtil.FeatureGPUSkinning:
                                getInstance().mGraphicUtilInstance.ProcessGPUSkinningSupport(getInstance().getActivity(), command, cmd_line_builder);
                                break;
                            case GraphicUtil.FeatureGFXJobs:
                                getInstance().mGraphicUtilInstance.ProcessGFXJobsSupport(getInstance().getActivity(), command, cmd_line_builder);
                                break;
                            default:
                                break;
                        }
                    }

                    return cmd_line_builder.toString();
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return "";
    }

    public String ProcessPlayerCommandLineArgument()
    {
        if (getActivity() == null)
        {
            return "";
        }

        // If neither key exists, the config is processed here, and that processing writes both
        // keys, so later calls take the cached branch.
        if (!SharePreferenceUtil.contains(getActivity(), GraphicUtil.FeatureVulkan)
                && !SharePreferenceUtil.contains(getActivity(), GraphicUtil.FeatureGPUSkinning))
        {
            JSONObject root_config = null;
            try
            {
                root_config = LoadConfig();
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            // If loading failed, root_config is still null and ProcessJsonConfig returns "".
            return ProcessJsonConfig(root_config);
        }
        else
        {
            // A missing key adds " ". The stored gfx-jobs value is not part of this result.
            return SharePreferenceUtil.getString(getActivity(), GraphicUtil.FeatureVulkan, " ")
                    + SharePreferenceUtil.getString(getActivity(), GraphicUtil.FeatureGPUSkinning, " ");
        }
    }

    private JSONObject LoadConfig() throws JSONException, IOException
    {
        // Requires initActivity to have been called. The whole asset is read in one read call
        // sized by available().
        InputStream inputStream = getActivity().getAssets().open("Graphics.json");
        int size = inputStream.available();
        byte[] buffer = new byte[size];
        inputStream.read(buffer);
        inputStream.close();
        String graphic_json_cfg = new String(buffer, "UTF-8");

        return new JSONObject(graphic_json_cfg);
    }

    /** Data member init **/
    private void init()
    {
        mGraphicUtilInstance = new GraphicUtil();
    }
}
