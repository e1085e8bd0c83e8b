/*
 * Downloads an HLS-style playlist by fetching its segment URLs one after another and appending
 * their bytes into one task file, resuming from state stored on the task. Each pass of run calls
 * loadPlaylistState, which rebuilds playlistUrls, segmentIndex and downloadedBytes from
 * task.playlist (URLs joined by "|") and task.progressState ("segment|bytes"). Then
 * createSegmentConnection requests the current segment from downloadedBytes, checkResponse handles
 * redirects and error codes, openOutputFile seeks to task.slice.offset, and readStream appends
 * bytes and advances the state. Failures become DownloadException codes, mostly through
 * handleException, and run maps each code to a task status, a retry, or an exit.
 */
package app.download.core;

import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import com.sysazo.downloader.DownloadManager;
import common.AppHelper;
import common.Logger;

public class M3u8DownloadThread extends DownloadWorker
{
	private static final String TAG = "M3u8DownloadThread";
	
	/** 重定向次数，达到10次后停止下载 */
	public int redirectCount = 0;
	
	/** 重试次数，超过5次后不再重试 */
	public int retryCount = 0;
	
	/** 当前位置的m3u8列表下标 */
	public int segmentIndex = 0;
	
	/** 当前下载的总字节数 */
	public long downloadedBytes = 0;
	
	/** 输出文件句柄 */
	public RandomAccessFile outputFile;
	
	/** 上一次通知下载进度的时间 */
	public long lastProgressTime;
	
	/**
	 * Flat list of segment URLs, indexed by segmentIndex; checkResponse may replace an entry with
	 * its redirect target.
	 */
	public List<String> playlistUrls = new ArrayList<String>();
	
	public M3u8DownloadThread(DownloadTask task, DownloadController controller)
	{
		super(task, controller);
		lastProgressTime = System.currentTimeMillis();
	}

	/**
	 * Builds a GET connection carrying the task's User-Agent, Referer and Cookie; any failure,
	 * such as a malformed URL, yields null instead of an exception.
	 */
	public final HttpURLConnection createConnection(String url) {
		HttpURLConnection connection = null;
		try {
			URL u = new URL(url);
			connection = (HttpURLConnection)u.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			// Redirects are followed here, unlike createSegmentConnection, so playlist fetches
			// never reach checkResponse's 3xx handling.
			connection.setInstanceFollowRedirects(true);
			connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
			if(!TextUtils.isEmpty(task.referer))
			{
				connection.setRequestProperty("Referer", task.referer);
			}
			if(!TextUtils.isEmpty(task.cookie))
			{
				connection.addRequestProperty("Cookie", task.cookie);
			}
		} catch (Exception e) {
			return null;
		}
		return connection;
	}

	/**
	 * Returns the media URLs in playlist order, expanding nested playlists depth-first by
	 * recursion; each nested list is resolved against its own URL.
	 */
	public final List<String> parsePlaylist(String playlist, String baseUrl) {
		List<String> urls = new ArrayList<String>();
		if(playlist != null) {
			Logger.debug(playlist);
			// Removes every tag line that ends in a newline before splitting; the startsWith("#")
			// check below still catches a final tag with no newline.
			playlist = playlist.replaceAll("#.*\n", "");
			String[] lines = playlist.split("\n");
		
			try {
				for(String line: lines) {
					line = line.trim();
					if(line.isEmpty() || line.startsWith("#")) continue;
					// Lines not starting with "http" are resolved against baseUrl, so "seg1.ts"
					// under a base ending in "/a/index.m3u8" becomes the same directory plus
					// "seg1.ts".
					if(!line.startsWith("http")) {
						URL u = new URL(baseUrl);
						line = new URL(u, line).toString();
					}
					if(new URL(line).getPath().endsWith("m3u8")) {
						String subPlaylist = null;
						try {
							HttpURLConnection c = createConnection(line);
							// A null connection from createConnection makes getInputStream throw,
							// which lands in the catch below.
							subPlaylist = new String(AppHelper.readBytes(c.getInputStream()));
						} catch(Exception e) {
							// a playlist that cannot be fetched fails the whole list
							return new ArrayList<String>();
						}
						// Returning early discards segments already gathered at this level; a
						// recursive caller merges the empty result through addAll and continues.
						urls.addAll(parsePlaylist(subPlaylist, line));
					} else {
						urls.add(line);
					}
				}
			} catch (Exception e) {
				// Any other failure, such as a bad relative URL, ends parsing but still returns
				// the URLs collected so far.
				Logger.error(e);
			}
		}
		return urls;
	}
	
