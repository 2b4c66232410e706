package com.sina.videocompanion.player;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU检测：在加载任何本地库之前判断应使用哪个解码包。
 * The family comes from Build.CPU_ABI; the features from the "Features" line of /proc/cpuinfo.
 */
public class Anchor3JNICpudetect {
	private String _features = "";
	private String _architecture = "";

	public Anchor3JNICpudetect() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				int colon = line.indexOf(':');
				if (colon < 0)
					continue;
				String name = line.substring(0, colon).trim();
				if (name.equals("Features"))
					_features = " " + line.substring(colon + 1).trim().toLowerCase() + " ";
				else if (name.equals("CPU architecture"))
					_architecture = line.substring(colon + 1).trim();
			}
			reader.close();
		} catch (Exception e) {
		}
	}

	public String getCPUFamily() {
		String abi = Build.CPU_ABI;
		if (abi.startsWith("armeabi-v7"))
			return "armv7";
		if (abi.equals("armeabi"))
			return _architecture.startsWith("6") ? "armv6" : "armv5";
		return abi;
	}

	public boolean isSupportNeon() {
		return _features.contains(" neon ");
	}

	public boolean isSupportVFPV3() {
		return _features.contains(" vfpv3 ");
	}

	public boolean isSupportVFP() {
		return _features.contains(" vfp ");
	}
}
