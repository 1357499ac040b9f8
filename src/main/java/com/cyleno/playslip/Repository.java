package com.cyleno.playslip;

import com.cyleno.core.api.Lottery;
import com.cyleno.core.api.TicketConfig;
import com.cyleno.playslip.ui.wizard.SetupWizardIterator;
import com.cyleno.ui.impl.Utilities;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileChooserBuilder;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.util.NbBundle;
import org.openide.util.NbPreferences;
import org.openide.util.Parameters;
import org.openide.util.RequestProcessor;

/**
 * API for maintaining a collection on known playslip configurations.
 */
public class Repository {

    /** Maps the playslip config to the file-configuration. */
    private final Map<PlayslipConfig, FileObject> config2file = new HashMap<>(100);

    /** Set of all playslip configs that are hard-wired. */
    private final Set<PlayslipConfig> systemConfigs = new HashSet<>(100);

    
    /** Messages logged by this class. */
    private static final Logger LOGGER = Logger.getLogger(Repository.class.getName());

    /** Processor for asynchronous retrieve of playslips. */
    private static final RequestProcessor RP = new RequestProcessor(Repository.class);
    
    /** The extension that a playslip-file will have. */
    public static final String DEFAULT_EXTENSION = ".playslip";
    
    
    /** Do not allow instantiation of this class. */
    private Repository() {
    }

    /**
     * Load the repository of playslips and notify the
     * loader-listener when loading of all known playslips
     * has been finished.
     */
    public static Repository load(ChangeListener loadingListener) {
        Repository res = new Repository();
        res.startLoading(loadingListener);

        return res;
    }

    /**
     * Produce a list of all playslips that are compatible with the
     * ticket-configuration of the current lottery.
     * @return List with all playslip configurations; Never null.
     */
    public List<PlayslipConfig> getPlayslips() {
        // Only playslips compatible with the current lottery's ticket configuration are returned.
        // All others stay in the repository.
        TicketConfig ticketConfig = Lottery.getCurrent().getTicketConfig();
        List<PlayslipConfig> all = getAllPlayslips();
        List<PlayslipConfig> res = new ArrayList<>(all.size());

        for (PlayslipConfig config : all) {
            if (config.isCompatibleWith(ticketConfig)) {
                res.add(config);
            }
        }

        return res;
    }

    /**
     * Retrieve all known playslips.
     */
    public List<PlayslipConfig> getAllPlayslips() {
        ArrayList<PlayslipConfig> res = new ArrayList<>(config2file.keySet());
        final Collator collator = Collator.getInstance();

        Collections.sort(
                res,
                new Comparator<PlayslipConfig>() {

                    public int compare(PlayslipConfig o1, PlayslipConfig o2) {
                        // Ordering is by name, then country, then author, using the default
                        // locale's collator. Entries equal on all three keep no defined relative
                        // order.
                        int res = collator.compare(o1.getName(), o2.getName());
                        if (res == 0) {
                            res = collator.compare(o1.getCountry(), o2.getCountry());
                            if (res == 0) {
                                res = collator.compare(o1.getAuthor(), o2.getAuthor());
                            }
                        }
                        return res;
                    }
                });

        return res;
    }

    /**
     * Remove the given playslip from the repository.
     *
     * @throws IOException
     *          In case the config is immutable or the stored
     *          preferences cannot be modified.
     */
    public void remove(PlayslipConfig playslip) throws IOException {
        if (isReadonly(playslip)) {
            throw new IOException(
                    "Cannot remove readonly playslip configuration.");
        }

        FileObject fo = this.config2file.get(playslip);
        // A config that is unknown, or whose FileObject has no local File, is silently ignored.
        // Without a File there is no canonical path to serve as the preference key.
        if (null == fo || null == FileUtil.toFile(fo)) {
            return;
        }

        this.config2file.remove(playslip);
        
        Preferences prefs = NbPreferences.forModule(Repository.class).node("playslips");
        File file = FileUtil.toFile(fo);

        // The key has to match the canonical path written by add(PlayslipConfig, FileObject).
        // Otherwise the entry would survive and reappear on the next load.
        prefs.remove(file.getCanonicalPath());
    }

