// Stand-in for the framework's LangMgr2 (the maker's framework is not available): texts per domain,
// read from the UTF-8 properties file that ships beside a class.
package com.hh.frame.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class LangMgr2 {
	private static final Map<String, Properties> domains = new ConcurrentHashMap<>();

	/** 加载 cls 同目录下的 cls简单名.properties，合并到域 cls.getName() */
	public static void loadMerge(Class<?> cls) throws IOException {
		String res = cls.getSimpleName() + ".properties";
		try (InputStream in = cls.getResourceAsStream(res)) {
			if (in == null) {
				throw new IOException("Resource not found: " + res);
			}
			Properties props = new Properties();
			props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			domains.computeIfAbsent(cls.getName(), k -> new Properties()).putAll(props);
		}
	}

	public static String getValue(String domain, String key) {
		Properties props = domains.get(domain);
		return props == null ? null : props.getProperty(key);
	}
}