	/**
	 * 创建当前切片的进度URL连接
	 * @throws DownloadException
	 */
	public final HttpURLConnection createSegmentConnection() throws DownloadException
	{
		HttpURLConnection connection;
		try {
			URL url = new URL(playlistUrls.get(segmentIndex));
			connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			
			// Redirects are not followed, so checkResponse sees the 3xx code and can store the new
			// URL in the playlist.
			connection.setInstanceFollowRedirects(false);
		    connection.setRequestProperty("User-Agent", DownloadHelpers.getUserAgent());
		    if(!TextUtils.isEmpty(task.referer))
		    {
		    	connection.setRequestProperty("Referer", task.referer);
		    }
		    // Resumes inside the current segment, e.g. downloadedBytes 8192 sends "bytes=8192-".
		    connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
		    
		    if(task.cookie != null && !task.cookie.isEmpty())
		    {
		    	connection.addRequestProperty("Cookie", task.cookie);
		    }
		} catch (Exception e) {
			handleException(e);
			return null;
		}
		return connection;
	}
	
	/**
	 * 加载播放列表信息和进度信息
	 * index: 当前位置的m3u8列表下标
	 * downloadedBytes: 当前下载的总字节数
	 */
	public final void loadPlaylistState() throws DownloadException
	{
		try {
			// An empty task.playlist means a first start; otherwise the stored list and progress
			// are reused so a restart continues mid-playlist.
			if(TextUtils.isEmpty(task.playlist)) {
				// 初次下载，获取播放列表并保存记录
				playlistUrls = parsePlaylist(task.url, task.url);
				if(AppHelper.isListEmpty(playlistUrls)) {
					throw new DownloadException(6, "get m3u8 list failed");
				}
				StringBuilder playlist = new StringBuilder();
				// Persists the list joined by "|", the same form the resume branch splits.
				for (ListIterator<String> i = playlistUrls.listIterator(); i.hasNext();) {
					playlist.append(i.next().toString());
					if(i.hasNext()) {
						playlist.append("|");
					}
				}
				task.playlist = playlist.toString();
				segmentIndex = 0;
				downloadedBytes = 0;
				task.progressState = "0|0";
			} else {
				// 已经有播放列表，直接解析
				playlistUrls = new ArrayList<String>();
				String urls[] = task.playlist.split("\\|");
				Collections.addAll(playlistUrls, urls);
				if(!TextUtils.isEmpty(task.progressState)) {
					// 已有进度进度，解析
					String ss[] = task.progressState.split("\\|");
					// progressState must have exactly two parts, e.g. "3|20480" resumes segment 3
					// at byte 20480; anything else goes to handleException.
					if(ss == null || ss.length != 2) {
						throw new IllegalArgumentException("wrong m3u8 status format");
					}
					segmentIndex = Integer.parseInt(ss[0]);
					downloadedBytes = Long.parseLong(ss[1]);
				} else {
					segmentIndex = 0;
					downloadedBytes = 0;
					task.progressState = "0|0";
				}
			}
		} catch (Exception e) {
			handleException(e);
		}
		return;
	}
	
	/**
	 * 通知下载进度已更新
	 */
	public final void sendStatus()
	{
		if (cancelled) return;
		
		// Posts message what 1 with the task to the manager's handler; readStream uses what 2 for
		// throttled progress.
		Message msg = ((DownloadThreadManager) controller).workHandler.obtainMessage(1, task);
		((DownloadThreadManager) controller).workHandler.sendMessage(msg);
	}
	
