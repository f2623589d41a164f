/*
 * Moves strategy settings between the Strategy constants and plain-text files in the app's private
 * files directory, and does the same for SettingBackup items. On first run, init copies each
 * bundled asset file that is not yet present, then parses each file into the matching constant's
 * map. A file holds one "key = value" pair per line, with '#' starting a comment.
 * parseStrategyContent reads that format and formatOneLine writes it, so a saved map reads back to
 * the same pairs as long as no key or value contains '=', '#' or a line break. updateApk replaces
 * the files with fresh asset copies and merges the user's SUPER and ADVANCED settings over them.
 */
package com.sys.battery.manager;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class StrategyLoader {
    /**
     * Only the four non-NORMAL files are copied, loaded and deleted by the init and update paths;
     * NORMAL's file is not part of them, and StrategyManager's NORMAL branch loads nothing.
     */
    private static String[] strategyFiles =
        new String[] { Strategy.GENERAL.getStrategyFile(),
            Strategy.INTELLIGENT.getStrategyFile(), Strategy.SUPER.getStrategyFile(),
            Strategy.ADVANCED.getStrategyFile() };

    /**
     * Copying must come first so the files exist when loadStrategy reads them.
     */
    public static void init(Context context) {
        initStrategyFiles(context);
        loadStrategy(context);
    }

    /**
     * A file that already exists is left alone, which keeps the user's committed changes; if
     * getAssets throws, nothing is copied.
     */
    private static void initStrategyFiles(Context context) {
        int size = strategyFiles.length;
        AssetManager assetManager = null;
        try {
            assetManager = context.getAssets();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (assetManager != null) {
            for (int i = 0; i < size; i++) {
                File destFile = getStrategyStoreFile(context, strategyFiles[i]);
                if (!destFile.exists()) {
                    copyStrategyFile(assetManager, strategyFiles[i], destFile);
                }
            }
        }
    }

    private static void loadStrategy(Context context) {
        Strategy.GENERAL.loadStrategy(context);
        Strategy.INTELLIGENT.loadStrategy(context);
        Strategy.SUPER.loadStrategy(context);
        Strategy.ADVANCED.loadStrategy(context);
    }

    /**
     * Upgrade path: the old files are deleted and recopied from assets so new default keys arrive,
     * then each constant is reloaded. SUPER and ADVANCED are copied before loadStrategy because
     * loading swaps in a new map object and the old values would otherwise be unreachable. GENERAL
     * and INTELLIGENT end up with the plain asset defaults.
     */
    public static void updateApk(Context context) {
        deleteStrategyFiles(context);
        initStrategyFiles(context);

        Map<String, String> superStrategyMap =
            new HashMap<String, String>(Strategy.SUPER.getParametersMap());
        Map<String, String> advancedStrategyMap =
            new HashMap<String, String>(Strategy.ADVANCED.getParametersMap());
        loadStrategy(context);

        // A legacy brightness_radio value is carried over as control_battery_brightness: an old
        // SUPER brightness_radio = true sets control_battery_brightness = true. If the old map
        // also held control_battery_brightness, the putAll below writes that value over the
        // migrated one.
        if (superStrategyMap.containsKey("brightness_radio")) {
            Strategy.SUPER.getParametersMap().put(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS,
                superStrategyMap.get("brightness_radio"));
        }
        if (advancedStrategyMap.containsKey("brightness_radio")) {
            Strategy.ADVANCED.getParametersMap().put(Strategy.KEY.KEY_CONTROL_BATTERY_BRIGHTNESS,
                advancedStrategyMap.get("brightness_radio"));
        }
        // The legacy keys are dropped so that putAll copies only current keys over the new
        // SUPER and ADVANCED defaults, old values winning.
        superStrategyMap.remove("brightness_mode");
        superStrategyMap.remove("brightness_radio");
        Strategy.SUPER.getParametersMap().putAll(superStrategyMap);
        // Writes the merged map, replacing the asset copy made above.
        Strategy.SUPER.commit(context);
        advancedStrategyMap.remove("brightness_mode");
        advancedStrategyMap.remove("brightness_radio");
        Strategy.ADVANCED.getParametersMap().putAll(advancedStrategyMap);
        Strategy.ADVANCED.commit(context);
        superStrategyMap.clear();
        advancedStrategyMap.clear();
    }

    private static void deleteStrategyFiles(Context context) {
        int size = strategyFiles.length;
        for (int i = 0; i < size; i++) {
            File oldFile = getStrategyStoreFile(context, strategyFiles[i]);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
    }

    /**
     * Any failure, such as a missing asset, is printed and swallowed, so the loop in
     * initStrategyFiles goes on with the remaining files.
     */
    private static void copyStrategyFile(AssetManager assetManager, String fileName, File destFile) {
        if (assetManager != null) {
            try {
                InputStream inputStream = assetManager.open(fileName);
                FileUtil.copyStreamToFile(inputStream, destFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Context.getFileStreamPath resolves the name inside the app's private files directory, where
     * openFileOutput also writes.
     */
    private static File getStrategyStoreFile(Context context, String fileName) {
        return context.getFileStreamPath(fileName);
    }

    private static HashMap<String, String> readStrategy(Context context, Strategy strategy) {
        File file = context.getFileStreamPath(strategy.getStrategyFile());
        String content = FileUtil.readFile(file);
        return parseStrategyContent(content);
    }

    /**
     * Replaces the strategy's map outright with what the file holds; any key missing from the file
     * then reads as its getter default.
     */
    public static void loadStrategy(Context context, Strategy strategy) {
        HashMap<String, String> parametersMap = readStrategy(context, strategy);
        strategy.setParametersMap(parametersMap);
    }

    private static HashMap<String, String> parseStrategyContent(String content) {
        HashMap<String, String> strategyMap = new HashMap<String, String>();
        String[] lines = content.split("\n");
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                String oneLine = lines[i];
                // For "control_wifi = true # note", everything from '#' on is cut and the rest
                // trimmed; lines without '#' go on untrimmed, and the key and value are trimmed
                // later.
                int annotationIndex = oneLine.indexOf("#");
                if (annotationIndex != -1) {
                    oneLine = oneLine.substring(0, annotationIndex).trim();
                }
                if (!TextUtils.isEmpty(oneLine)) {
                    // Lines that do not split into exactly two parts are dropped: "a=b=c" gives
                    // three, and "a=" gives one because split drops trailing empty strings. "=b"
                    // is kept with an empty key.
                    String[] parameters = oneLine.split("=");
                    if (parameters != null && parameters.length == 2) {
                        // A later duplicate key overwrites an earlier one, and trimming also
                        // strips a trailing '\r' left by Windows line endings.
                        strategyMap.put(parameters[0].trim(), parameters[1].trim());
                    }
                }
            }
        }

        return strategyMap;
    }

    /**
     * A null or empty map writes nothing, so the existing file survives unchanged.
     */
    public static void saveStrategy(Context context, Strategy strategy) {
        HashMap<String, String> parameters = strategy.getParametersMap();
        if (parameters != null && parameters.size() > 0) {
            writeStrategy(context, strategy, parameters);
        }
    }

    /**
     * Entries come out in HashMap order, so line order in the written file is arbitrary, and any
     * comments from the asset copy are not written back.
     */
    private static void writeStrategy(
        Context context, Strategy strategy, HashMap<String, String> parameters) {
        Set<Entry<String, String>> entrySet = parameters.entrySet();
        Iterator<Entry<String, String>> entryIterator = entrySet.iterator();
        StringBuilder conentBuilder = new StringBuilder();
        while (entryIterator.hasNext()) {
            Entry<String, String> oneEntry = entryIterator.next();
            conentBuilder.append(formatOneLine(oneEntry.getKey(), oneEntry.getValue()));
        }
        File strategyFile = getStrategyStoreFile(context, strategy.getStrategyFile());
        FileUtil.writeIntoFile(strategyFile, conentBuilder.toString(), false);
    }

    /**
     * Produces "key = value" and a newline; parseStrategyContent trims the spaces around '=' on
     * reading. A value containing '#' would lose everything from the '#' on when read back.
     */
    private static String formatOneLine(String key, String value) {
        return new StringBuilder(String.valueOf(key)).append(" = ").append(value).append("\n").toString();
    }

    private static HashMap<String, String> readBackupItem(
        Context context, SettingBackup settingBackup) {
        File file = settingBackup.getBackupFile(context);
        String content = FileUtil.readFile(file);
        return parseStrategyContent(content);
    }

    /**
     * Parses the backup's own file in the strategy file format and hands the map to setSavedItems.
     */
    public static void loadBackupItem(Context context, SettingBackup settingBackup) {
        HashMap<String, String> backupItemMaps = readBackupItem(context, settingBackup);
        settingBackup.setSavedItems(backupItemMaps);
    }

    /**
     * As with saveStrategy, a null or empty item map writes nothing.
     */
    public static void saveBackupItems(Context context, SettingBackup settingBackup) {
        HashMap<String, String> parameters = settingBackup.getSavedItems();
        if (parameters != null && parameters.size() > 0) {
            writeBackupItems(context, settingBackup, parameters);
        }
    }

    private static void writeBackupItems(
        Context context, SettingBackup backupItems, HashMap<String, String> parameters) {
        Set<Entry<String, String>> entrySet = parameters.entrySet();
        Iterator<Entry<String, String>> entryIterator = entrySet.iterator();
        StringBuilder conentBuilder = new StringBuilder();
        while (entryIterator.hasNext()) {
            Entry<String, String> oneEntry = entryIterator.next();
            conentBuilder.append(formatOneLine(oneEntry.getKey(), oneEntry.getValue()));
        }
        File backupFile = backupItems.getBackupFile(context);
        FileUtil.writeIntoFile(backupFile, conentBuilder.toString(), false);
    }
}
