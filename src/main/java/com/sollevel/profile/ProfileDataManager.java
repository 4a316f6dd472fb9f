/*
 * Takes a downloaded profile into use in a fixed order under one lock. It fills gaps in the update
 * from the active profile, validates it, then loads its directories into the Wi-Fi database. Only
 * then does it swap the profile folders on disk, swap the databases and reload the configuration.
 * Every exit goes through finish, so each call broadcasts exactly one OMProvisionEvent, on success
 * or failure. The update folder is only read as the source and is not emptied here.
 */
package com.sollevel.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.sollevel.config.ConfigManager;
import com.sollevel.config.DirectoryEntry;
import com.sollevel.eventbus.EventBus;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.provision.status.OperationState;
import com.sollevel.provision.status.ProvisionResult;
import com.sollevel.storage.WifiNetworkHelper;
import com.sollevel.util.FileHelper;
import com.sollevel.util.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Makes a downloaded profile the active one. The download lands in the private directory
 * "Profile_update"; after it is checked and its directories are loaded into the spare Wi-Fi
 * database, it is copied over "Profile", the databases are swapped and the profile is reloaded.
 */
public class ProfileDataManager
{
    private static final String TAG = "OM.ProfileDataManager";

    /**
     * A folder carried over from the active profile together with the directory files when
     * directoryFound is false.
     */
    private static final String CERTIFICATE_DIR = "Custom";

    /**
     * Only SUCCESS maps to a successful provision event; the three failure values all report
     * FAILURE and differ only in what the caller gets back.
     */
    public enum ProcessResult
    {
        SUCCESS,
        /** The downloaded profile is missing or unreadable */
        INVALID_PROFILE,
        /** A directory file is missing or unreadable */
        DIRECTORY_LOAD_FAILED,
        /** The new profile could not be copied into place */
        ACTIVATION_FAILED
    }

    private static ProfileDataManager instance;

    private final Context context;

    private ProfileDataManager(Context context)
    {
        this.context = context;
    }

