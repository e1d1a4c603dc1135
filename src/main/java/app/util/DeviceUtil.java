/*
 * Rates the device as tier 10, 20 or 30 from total RAM, CPU core count and the maximum frequency
 * of cpu0. getDeviceLevel checks memory first and consults the CPU only when at least 6 GiB is
 * present. isHighEndCpu runs cat on a sysfs file and reads its first line, so the CPU check costs
 * a process launch. Tier 30 needs both a high-end CPU and at least 12 GiB.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

public class DeviceUtil {
    private static String TAG = "DeviceUtil";

    // 定义支持的GPU厂商
    private static final List<String> GPU_VENDORS = Arrays.asList("Adreno", "NVIDIA", "Mali", "PowerVR");

    /**
     * 10:较好
     * 20：高
     * 30：极高
     * 内存\ 处理器主频\ 处理器核心数
     */
    public static int getDeviceLevel(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memory_capacity = getTotalMemoryMb(activityManager);
        // 6 * 1024 = 6144 MB, so a device reporting 5800 MB returns 10 without spawning the cat
        // process.
        if (memory_capacity < 6 * 1024) {
            return 10;
        }
        boolean cpu_is_high = isHighEndCpu();
        // Both conditions must hold: a high-end CPU with 8192 MB still gets 20, and so does 16384
        // MB with a weak CPU.
        if (cpu_is_high && memory_capacity >= 12 * 1024) {
            return 30;
        }
        return 20;
    }

    // 获取运行内存总大小
    private static int getTotalMemoryMb(ActivityManager activityManager) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long totalMem = memoryInfo.totalMem;
        // Integer division floors bytes to MiB, e.g. 8,000,000,000 bytes becomes 7629.
        totalMem /= (1024 * 1024);
        LogUtil.i(TAG, "运行内存:" + totalMem + "MB");
        return (int) totalMem;
    }

    // 判断CPU性能是否强劲
    private static boolean isHighEndCpu() {
        int cores = Runtime.getRuntime().availableProcessors();
        String command = "/system/bin/cat";
        String maxFreqFile = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";

        ProcessBuilder processBuilder = new ProcessBuilder(command, maxFreqFile);
        String result = null;
        try {
            Process process = processBuilder.start();
            InputStream inputStream = process.getInputStream();
            InputStreamReader in = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(in);
            // Only the first line is kept, and result stays null if the output is empty or the
            // start or read throws IOException.
            result = reader.readLine();
            reader.close();
            in.close();
            inputStream.close();
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }
        LogUtil.i(TAG, "CPU主频:" + result + "Hz,核心通道数:" + cores);
        // The core count is checked before the frequency, so fewer than 8 cores returns false even
        // when the frequency was read.
        if (cores < 8) {
            return false;
        }
        // 主频读取失败时视为非高端
        if (result == null) {
            return false;
        }
        // The threshold is 2,500,000 in the file's units, e.g. a reading of 2841600 passes and
        // 2400000 fails.
        if (Double.parseDouble(result) >= 2.5 * 1000 * 1000) {
            return true;
        }
        return false;
    }
}
