package org.ar.rtc.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Reads the process's and the system's memory and CPU use, and tells the engine when the app goes
 * to the background and comes back.
 */
public class ARDeviceUtil implements Application.ActivityLifecycleCallbacks {
    public interface LifecycleEvent {
        void onBackGround(boolean isBackground);
    }

    private final ActivityManager activityManager;
    private final LifecycleEvent lifecycleEvent;
    /**
     * The started activities, each once. The activity that the engine is created with is already
     * started, so it is counted from the start. Held weakly, as the engine holds its context.
     */
    private final Set<Activity> startedActivities = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * -1 marks no earlier sample: the first CPU reading returns 0 and only stores the counters.
     */
    private long lastProcessCpu = -1;
    private long lastTotalCpu = -1;
    private long lastIdleCpu = -1;
    /**
     * Separate from lastTotalCpu, so getCpuUsage and getProcessCpuRate each measure from their own
     * previous call.
     */
    private long lastTotalCpuForProcess = -1;

    public ARDeviceUtil(Context context, LifecycleEvent lifecycleEvent) {
        this.lifecycleEvent = lifecycleEvent;
        this.activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // An activity given here counts as started even if it is not yet: starting it later
        // reports nothing, and stopping it reports background.
        if (context instanceof Activity) {
            startedActivities.add((Activity) context);
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // add is false for an activity already counted, so a repeated start reports nothing; only
        // going from none to one reports foreground.
        if (startedActivities.add(activity) && startedActivities.size() == 1) {
            lifecycleEvent.onBackGround(false);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Only the stop that empties the set reports background; stopping an activity never
        // counted reports nothing.
        if (startedActivities.remove(activity) && startedActivities.isEmpty()) {
            lifecycleEvent.onBackGround(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * This process's resident memory in KB, from /proc/self/status.
     */
    public int getProcessMemUsage() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("VmRSS:")) {
                    // Keeps only the digits: "VmRSS:   1234 kB" gives 1234.
                    return Integer.parseInt(line.replaceAll("\\D", ""));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
        // 0 when the file cannot be read or has no VmRSS line.
        return 0;
    }

    public double getSysUsedPercentValue() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // 8 GiB total with 2 GiB available gives (8 - 2) * 100 / 8 = 75.
        return info.totalMem == 0 ? 0 : (info.totalMem - info.availMem) * 100.0 / info.totalMem;
    }

    public double getProcessPercentValue() {
        ActivityManager.MemoryInfo info = getMemoryInfo();
        // KB times 1024 gives bytes, the unit of totalMem.
        return info.totalMem == 0 ? 0 : getProcessMemUsage() * 1024.0 * 100.0 / info.totalMem;
    }

    /**
     * This process's share of all CPU time since the previous call, in percent.
     */
    public double getProcessCpuRate() {
        long[] total = readSystemCpu();
        String[] stat = readLine("/proc/self/stat");
        if (total == null || stat == null) {
            return 0;
        }
        // utime and stime follow the parenthesised command name: fields 14 and 15 of the line.
        int end = indexAfterCommand(stat);
        long process = Long.parseLong(stat[end + 12]) + Long.parseLong(stat[end + 13]);
        // 0 on the first call, and when no jiffies passed, which would divide by zero.
        double rate = lastProcessCpu < 0 || total[0] == lastTotalCpuForProcess ? 0
                : (process - lastProcessCpu) * 100.0 / (total[0] - lastTotalCpuForProcess);
        lastProcessCpu = process;
        lastTotalCpuForProcess = total[0];
        return rate;
    }

    /**
     * The whole system's busy CPU time since the previous call, in percent.
     */
    public double getCpuUsage() {
        long[] total = readSystemCpu();
        if (total == null) {
            return 0;
        }
        double usage = lastTotalCpu < 0 || total[0] == lastTotalCpu ? 0
                : 100.0 - (total[1] - lastIdleCpu) * 100.0 / (total[0] - lastTotalCpu);
        lastTotalCpu = total[0];
        lastIdleCpu = total[1];
        return usage;
    }

    private ActivityManager.MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    /**
     * The total and idle (idle and iowait) jiffies of the "cpu" line of /proc/stat.
     */
    private static long[] readSystemCpu() {
        String[] cpu = readLine("/proc/stat");
        if (cpu == null) {
            return null;
        }
        // user, nice, system, idle, iowait, irq, softirq and steal; guest time is inside user.
        long total = 0;
        // Sums at most fields 1 to 8 after the "cpu" label; a shorter line is summed as far as it
        // goes.
        for (int i = 1; i <= 8 && i < cpu.length; i++) {
            total += Long.parseLong(cpu[i]);
        }
        // Idle counts fields 4 and 5, idle and iowait.
        return new long[]{total, Long.parseLong(cpu[4]) + Long.parseLong(cpu[5])};
    }

    /**
     * Searching from the end for ")" finds the command's end even when the name holds spaces or
     * parentheses, since the later fields never end in ")".
     */
    private static int indexAfterCommand(String[] fields) {
        for (int i = fields.length - 1; i >= 0; i--) {
            if (fields[i].endsWith(")")) {
                return i;
            }
        }
        // 1 is the command's index when it is a single field.
        return 1;
    }

    private static String[] readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            // null for an empty file or a read failure, which makes the callers return 0.
            return line == null ? null : line.trim().split("\\s+");
        } catch (IOException e) {
            return null;
        }
    }
}