	/**
	 * 检查response结果，如果为重定向则更新重定向次数并抛出异常
	 * @throws DownloadException
	 */
	public final void checkResponse(HttpURLConnection connection) throws DownloadException
	{
		try {
			connection.connect();
			// Redirects bump redirectCount and throw code 4; run then restarts the loop with the
			// updated URL until the count reaches 10.
			if(connection.getResponseCode() == 301 ||
				connection.getResponseCode() == 302	||
				connection.getResponseCode() == 303) {
				// 重定向
				playlistUrls.set(segmentIndex, new URL(connection.getURL(), connection.getHeaderField("Location")).toString());
				task.playlist = TextUtils.join("|", playlistUrls);
				redirectCount++;
				throw new DownloadException(4,
						"redirect count=" + redirectCount + ", max=10");
			} else if(connection.getResponseCode() > 400) {
				throw new DownloadException(6,
						"http data error, response code=" + connection.getResponseCode());
			}
			// A length of -1 fails run's length > 0 test, so completion is decided by the segment
			// count.
			task.slice.length = -1;
			
			// The status is set once, so the notification fires only on the first successful
			// response.
			if(task.status != 192) {
				task.status = 192;
				sendStatus();
			}
		} catch (DownloadException e) {
			throw e;
		} catch (Exception e) {
			handleException(e);
		}
	}
	
	/**
	 * 获取输出文件句柄
	 * @throws DownloadException
	 */
	public final void openOutputFile() throws DownloadException
	{
		try {
			File file = task.file;
			if(!file.exists()) {
				if(!file.createNewFile())
					throw new DownloadException(3,
							"cant create download file");
			}
			Log.d(TAG, "slice " + task.slice.index +
					" download to " + file.getPath());
			
			outputFile = new RandomAccessFile(file, "rw");
			// Writes continue where the previous segment or interrupted run stopped, because
			// readStream advances slice.offset with each chunk.
			outputFile.seek(task.slice.offset);
		} catch (Exception e) {
			// Every failure here, including the code 3 thrown above, becomes code 3.
			throw new DownloadException(3,
					"get download file error");
		}
	}
	
	/**
	 * 异常处理，调度机制
	 * @param e 需要被转换成的 DownloadException
	 * @throws DownloadException 返回调度异常
	 */
	public final void handleException(Exception e) throws DownloadException
	{
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
		
		Log.i(TAG, "throw Download Exception is " + e.getClass().getName()
				+ ", Network is " + DownloadHelpers.isNetworkAllowed()
				+ ", Screen is " + controller.isScreenOn() + ", ID=" + task.downloadId);

		if(!DownloadHelpers.isNetworkAllowed()) {
			throw new DownloadException(1,
					"no available network");
		} if(DownloadHelpers.isOnMobileNetworkAllowed() && task.networkPolicy != 1) {
			throw new DownloadException(1,
					"no available network");
		} else if(e instanceof SocketTimeoutException ||
				e instanceof UnknownHostException || e instanceof ProtocolException
				|| (e instanceof SocketException && retryCount < 5)) {
			throw new DownloadException(5,
					"time out or unexpected socket error, need to start retry");
		} else if(controller.isScreenOn() || !DownloadHelpers.isWifiConnected()) {
			throw new DownloadException(6,
					"http data error");
		} else {
			throw new DownloadException(8,
					"unexpected socket exception");
		}
	}
	