    public static synchronized ProfileDataManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new ProfileDataManager(context);
        }
        return instance;
    }

    /**
     * Processes what was downloaded into "Profile_update". A part that was not downloaded (its
     * flag false) is taken over from the active profile. On SUCCESS the new profile is active
     * and an OMProvisionEvent is broadcast.
     *
     * @param directoryFound the directory files were downloaded
     * @param policyFound    the policy was downloaded
     * @param profileFound   the profile was downloaded
     * @param isUpdate       false for the first profile, from activation; true for a later update
     * @param handler        if not null, gets progress code 2 when processing starts
     */
    public synchronized ProcessResult processDownloadedData(boolean directoryFound, boolean policyFound, boolean profileFound,
            boolean isUpdate, Handler handler)
    {
        // Sent before any work, so the receiver hears that processing started even when it then
        // fails.
        if (handler != null)
        {
            Message message = new Message();
            message.what = 2;
            handler.sendMessage(message);
        }
        // getDir creates a missing folder, so on a first provision activeDir exists but may be
        // empty, and keep then finds nothing to copy.
        File activeDir = context.getDir(ConfigManager.PROFILE_DIR, Context.MODE_PRIVATE);
        File updateDir = context.getDir(ConfigManager.UPDATE_DIR, Context.MODE_PRIVATE);
        Logger.i(TAG, String.format("processing downloaded data: directory=%b policy=%b profile=%b update=%b", directoryFound, policyFound,
                profileFound, isUpdate));

        // Parts are carried over before validation so the update reads as a complete profile. A
        // policy-only download, for example, gets the active profile file copied in first.
        if (!profileFound)
        {
            keep(activeDir, updateDir, ConfigManager.PROFILE_FILE);
        }
        if (!policyFound)
        {
            keep(activeDir, updateDir, ConfigManager.POLICY_FILE);
        }

        ConfigManager update = ConfigManager.getUpdateInstance(context);
        if (!update.isValid())
        {
            Logger.e(TAG, "downloaded profile is not valid");
            return finish(isUpdate, ProcessResult.INVALID_PROFILE);
        }
        // The directory names come from the validated update profile. When no directory was
        // downloaded, the files it names are copied from the active profile, and a name the active
        // profile lacks is skipped by keep.
        if (!directoryFound)
        {
            for (DirectoryEntry entry : update.getDirectoryXmlList())
            {
                keep(activeDir, updateDir, entry.getFileName());
            }
            keep(activeDir, updateDir, CERTIFICATE_DIR);
        }

        // This runs before any profile folder moves, so a failure returns with the active folder
        // unchanged. If prepareDirectoryDB fails, loadWifiRecords is not called.
        if (!WifiNetworkHelper.prepareDirectoryDB(context, false) || !WifiNetworkHelper.loadWifiRecords(context))
        {
            Logger.e(TAG, "directory data could not be loaded");
            return finish(isUpdate, ProcessResult.DIRECTORY_LOAD_FAILED);
        }

        try
        {
            File staging = new File(activeDir.getParentFile(), activeDir.getName() + "_staging");
            File backup = new File(activeDir.getParentFile(), activeDir.getName() + "_backup");
            FileHelper staged = new FileHelper(staging.getAbsolutePath());
            // Leftovers from a run that stopped midway are removed first, so the copy starts from
            // an empty folder and the rename targets are free.
            if (staging.exists())
            {
                staged.delete();
            }
            staged.mkdirs();
            // Copying rather than moving leaves the update folder intact, so the download is still
            // there if a later step fails.
            staged.copyDir(updateDir);
            FileHelper old = new FileHelper(backup.getAbsolutePath());
            if (backup.exists())
            {
                old.delete();
            }
            // Up to here the active folder is untouched. If this rename fails, the staged copy
            // stays until the next run deletes it.
            if (!activeDir.renameTo(backup))
            {
                throw new IOException("cannot move the active profile aside");
            }
            if (!staging.renameTo(activeDir))
            {
                // Puts the old profile back under its name before the failure is reported.
                backup.renameTo(activeDir);
                throw new IOException("cannot move the new profile into place");
            }
            old.delete();
        }
        catch (Exception e)
        {
            // Any exception, including one from the copy, ends here. The Wi-Fi records were
            // already loaded but the databases have not been swapped.
            Logger.e(TAG, "cannot make the new profile active: " + e.getMessage());
            return finish(isUpdate, ProcessResult.ACTIVATION_FAILED);
        }

        // The order is files, then databases, then configuration; getInstance after reload
        // supplies the profile id and version that are logged.
        WifiNetworkHelper.swapInstances(context);
        ConfigManager.reload();
        ConfigManager active = ConfigManager.getInstance(context);
        Logger.i(TAG, String.format("profile %s version %s is active", active.getProfileID(), active.getProfileVersion()));
        return finish(isUpdate, ProcessResult.SUCCESS);
    }

    /**
     * Copies a file or folder of the active profile into the update, unless the update has it.
     */
    private void keep(File activeDir, File updateDir, String name)
    {
        File source = new File(activeDir, name);
        File target = new File(updateDir, name);
        // A downloaded part is never overwritten: nothing is copied when the update already has
        // the name or the active profile lacks it.
        if (name == null || !source.exists() || target.exists())
        {
            return;
        }
        // A failed copy is only logged. Processing goes on, and validation or directory loading
        // then decides whether the result is usable.
        try
        {
            FileHelper helper = new FileHelper(target.getAbsolutePath());
            if (source.isDirectory())
            {
                helper.copyDir(source);
            }
            else
            {
                helper.copyFile(source);
            }
            Logger.i(TAG, String.format("kept %s of the active profile", name));
        }
        catch (Exception e)
        {
            Logger.e(TAG, String.format("cannot keep %s: %s", name, e.getMessage()));
        }
    }

    /**
     * Maps the local result to the two values the event carries, then returns it unchanged. For
     * example, DIRECTORY_LOAD_FAILED on an update becomes UPDATE_COMPLETED with FAILURE.
     */
    private ProcessResult finish(boolean isUpdate, ProcessResult result)
    {
        EventBus.getInstance().broadcast(new OMProvisionEvent(isUpdate ? OperationState.UPDATE_COMPLETED : OperationState.PROVISION_COMPLETED,
                result == ProcessResult.SUCCESS ? ProvisionResult.SUCCESS : ProvisionResult.FAILURE));
        return result;
    }
}