    /**
     * Add a playslip that is stored at the specified location.<br/>
     * The adding of the playslip-configuration can Only succeed, if the
     * file can be accessed.
     *
     * @param playslipConfigFile
     *          File from which to load the playslip configuration file.
     * @return
     *      The recognized playslip config or <code>null</code> in
     *      case the file does not contain a valid playslip configuration.
     * @throws IOException
     *      In case the playslip configuration file could either not be
     *      found/accessed or stored in the preferences.
     */
    public PlayslipConfig add(File playslipConfigFile) throws IOException {
        playslipConfigFile = FileUtil.normalizeFile(playslipConfigFile);
        FileObject fo = FileUtil.toFileObject(playslipConfigFile);
        if (null == fo) {
            throw new IOException(NbBundle.getMessage(Repository.class, "Err_FileNotFound"));
        }

        // Early exit in case the file has already been registered (or else
        // it will be added twice, which would be very annoying to the user):
        if (this.config2file.values().contains(fo)) {
            for (Map.Entry<PlayslipConfig, FileObject> e : this.config2file.entrySet()) {
                if (fo.equals(e.getValue())) {
                    return e.getKey();
                }
            }

            return null;
        }

        // Try to parse the file as playslip configuration file:
        Parser parser = new Parser();
        PlayslipConfig config = parser.parse(fo);
        if (null == config) {
            return null;
        }

        // Register the added playslip:
        add(config, fo);
        
        return config;
    }
    
    /**
     * Add internal configuration of playslip and the corresponding
     * file-object.
     */
    private void add(PlayslipConfig config, FileObject fo) throws IOException {
        // The preference key is the canonical path and the value is the config name. startLoading
        // later reads only the keys, so the stored name is never used to restore the config.
        this.config2file.put(config, fo);
        
        Preferences prefs = NbPreferences.forModule(Repository.class).node("playslips");
        File playslipConfigFile = FileUtil.toFile(fo);
        prefs.put(playslipConfigFile.getCanonicalPath(), config.getName());
    }

    /**
     * Determine whether the given playslip config is read-only.
     */
    public boolean isReadonly(PlayslipConfig playslip) {
        return this.systemConfigs.contains(playslip);
    }

    /**
     * Retrieve the location from which that specified playslip
     * configuration has been loaded.<br/>
     * May be <code>null</code> in case the requested configuration
     * is unknown to this repository.
     */
    public String getLocation(PlayslipConfig playslip) {
        FileObject fo = this.config2file.get(playslip);
        if (null == fo) {
            return null;
        }

        return fo.getPath();
    }

    /**
     * Define the given playslip config to be the default.
     * The playslip config to be set as default must have been
     * previously added to this repository.
     */
    public void makeDefault(PlayslipConfig playslip) {
        Parameters.notNull("playslip", playslip);

        FileObject fo = this.config2file.get(playslip);
        // This is only an assert. With assertions disabled, an unknown config reaches
        // FileUtil.toFile with a null argument.
        assert null != fo;

        try {
            // The default is stored per lottery in the lottery's own preferences, unlike the list
            // of playslips, which is stored per module.
            Preferences prefs = Lottery.getCurrent().getPreferences();
            prefs = Utilities.nodeForClass(prefs, Repository.class);

            File file = FileUtil.toFile(fo);
            // Files that live only in the config filesystem have no local File, so their
            // filesystem path is stored instead. getDefaultPlayslipFile resolves these through
            // FileUtil.getConfigFile.
            String fileName = (null == file ? fo.getPath() : file.getCanonicalPath());

            prefs.put("defaultPlayslip", fileName);
        } catch (IOException ioE) {
            LOGGER.log(Level.WARNING, "Cannot set the default playslip format.", ioE);
        }
    }

    /**
     * Retrieve the playslip configuration that has been set as the
     * default of the current lottery.
     * @return The default config or <code>null</code> in case none
     *      is defined.
     */
    public static PlayslipConfig getDefaultPlayslip() {
        FileObject fo = getDefaultPlayslipFile();
        if (null == fo) {
            return null;
        }

        Parser parser = new Parser();
        try {
            // This returns a new parse of the file, not the instance held in config2file. Compare
            // with isDefaultPlayslip rather than equals on the result when identity matters.
            return parser.parse(fo);
        } catch (IOException ioE) {
            LOGGER.log(
                    Level.INFO,
                    "Error while parsing the default playslip configuration.",
                    ioE);
        }

        return null;
    }
    
