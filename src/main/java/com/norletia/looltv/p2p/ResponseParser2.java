/*
 * Turns a line-based response into ServiceEndpoint pairs. Each line is split into a name and a
 * value, and a line holding a result marker ends parsing with a single result entry. Read errors
 * stop parsing but keep the entries found so far.
 */
package com.norletia.looltv.p2p;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import com.caldeza.tools.AppTools;

public final class ResponseParser2 {
	/**
	 * Created once per parser, so repeated parse calls append to the same list.
	 */
	private List entries = new ArrayList();

	public final List getEntries() {
		return entries;
	}

	public final void parse(InputStream is, String split) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new InputStreamReader(is));
			String line = null;

			while ((line = br.readLine()) != null) {
				// The marker check comes before splitting. A line containing {result:'0'} adds
				// ("result:", "0") and stops reading further lines.
				if (line.indexOf("{result:'0'}") != -1) {
					AppTools.noOp();
					entries.add(new ServiceEndpoint("result:", "0"));
					break;
				}

				if (line.indexOf("{result:'-2'}") != -1) {
					AppTools.noOp();
					entries.add(new ServiceEndpoint("result:", "-2"));
					break;
				}

				// String.split takes a regular expression. "version=1.2" with "=" gives
				// ("version", "1.2"). Parts after the second are dropped, and lines without the
				// separator add nothing.
				String[] array = line.split(split);
				if (array.length >= 2) {
					entries.add(new ServiceEndpoint(array[0].trim(), array[1].trim()));
				}

			}
		} catch (IOException ex) {
			// 读取失败时忽略
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
					// 关闭失败时忽略
				}
			}
		}

	}
}
