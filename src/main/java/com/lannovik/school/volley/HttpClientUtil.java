/*
 * Builds the multipart body by hand over HttpURLConnection. fileUploadPost delegates with no extra
 * fields. fileUploadPostByParams writes each parameter as a text part, then the file as a binary
 * part, then the closing delimiter, and only then reads the status and the body. The connection is
 * disconnected whether the call returns or throws.
 */
package com.lannovik.school.volley;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传：一次 multipart/form-data POST，文件放在 "file" 字段，其余参数作为普通字段，返回服务器的应答内容；HTTP 状态不是 200 时抛出 IOException
 */
public class HttpClientUtil {
	private static final String FILE_FIELD = "file";
	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 30000;

	public static String fileUploadPost(String url, File file) throws Exception {
		return fileUploadPostByParams(url, file, null);
	}

	public static String fileUploadPostByParams(String url, File file, HashMap<String, String> params) throws Exception {
		// Each delimiter is "--" plus this boundary and the body ends with "--" boundary "--", so
		// the same string must appear in the header and in every delimiter.
		String boundary = "----LannovikBoundary" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			// Each field is framed as a delimiter line, a Content-Disposition naming the key, a
			// text/plain header, a blank line, then the value and CRLF.
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					StringBuilder sb = new StringBuilder();
					sb.append("--").append(boundary).append(LINE_END);
					sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
					sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
					sb.append(LINE_END);
					// A null value is sent as an empty field rather than the text "null".
					sb.append(entry.getValue() == null ? "" : entry.getValue()).append(LINE_END);
					out.write(sb.toString().getBytes("UTF-8"));
				}
			}
			StringBuilder head = new StringBuilder();
			head.append("--").append(boundary).append(LINE_END);
			// Only the file's name, not its path, goes into filename.
			head.append("Content-Disposition: form-data; name=\"").append(FILE_FIELD)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END);
			head.append("Content-Type: application/octet-stream").append(LINE_END);
			head.append(LINE_END);
			out.write(head.toString().getBytes("UTF-8"));
			// The file is streamed in 8 KB chunks, so it is never held whole in memory, and the
			// stream is closed even if a read or write throws.
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file's bytes before the final delimiter, whose trailing
			// "--" marks the last part.
			out.write((LINE_END + "--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			// getResponseCode sends the request and waits for the reply, bounded by the 30-second
			// read timeout.
			int code = conn.getResponseCode();
			// Any status other than 200 counts as failure, including other 2xx codes such as 201.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("upload failed, HTTP " + code + ": " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
			} finally {
				is.close();
			}
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