    /**
     * Determine whether the given playslip configuration is the default
     * playslip configuration for the current lottery.
     * @param config Playslip configuration to be checked; Never null.
     * @return <code>True</code> in case the given configuration <i>is</i>
     *      the default configuration; <code>false</code> otherwise.
     */
    public boolean isDefaultPlayslip(PlayslipConfig config) {
        FileObject fo = getDefaultPlayslipFile();
        if (null == fo) {
            return false;
        }
        
        FileObject playslipFile = this.config2file.get(config);
        // The comparison is done through the FileObject, so a config counts as default when it was
        // loaded from the default file, whatever its content.
        return fo.equals(playslipFile);
    }
    
    /**
     * Retrieve the file where the configuration of the default playslip of
     * the current lottery. 
     * @return File containing the playslip configuration; <code>null</code>
     *      in case the default configuration could not be identified.
     */
    private static FileObject getDefaultPlayslipFile() {
        Preferences prefs = Lottery.getCurrent().getPreferences();
        prefs = Utilities.nodeForClass(prefs, Repository.class);

        String fileName = prefs.get("defaultPlayslip", null);
        if (null == fileName) {
            // In case no default playslip has been set, check whether
            // there is a "default.playslip" in the lottery-folder:
            File configFile = getPlayslipFileFromLotteryDir();
            if (null == configFile) {
                return null;
            }

            fileName = configFile.getAbsolutePath();
        }

        // The stored name is first tried as a config-filesystem path and only then as a disk path,
        // which matches the two forms makeDefault can write.
        FileObject fo = FileUtil.getConfigFile(fileName);
        if (null == fo) {
            File file = new File(fileName);
            fo = FileUtil.toFileObject(FileUtil.normalizeFile(file));
            if (null == fo) {
                return null;
            }
        }

        return fo;
    }

    /**
     * Lookup a file "default.playslip" within the directory of the current
     * lottery.
     * @return File containing the playslip-config; <code>null</code> in case
     *      a playslip file does not exist in the lottery-directory.
     */
    private static File getPlayslipFileFromLotteryDir() {
        File lotteryDir = Lottery.getCurrent().getLotteryDir();
        File configFile = new File(lotteryDir, "default.playslip");
        // The file must exist, be readable and be a regular file. A directory named
        // default.playslip is ignored.
        if (!configFile.exists() || !configFile.canRead() || !configFile.isFile()) {
            return null;
        }

        return configFile;
    }

