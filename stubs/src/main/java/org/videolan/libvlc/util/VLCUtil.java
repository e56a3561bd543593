/*
 * Stand-in for libVLC's machine probe (org.videolan.libvlc.util.VLCUtil). The specs are read from
 * /proc/cpuinfo and the CPU frequency files; a value that cannot be read stays -1.
 */
package org.videolan.libvlc.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class VLCUtil {
    private static MachineSpecs machineSpecs;

    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        public float bogoMIPS = -1f;
        public float frequency = -1f;
        public int processors;
    }

    /** Null when /proc/cpuinfo cannot be read. */
    public static synchronized MachineSpecs getMachineSpecs() {
        if (machineSpecs != null) {
            return machineSpecs;
        }
        MachineSpecs specs = new MachineSpecs();
        String arch = String.valueOf(System.getProperty("os.arch")).toLowerCase(Locale.ENGLISH);
        specs.hasMips = arch.contains("mips");
        specs.hasArmV7 = arch.contains("aarch64") || arch.contains("arm64");
        specs.hasArmV6 = specs.hasArmV7;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.ENGLISH);
                if (lower.startsWith("cpu architecture")) {
                    float version = number(line);
                    specs.hasArmV7 |= version >= 7;
                    specs.hasArmV6 |= version >= 6;
                }
                specs.hasArmV7 |= lower.contains("armv7");
                specs.hasArmV6 |= lower.contains("armv6") || lower.contains("armv7");
                if (lower.startsWith("bogomips") && specs.bogoMIPS < 0) {
                    specs.bogoMIPS = number(line);
                }
            }
        } catch (IOException e) {
            return null;
        }
        specs.processors = Runtime.getRuntime().availableProcessors();
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            String khz = reader.readLine();
            if (khz != null) {
                specs.frequency = Float.parseFloat(khz.trim()) / 1000f;
            }
        } catch (IOException | NumberFormatException ignored) {
        }
        machineSpecs = specs;
        return specs;
    }

    private static float number(String line) {
        try {
            return Float.parseFloat(line.substring(line.indexOf(':') + 1).trim());
        } catch (RuntimeException e) {
            return -1f;
        }
    }
}
