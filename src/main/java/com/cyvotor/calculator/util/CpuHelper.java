/*
 * Builds CPU descriptions from /proc/cpuinfo, the cpuN directories under /sys/devices/system/cpu,
 * /system/build.prop and system properties. getCpuId combines the core count with each core's
 * implementer, architecture, variant, part and revision into a dotted identifier and caches it
 * statically once it is non-empty. getCpuSummary, getMaxFrequencyMhz and getHardwareName recompute
 * on every call. The frequency path falls back to BogoMIPS, and the hardware path drops values
 * that repeat the device model. Devices that DeviceInfo reports as Intel skip cpuinfo parsing.
 */
package com.cyvotor.calculator.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.cyvotor.framework.utils.FileUtils;
import com.cyvotor.framework.utils.SystemProperties;
import com.cyvotor.framework.utils.function.Callback;
import com.cyvotor.framework.utils.function.ListReducer;
import com.cyvotor.framework.utils.function.Reducer;
import com.cyvotor.framework.utils.log.Logger;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuHelper {
    /**
     * getCpuId recomputes only while this is null or empty.
     */
    private static String cpuNameCache;
    /**
     * These are suffixes appended to a cpuN directory path such as /sys/devices/system/cpu/cpu0.
     */
    static String maxFreqPath = "/cpufreq/cpuinfo_max_freq";
    static String minFreqPath = "/cpufreq/cpuinfo_min_freq";
    static String curFreqPath = "/cpufreq/scaling_cur_freq";
    private static String cpuInfoPath = "/proc/cpuinfo";
    private static int cachedCoreCount;

    /**
     * Pattern.matches needs the whole name to match, so cpu0 to cpu9 pass while cpu10, cpufreq and
     * cpuidle do not.
     */
    static class CpuDirectoryFilter implements FileFilter {
        @Override
        public boolean accept(File pathname) {
            return Pattern.matches("cpu[0-9]", pathname.getName());
        }
    }

    /**
     * listFiles returns null when the directory is missing or unreadable, and the resulting
     * NullPointerException yields 1. The filter caps the count at 10.
     */
    public static int getCoreCount() {
        File cpuInfo = new File("/sys/devices/system/cpu/");
        try {
            return cpuInfo.listFiles(new CpuDirectoryFilter()).length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * In MULTILINE mode, each line that contains lowercase "processor" and ends in a digit counts
     * once, for example "processor : 3". Empty or null text gives 0.
     */
    private static int countProcessors() {
        String content = FileUtils.readText(cpuInfoPath);
        if (!TextUtils.isEmpty(content)) {
            Pattern pattern = Pattern.compile("^.*processor.*\\d$", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(content);
            int count = 0;
            while (matcher.find()) {
                ++count;
            }
            return count;
        }
        return 0;
    }

    /**
     * Trims, lowercases and drops one leading "0x", so " 0x4B " becomes "4b"; null or empty input
     * is returned unchanged.
     */
    private static String normalizeHex(String hex) {

        String normalized = hex;

        if (!TextUtils.isEmpty(normalized)) {
            normalized = normalized.trim().toLowerCase();
            if (normalized.startsWith("0x")) {
                normalized = normalized.substring(2);
            }
        }
        return normalized;
    }

    public static String getCpuId() {
        if (TextUtils.isEmpty(cpuNameCache)) {

            // The larger of the cpuinfo count and the directory count is used.
            int coreCount = Math.max(countProcessors(), getCoreCount());

            if (DeviceInfo.isIntelDevice()) {
                cpuNameCache = coreCount + "";
            } else {
                try {
                    List<List<String>> cpuParameters = Arrays.asList(

                            FileUtils.readMatchingLines(cpuInfoPath, "CPU implementer"),
                            FileUtils.readMatchingLines(cpuInfoPath, "CPU architecture"),
                            FileUtils.readMatchingLines(cpuInfoPath, "CPU variant"),
                            FileUtils.readMatchingLines(cpuInfoPath, "CPU part"),
                            FileUtils.readMatchingLines(cpuInfoPath, "CPU revision"));

                    // Keeps the normalized segment after the first colon of each line, so "CPU
                    // part : 0x12" becomes "12"; a line without a colon becomes an empty string.
                    List<List<String>> normalizedCpuParams = new ArrayList<>();
                    List<String> tmp;
                    for (List<String> cpuParam : cpuParameters) {

                        tmp = new ArrayList<>();

                        for (String cpuParamValue : cpuParam) {
                            String val = cpuParamValue;
                            if (TextUtils.isEmpty(cpuParamValue)) {
                                val = "";
                            } else {
                                String[] vals = cpuParamValue.split(":");
                                if (vals.length > 1) {
                                    val = normalizeHex(vals[1]);
                                } else {
                                    val = "";
                                }
                            }

                            tmp.add(val);
                        }

                        normalizedCpuParams.add(tmp);
                    }

                    boolean cpuParametersAreOk = true;

                    // All five lists need the same length for the per-index pairing below; a
                    // mismatch routes to the first-entry branch.
                    for (int i = 1; i < normalizedCpuParams.size(); ++i) {
                        if (normalizedCpuParams.get(i).size() != normalizedCpuParams.get(i - 1).size()) {
                            cpuParametersAreOk = false;
                            break;
                        }
                    }

                    cpuParameters = normalizedCpuParams;

                    List<String> cpuImp = cpuParameters.get(0);
                    List<String> cpuArch = cpuParameters.get(1);
                    List<String> cpuVar = cpuParameters.get(2);
                    List<String> cpuPart = cpuParameters.get(3);
                    List<String> cpuRevision = cpuParameters.get(4);

                    // Taken when lengths agree and the implementer list does not have exactly one
                    // entry. With zero entries, signatures.get(0) throws and the catch falls back
                    // to the core count.
                    if (cpuParametersAreOk && cpuImp.size() != 1) {

                        // equals and hashCode use the same five fields, so the HashSet below
                        // merges identical per-core rows.
                        class CpuSignature {
                            String implementer;
                            String architecture;
                            String variant;
                            String part;
                            String revision;

                            @Override
                            public boolean equals(Object o) {
                                CpuSignature oSignature = (CpuSignature) o;
                                return TextUtils.equals(implementer, oSignature.implementer)
                                        && TextUtils.equals(architecture, oSignature.architecture)
                                        && TextUtils.equals(variant, oSignature.variant)
                                        && TextUtils.equals(part, oSignature.part)
                                        && TextUtils.equals(revision, oSignature.revision);
                            }

                            @Override
                            public int hashCode() {
                                return (implementer + architecture + variant + part + revision).hashCode();
                            }
                        }

                        List<CpuSignature> signatures = new ArrayList<>();

                        for (int i = 0; i < cpuPart.size(); ++i) {
                            CpuSignature cpuSignature = new CpuSignature();

                            cpuSignature.architecture = cpuArch.get(i);
                            cpuSignature.implementer = cpuImp.get(i);
                            cpuSignature.part = cpuPart.get(i);
                            cpuSignature.variant = cpuVar.get(i);
                            cpuSignature.revision = cpuRevision.get(i);

                            signatures.add(cpuSignature);
                        }

                        // Example: 4 rows with part 12, variant 0, revision 1 and 4 rows with part
                        // 34, variant 2, revision 3, all with implementer 5 and architecture 7,
                        // collapse to two signatures.
                        HashSet<CpuSignature> signaturesUniqueness = new HashSet<>(signatures);
                        signatures = new ArrayList<>(signaturesUniqueness);

                        // Sorting is descending by part as strings, so 34 precedes 12, and the
                        // first entry supplies implementer and architecture.
                        Collections.sort(signatures, new Comparator<CpuSignature>() {
                            @Override
                            public int compare(CpuSignature lhs, CpuSignature rhs) {
                                return rhs.part.compareTo(lhs.part);
                            }
                        });

                        String variant = "";
                        String part = "";
                        String revision = "";

                        // Joins the fields with "&" in sorted order, so the example gives parts
                        // 34&12, variants 2&0 and revisions 3&1.
                        for (int i = 0; i < signatures.size(); ++i) {
                            if (i == 0) {
                                variant = signatures.get(i).variant;
                                part = signatures.get(i).part;
                                revision = signatures.get(i).revision;
                            } else {
                                variant += "&" + signatures.get(i).variant;
                                part += "&" + signatures.get(i).part;
                                revision += "&" + signatures.get(i).revision;
                            }
                        }

                        String architecture = signatures.get(0).architecture;
                        String implementer = signatures.get(0).implementer;

                        // Layout is cores.implementer.part.variant.revision.architecture; 8 cores
                        // in the example give "8.5.34&12.2&0.3&1.7".
                        cpuNameCache = String.format("%d.%s.%s.%s.%s.%s", coreCount, implementer,
                                part, variant, revision, architecture);

                    } else {
                        // Only the first entry of each list is used, so an empty list throws and
                        // the catch falls back to the core count.
                        String implementer = cpuImp.get(0);
                        String architecture = cpuArch.get(0);
                        String part;
                        String variant;
                        String revision;

                        // One line may hold two values joined by "&". Since the value was
                        // normalized as a whole, "0x12 & 0x34" arrives as "12 & 0x34", and the
                        // second half still needs normalizeHex.
                        if (cpuPart.get(0).contains("&")) {

                            String[] partVec = cpuPart.get(0).split("&");
                            String part0 = partVec[0].trim();
                            String part1 = normalizeHex(partVec[1]);

                            String[] variantVec = cpuVar.get(0).split("&");
                            String variant0, variant1;
                            // Without "&", the single variant serves both halves; revisions below
                            // follow the same rule.
                            if (variantVec.length > 1) {
                                variant0 = variantVec[0].trim();
                                variant1 = normalizeHex(variantVec[1]);
                            } else {
                                variant0 = variantVec[0].trim();
                                variant1 = variant0;
                            }

                            String[] revisionVec = cpuRevision.get(0).split("&");
                            String revision0, revision1;
                            if (revisionVec.length > 1) {
                                revision0 = revisionVec[0].trim();
                                revision1 = normalizeHex(revisionVec[1]);
                            } else {
                                revision0 = revisionVec[0].trim();
                                revision1 = revision0;
                            }

                            // The larger part by string comparison goes first, and variants and
                            // revisions swap with it, so parts 12 and 34 give "34&12".
                            if (part0.compareTo(part1) > 0) {
                                cpuNameCache = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount,
                                        implementer, part0, part1, variant0, variant1, revision0,
                                        revision1, architecture);

                            } else {
                                cpuNameCache = String.format("%d.%s.%s&%s.%s&%s.%s&%s.%s", coreCount,
                                        implementer, part1, part0, variant1, variant0, revision1,
                                        revision0, architecture);

                            }
                        } else {
                            // Without "&", the first entries are trimmed and formatted in the same
                            // six-field layout.
                            part = cpuPart.get(0).trim();
                            variant = cpuVar.get(0).trim();
                            revision = cpuRevision.get(0).trim();

                            cpuNameCache = String.format("%d.%s.%s.%s.%s.%s", coreCount,
                                    implementer, part, variant, revision, architecture);
                        }
                    }

                } catch (Throwable t) {
                    // Any failure leaves only the core count, such as "8", which is non-empty and
                    // so stays cached.
                    cpuNameCache = coreCount + "";
                    Logger.warn("CPUHelper", t);
                }
            }
        }
        return cpuNameCache;
    }

    public static String getCpuSummary() {
        long cores = Math.max(countProcessors(), getCoreCount());
        String type = extractArmName(readProcessorName());
        // Both counts being 0 gives 1; output looks like "(8)ARMv7".
        if (cores == 0) {
            cores = 1;
        }
        return String.format("(%d)%s", cores, type);
    }

    /**
     * Models matching the prefix read "model name". Others read "Processor" and fall back to
     * "model name" when it is empty or mentions neither "ARM" nor "aarch64".
     */
    private static String readProcessorName() {
        String BEYOND_2014 = "SM-N910";
        if (Build.MODEL.startsWith(BEYOND_2014)) {
            return readCpuInfoField("model name");
        } else {
            String processor = readCpuInfoField("Processor");
            if (TextUtils.isEmpty(processor) || (!processor.contains("ARM")
                    && !processor.contains("aarch64"))) {
                processor = readCpuInfoField("model name");
            }
            return processor;
        }
    }

    /**
     * Matches "ARM", any one character and digits case-insensitively, so "ARMv7 Processor rev 3"
     * yields "ARMv7". Text without a match is returned whole, and null or empty input becomes "".
     */
    private static String extractArmName(String processor) {
        String result = processor;
        if (!TextUtils.isEmpty(result)) {
            Pattern pattern = Pattern.compile("(ARM.\\d+)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(result);
            if (matcher.find()) {
                result = matcher.group(1);
            }
        } else {
            result = "";
        }
        return result;
    }

    /**
     * The callback gets null when the cpu directory is missing or has no cpuN entries, otherwise a
     * list of (path, max frequency) pairs. Cores whose file is unreadable or not an integer are
     * skipped, so the list can be empty.
     */
    private static <T> T reduceCpuFrequencies(
            Callback<List<Pair<String, Integer>>, T> callback) {
        File dir = new File("/sys/devices/system/cpu");
        if (!dir.exists()) {
            return callback.apply(null);
        }

        File[] files = dir.listFiles(new CpuDirectoryFilter());
        if (files == null || files.length < 1) {
            return callback.apply(null);
        }

        List<Pair<String, Integer>> result = new ArrayList<>();
        for (File cpuDir : files) {
            String cpuDirPath = cpuDir.getAbsolutePath();
            try {
                int freq = Integer.parseInt(
                        FileUtils.readFirstLine(cpuDirPath + maxFreqPath));
                result.add(new Pair<>(cpuDirPath, freq));
            } catch (Throwable e) {
                // ignored
            }
        }

        return callback.apply(result);
    }

    private static int getMaxFrequency() {
        return reduceCpuFrequencies(
                new Callback<List<Pair<String, Integer>>, Integer>() {
                    @Override
                    public Integer apply(List<Pair<String, Integer>> argument) {
                        // Null gives 0, and so does an empty list, through the reducer's initial
                        // value; otherwise the largest reading wins.
                        if (argument == null) return 0;
                        return ListReducer.reduce(argument, 0, new Reducer<Pair<String, Integer>, Integer, Integer>() {
                            @Override
                            public Integer reduce(Pair<String, Integer> argument, Integer result) {
                                return Math.max(argument.second, result);
                            }
                        });
                    }
                });
    }

    /**
     * cpuinfo_max_freq is in kHz, so 2400000 becomes 2400. When no frequency is found, the integer
     * part of BogoMIPS is returned instead.
     */
    public static long getMaxFrequencyMhz() {
        long freq = getMaxFrequency();
        if (freq == 0) {
            return readBogoMips();
        } else {
            return freq / 1000;
        }
    }

    private static int readBogoMips() {
        String bogoMipsLine = FileUtils.readProperty(cpuInfoPath, "BogoMIPS");
        if (!TextUtils.isEmpty(bogoMipsLine)) {
            int i = bogoMipsLine.indexOf(':');
            if (i >= 0) {
                // The text after the first colon is parsed and truncated, so "BogoMIPS : 38.40"
                // gives 38; no property or no colon gives 0.
                return (int) Float.parseFloat(bogoMipsLine.substring(i + 1).trim());
            }
        }
        return 0;
    }

    public static String getHardwareName() {
        if (DeviceInfo.isIntelDevice()) {
            return CpuInfo.getCpuName();
        }

        StringBuilder builder = new StringBuilder();
        String hardwareName = null;

        String hardware = readCpuInfoField("Hardware");
        // Hardware is kept unless it contains the model; an empty value is kept but appends
        // nothing.
        if (Build.MODEL == null || !hardware.contains(Build.MODEL)) {
            hardwareName = hardware;
        }

        if (hardwareName != null) {
            builder.append(hardwareName);
        }

        String platform = readPlatformName();
        // The platform is dropped when it contains the model, and it is wrapped in parentheses
        // after a non-empty hardware name. Hardware "abc" with platform "xyz" gives "abc(xyz)",
        // while empty hardware gives plain "xyz".
        if (Build.MODEL != null && platform.contains(Build.MODEL)) {
            platform = null;
        }

        if (!TextUtils.isEmpty(platform)) {
            if (TextUtils.isEmpty(builder)) {
                builder.append(platform);
            } else {
                builder.append("(");
                builder.append(platform);
                builder.append(")");
            }
        }

        return builder.toString();
    }

    /**
     * Limit 2 keeps later colons inside the value; the result is the trimmed text after the first
     * colon, or "" when the property is absent.
     */
    private static String readCpuInfoField(String key) {
        String cpuHardwareField = FileUtils.readProperty(cpuInfoPath, key);
        if (!TextUtils.isEmpty(cpuHardwareField)) {
            String[] hardwareVec = cpuHardwareField.split(":", 2);
            return hardwareVec[1].trim();
        } else {
            return "";
        }
    }

    private static String readPlatformName() {
        String rawPlatform = null;

        // For this one brand, when cpuinfo has no Hardware field, ro.chipname is tried before
        // ro.board.platform.
        if ("samsung".equalsIgnoreCase(android.os.Build.BRAND)
                && android.text.TextUtils.isEmpty(readCpuInfoField("Hardware"))) {
            rawPlatform = FileUtils.readProperty("/system/build.prop", "ro.chipname");
            if (TextUtils.isEmpty(rawPlatform)) {
                rawPlatform = FileUtils.readProperty("/system/build.prop",
                        "ro.board.platform");
            }
        } else {
            rawPlatform = FileUtils.readProperty("/system/build.prop",
                    "ro.board.platform");
        }

        String platform = null;
        if (!TextUtils.isEmpty(rawPlatform)) {
            // "ro.board.platform=xyz" gives "xyz"; a line without a value leaves platform empty,
            // and the system property lookup below takes over.
            String[] vec = rawPlatform.split("=");
            if (vec.length > 1) {
                platform = vec[1].trim();
            }
        }

        if (TextUtils.isEmpty(platform)) {
            platform = SystemProperties.get("ro.board.platform", "");
        }

        return platform;
    }
}