    /**
     * Start loading all playslips (asynchronously) and notify the
     * listener when loading is completed.
     * @param loadingListener Listener to be notified when the
     *      loading process is finished.
     */
    private void startLoading(final ChangeListener loadingListener) {
        // Loading runs on the class's own RequestProcessor, so the caller returns before any
        // playslip is known. Until the listener fires, getPlayslips and getAllPlayslips may return
        // only part of the set or none at all.
        RP.post(new Runnable() {

            public void run() {
                Parser parser = new Parser();

                // Parse all system-playslips:
                FileObject root = FileUtil.getConfigFile("Playslips");
                if (null != root) {
                    FileObject[] children = root.getChildren();

                    for (FileObject fo : children) {
                        // Only valid data files with the "playslip" extension under the
                        // "Playslips" config folder count as system playslips. Anything else in
                        // that folder is skipped without logging.
                        if (fo.isData() && fo.isValid() && "playslip".equals(fo.getExt())) {
                            try {
                                PlayslipConfig config = parser.parse(fo);
                                // Configs parsed here go into systemConfigs, which makes them
                                // read-only: remove refuses them and isReadonly reports true for
                                // them.
                                systemConfigs.add(config);
                                config2file.put(config, fo);
                            } catch (IOException ioE) {
                                LOGGER.log(
                                        Level.INFO,
                                        "Error while parsing playslip " + fo.getPath(),
                                        ioE);
                            }
                        }
                    }
                }

                // Parse all user-defined playslips:
                Preferences prefs = NbPreferences.forModule(Repository.class).node("playslips");
                String[] names = new String[0];
                try {
                    // If the keys cannot be read, the empty array is kept and no user playslips
                    // are loaded. The stored entries are left untouched.
                    names = prefs.keys();
                } catch (BackingStoreException ex) {
                    LOGGER.log(Level.INFO, null, ex);
                }
                for (String name : names) {
                    try {
                        File file = new File(name);
                        FileObject fo = FileUtil.toFileObject(FileUtil.normalizeFile(file));
                        // A registered path that no longer maps to an existing data file is
                        // dropped from the preferences. A missing file therefore unregisters
                        // itself on the next load.
                        if (null != fo && fo.isValid() && fo.isData()) {
                            PlayslipConfig config = parser.parse(fo);
                            config2file.put(config, fo);
                        } else {
                            prefs.remove(name);
                        }
                    } catch (MalformedURLException ex) {
                        LOGGER.log(Level.INFO, null, ex);
                        // A key that cannot be turned into a file URL or parsed is removed as
                        // well, so a bad entry is reported at most once.
                        prefs.remove(name);
                    } catch (IOException ioE) {
                        LOGGER.log(
                                Level.INFO,
                                "Error while parsing playslip " + name,
                                ioE);
                        prefs.remove(name);
                    }
                }

                // Load also the default playslip that is located in the
                // lottery-specific directory:
                File file = getPlayslipFileFromLotteryDir();
                if (null != file) {
                    try {
                        // This goes through the public add(File), so a default.playslip that is
                        // already registered is not added twice. If it is new, it is also written
                        // into the user preferences.
                        add(file);
                    } catch (IOException ioE) {
                        LOGGER.log(
                                Level.INFO,
                                "Error while parsing playslip " + file.getAbsolutePath(),
                                ioE);
                    }
                }

                // This is the only completion signal. It fires once, after system, user-registered
                // and lottery-directory playslips have all been tried, even if every parse failed.
                loadingListener.stateChanged(new ChangeEvent(Repository.this));
            }
        });
    }

    /**
     * Allow the editing of the given playslip. If the modification
     * of the playslip is saved to disk, then also a reference to it
     * will be created.
     * @param origPlayslip Original playslip to be edited.
     * @return The edited playslip.
     * @throws IOException
     *      In case either the playslip does not exist of cannot be stored.
     */
    public PlayslipConfig edit(PlayslipConfig origPlayslip)
            throws IOException {
        FileObject fo = this.config2file.get(origPlayslip);
        if (null == fo) {
            return null;
        }

        // Load the current playslip once again:
        Parser parser = new Parser();
        // The wizard works on a fresh parse, so cancelling leaves the registered original
        // unchanged.
        PlayslipConfig playslipCopy = parser.parse(fo);
        if (null == playslipCopy) {
            return null;
        }

        // Display wizard for editing the copy of the playslip:
        if (!SetupWizardIterator.showWizard(playslipCopy, true)) {
            return null;
        }

        // Save the new playslip configuration:
        File file = FileUtil.toFile(fo);
        boolean addNew = false;
        // A config with no local File cannot be overwritten in place, so the user picks a new file
        // and the copy is registered as an additional playslip.
        if (null == file) {
            file = selectOutputFile();
            addNew = true;
        }

        // Output-file not found? => storing canceld, copy thrown away!
        if (null == file) {
            return null;
        }

        // Store the edited file:
        saveAs(playslipCopy, file);
        FileObject newFile = FileUtil.toFileObject(file);

        // In order to activate the new playslip, the old one has
        // to be substituted.
        if (addNew) {
            // Just add the file to the repository:
            add(playslipCopy, FileUtil.toFileObject(file));
        } else {
            // Since the playslip has not been added for editing,
            // we assume here, that the original playslip has
            // previously been stored. Therefore, we substitute
            // the original playslip with the copy:
            this.config2file.remove(origPlayslip);
            // Editing in place swaps the map entry but not the preferences: the path key stays the
            // same, so the next load picks up the saved copy.
            this.config2file.put(playslipCopy, newFile);
        }

        return playslipCopy;
    }

