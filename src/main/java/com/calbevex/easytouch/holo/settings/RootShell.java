/*
 * Runs commands as root through one long-lived "su" process: the constructor starts it and keeps
 * its stdin and stdout, writeCommand sends each command as a line, and close shuts stdin and
 * destroys the process, after which writeCommand throws ShellClosedException. Separately, the
 * static isRooted looks for a su binary on fixed paths, then asks "which su", and caches the
 * answer in a static field shared by all instances.
 */
package com.calbevex.easytouch.holo.settings;

import com.calbevex.simpletools.common.util.Logger;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Root shell，一个执行Linux命令的类，注意，请在使用完毕后调用close方法释放资源
 * 
 */
public class RootShell {
	private static final String tag = RootShell.class.getSimpleName();
	/**
	 * Only isRooted sets this; once it is 0 or 1 it is never recomputed for the life of the
	 * process.
	 */
	private static int rootState = -1;// 0 no root, 1 has root, -1 unknown

	private Process shell;
	private OutputStream stdin;
	private InputStream stdout;

	/**
	 * Runtime.exec throws IOException when su cannot be started, so no instance exists without a
	 * running shell.
	 */
	public RootShell() throws IOException {
		shell = Runtime.getRuntime().exec("su");
		stdin = shell.getOutputStream();
		stdout = shell.getInputStream();
	}

	public static final class ShellClosedException extends Exception {
	}

	/**
	 * 执行Linux命令
	 * 
	 * @param cmd
	 *            需要执行的命令
	 * @throws IOException
	 * @throws ShellClosedException
	 *             the shell cannot be accessed anymore
	 */
	public final void writeCommand(String cmd) throws IOException, ShellClosedException {
		// The trailing newline makes the shell run the line, e.g. "ls" is sent as "ls\n".
		cmd = concat(cmd, "\n");
		// stdin is null only after close, so this check is what detects a closed shell.
		if (stdin == null) {
			throw new ShellClosedException();
		}
		stdin.write(cmd.getBytes());
		stdin.flush();
	}

	/**
	 * 拼接字符串
	 * 
	 * @param strs
	 * @return
	 */
	public static String concat(String... strs) {
		StringBuilder result = new StringBuilder();
		for (String str : strs) {
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * 关闭Shell，即释放资源
	 */
	public final void close() {
		// close the output stream
		if (stdin != null) {
			try {
				stdin.close();
			} catch (IOException e) {
				Logger.logException(tag, e);
				e.printStackTrace();
			} finally {
				// Nulled in finally so that even a failed close leaves writeCommand throwing
				// ShellClosedException.
				stdin = null;
			}
		}

		try {
			if (shell != null) {
				shell.destroy();
				// Clearing the reference makes a second close call do nothing.
				shell = null;
			}
		} catch (Exception e) {
			Logger.logException(tag, e);
			e.printStackTrace();
		}
	}

	/**
	 * 判断Android系统是否已经被Root
	 */
	public static boolean isRooted() {
		if (rootState == -1) {
			String paths[] = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
					"/data/local/xbin/su", "/data/local/bin/su" };
			boolean flag = false;
			for (String path : paths) {
				if (new File(path).exists()) {
					flag = true;
					break;
				}
			}
			// "which su" is only asked when no su file was found
			if (!flag && !hasSuBinary()) {
				rootState = 0;
			} else {
				rootState = 1;
			}
		}
		return rootState == 1;
	}

	private static boolean hasSuBinary() {
		String cmd = "which su";
		boolean ret = false;
		Process process = null;
		BufferedReader in = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = in.readLine();
			// Only the first output line is read, e.g. "/system/xbin/su" contains "su" and gives
			// true, while no output gives a null line and false.
			if (!TextUtils.isEmpty(line) && line.contains("su")) {
				ret = true;
			}
		} catch (IOException e) {
			Logger.logException(tag, e);
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					Logger.logException(tag, e);
				}
			}
			if (process != null) {
				// Runs whether or not reading succeeded, so the child process is not left behind.
				process.destroy();
			}
		}
		return ret;
	}
}