	/**
	 * 从输入流中读取字节到输出文件中
	 * @throws DownloadException
	 */
	public final void readStream(InputStream inputStream) throws DownloadException
	{
		// Copies in 4096-byte chunks until end of stream or cancel.
		byte[] buffer = new byte[4096];
		int length;
		
		try {
			while(true)
			{
				length = inputStream.read(buffer);
				// Cancel is checked after the read, so a chunk read at that moment is dropped
				// unwritten.
				if(cancelled)
				{
					break;
				}
				// End of stream moves to the next segment; run sees segmentIndex == size when the
				// last segment is done.
				if (length < 0) {
					segmentIndex++;
					if(segmentIndex < playlistUrls.size()) {
						// Writing "index|0" makes the next loadPlaylistState reset downloadedBytes
						// to 0, so the next segment's Range starts at byte 0.
						task.progressState = segmentIndex + "|" + 0;
					}
					break;
				}
				
				try {
					// 写入文件
					if (length > 0)
					{
						outputFile.write(buffer, 0, length);
					}
				} catch (Exception e) {
					// A failed write counts as no space only if the chunk is larger than the
					// reported free storage; otherwise code 3.
					if(length > DownloadHelpers.getAvailableStorageSize())
					{
						throw new DownloadException(7,
								"no enough space");
					} else {
						throw new DownloadException(3,
								"write file error");
					}
				}
				downloadedBytes += length;
				
				// File offset and per-segment progress advance together after each write, so a
				// restart resumes at the same byte.
				task.updateSliceOffset(task.slice.offset + length);
				task.progressState = segmentIndex + "|" + downloadedBytes;
				
				// Any successful chunk resets retries, so the five-retry limit counts consecutive
				// failures.
				retryCount = 0;
				long now = System.currentTimeMillis();
				// Progress goes out at most about once every 1.5 seconds.
				if (now - lastProgressTime > 1500) {
					// 1.5秒通知一次进度
					if (!cancelled) {
						Message msg = ((DownloadThreadManager) controller).workHandler.obtainMessage(2, task);
						((DownloadThreadManager) controller).workHandler.sendMessage(msg);
					}
					lastProgressTime = System.currentTimeMillis();
				}
			}
		} catch (DownloadException e) {
			throw e;
		} catch (Exception e) {
			// 读写过程中的异常统一交给调度处理
			handleException(e);
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		HttpURLConnection connection = null;
		InputStream inputStream = null;
		retryCount = 0;
		
		while(true)
		{
			try {
				if(!DownloadHelpers.isNetworkAllowed())
				{
					throw new DownloadException(1,
							"unavailable network, wifi only=" + DownloadManager.getInstance().config.wifiOnly);
				}
				// networkPolicy 2 on a mobile connection waits with code 1 instead of downloading.
				if(task.networkPolicy == 2 && DownloadHelpers.isOnMobileNetworkAllowed())
				{
					throw new DownloadException(1,
							"only data available, waiting for wifi");
				}
				
				// 已经下载完毕，直接通知下载完成
				if(task.slice.length > 0 && task.slice.offset == task.slice.length)
				{
					task.status = 200;
					Log.i(TAG, "Download Success");
					sendStatus();
					break;
				}
				
				// 更新当前分片下载进度信息
				loadPlaylistState();
				
				if(cancelled) break;
				
				// 连接http服务器
				connection = createSegmentConnection();
				// 检查服务器响应码
				checkResponse(connection);
				
				try {
					inputStream = connection.getInputStream();
				} catch (Exception e) {
					handleException(e);
				}
				
				// 打开输出文件
				openOutputFile();
				// 从服务器读取下载文件
				readStream(inputStream);
				
				if(cancelled) break;
				// Segments remain, so the loop starts the next one with a fresh connection.
				if(segmentIndex < playlistUrls.size()) {
					Log.i(TAG, "Download next url, index=" + segmentIndex);
				} else {
					task.status = 200;
					Log.i(TAG, "Download Success");
					sendStatus();
					break;
				}
			} catch (DownloadException e) {
				// A cancel exits without changing status.
				if(cancelled) break;
				
				Log.e(TAG, e.getMessage());
				int code = e.code;
				
				if(outputFile != null) {
					try {
						outputFile.close();
					} catch (IOException ignored) {}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {}
				}
				// The exception code is stored on the task before the switch picks a status.
				task.reason = code;
				// 下载失败，按错误码分类处理
				Log.i(TAG, "Download failed, errorCode=" + code);
				switch(code)
				{
				// 网络错误，直接退出等待网络恢复
				case 1:
					task.status = 195;
					sendStatus();
					return;

				// 可以重试的错误，最多重试5次
				case 5:
					// Backs off linearly after notifying, e.g. the third retry sleeps 3 × 5000 =
					// 15000 ms; with retryable false or five retries used, status 400 ends the
					// thread.
					if(task.retryable && retryCount < 5) {
						retryCount++;
						task.status = 194;
					} else {
						task.status = 400;
					}
					Log.i(TAG, "retry count=" + retryCount);
					sendStatus();
					if(task.status == 400)
					{
						return;
					}
					try {
						Thread.sleep(retryCount * 5000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					break;
					
				// 重定向，未达到次数时继续下载
				case 4:
					// Below 10 redirects the loop retries at once with the rewritten URL.
					if(redirectCount >= 10)
					{
						// 达到重定向次数，退出下载
						task.status = 400;
						sendStatus();
						return;
					}
					break;
				case 8:
					task.status = 196;
					sendStatus();
					return;
				// 其它错误，直接退出
				default:
					task.status = 400;
					sendStatus();
					return;
				}
			} finally {
				// Runs after every pass, success included, so each segment reopens the file and
				// seeks to slice.offset.
				if(outputFile != null) {
					try {
						outputFile.close();
					} catch (IOException ignored) {}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException ignored) {}
				}
			}
		}
	}
}