    /**
     * Allow the creation of a new playslip-config and add it to the
     * repository.
     * @return The newly created playslip config.
     * @throws IOException
     *      In case the stored playslip configuration could not be added
     *      to the list of preferences.
     */
    public PlayslipConfig createNew() throws IOException {
        // Create a playslip object:
        PlayslipConfig playslip = new PlayslipConfig();
        if (!SetupWizardIterator.showWizard(playslip, false)) {
            return null;
        }

        // Request a file to which the playslip will be stored:
        File file = selectOutputFile();
        if (null == file) {
            return null;
        }

        saveAs(playslip, file);

        // Add the new file to the list of playslips:
        add(playslip, FileUtil.toFileObject(file));

        return playslip;
    }

    /**
     * Store the given playslip configuration as a file.
     * @param playslip Playslip configuration to be stored.
     * @param outputFile Output file to be used.
     * @throws IOException
     *      In case the given config could not be stored.
     */
    private void saveAs(PlayslipConfig playslip, File outputFile)
            throws IOException {
        // The XML is always written as UTF-8, whatever the platform encoding.
        PrintWriter writer = new PrintWriter(outputFile, "UTF-8");
        writer.append(playslip.toXML());
        writer.close();
        if (writer.checkError()) {
            throw new IOException("Cannot write the playslip configuration to " + outputFile);
        }
    }

    /**
     * Allow the user to browse for a playslip configuration file,
     * but do not yet parse/add it to the repository.
     * @return File where the playslip resides; <code>Null</code> in
     *      case the selection was cancelled.
     */
    public File browsePlayslip() {
        FileChooserBuilder fcb = new FileChooserBuilder(Repository.class);
        fcb.addFileFilter(PLAYSLIP_FILE_FILTER);
        fcb.setFilesOnly(true);
        fcb.setTitle(
                NbBundle.getMessage(Repository.class, "Title_OpenPlayslip"));

        return fcb.showOpenDialog();
    }
    
    /**
     * Ask the user to select a file where a playslip configuration is
     * to be stored.
     */
    private static File selectOutputFile() {
        // The chooser reopens until the user picks a new file, confirms an overwrite, or cancels.
        while (true) {
            FileChooserBuilder fcb = new FileChooserBuilder(Repository.class);
            fcb.setDefaultWorkingDirectory(Lottery.getCurrent().getLotteryDir());
            // Saving always starts in the current lottery's directory, where
            // getPlayslipFileFromLotteryDir looks for default.playslip.
            fcb.forceUseOfDefaultWorkingDirectory(true);
            fcb.addFileFilter(PLAYSLIP_FILE_FILTER);
            fcb.setFilesOnly(true);
            fcb.setTitle(
                    NbBundle.getMessage(Repository.class, "Title_SavePlayslip"));

            File file = fcb.showSaveDialog();
            if (null == file) {
                return null; // Selection cancelled by user.
            }

            // Make sure the playslip-config has the correct extension:
            if (!file.getName().toLowerCase().endsWith(Repository.DEFAULT_EXTENSION)) {
                file = new File(file.getParent(), file.getName() + Repository.DEFAULT_EXTENSION);
            }
            if (!file.exists()) {
                return file;
            }

            Object answer = DialogDisplayer.getDefault().notify(
                    new NotifyDescriptor.Confirmation(
                    NbBundle.getMessage(Repository.class, "Msg_Overwrite"),
                    NotifyDescriptor.YES_NO_CANCEL_OPTION));
            if (NotifyDescriptor.CANCEL_OPTION.equals(answer)) {
                return null;
            } else if (NotifyDescriptor.OK_OPTION.equals(answer)) {
                return file;
            }

            // Otherwise, they are running around in circles again...
        }
    }
    
    private static final FileFilter PLAYSLIP_FILE_FILTER =
            new FileFilter() {

                @Override
                public boolean accept(File f) {
                    // Directories are accepted so the user can move through folders. The extension
                    // test ignores case, so ".PLAYSLIP" also matches.
                    return f.isDirectory()
                            || f.getName().toLowerCase().endsWith(Repository.DEFAULT_EXTENSION);
                }

                @Override
                public String getDescription() {
                    return NbBundle.getMessage(Repository.class, "Lbl_PLAYSLIP_FILES", Repository.DEFAULT_EXTENSION);
                }
            };
}
