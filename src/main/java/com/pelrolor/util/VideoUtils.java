package com.pelrolor.util;

import android.net.Uri;
import android.text.TextUtils;

import com.pelrolor.model.JMMWatVideo;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class VideoUtils {
	public static final String INTERNAL_VIDEO_URL = "jmm://showvideo/";
	public static final String INTERNAL_VIDEO_URL_PARAM = "url";
	private static final String FORMAT_VIDEO_TO_REPLACE = "<!-- [%1$s] -->";
	private static final String FORMAT_VIDEO = "<a href=\"%1$s\" ><div style=\"position:relative;text-align:center;\"><img src=\"%2$s\" width=\"100%%\"/><span style=\"position: absolute;top: 50%%;left: 50%%; width: 80px;height: 80px;margin-top: -40px; margin-left: -40px;\"><img src=\"file:///android_asset/video_overlay.png\" width=\"80px\" width=\"80px\"/></span></div></a>";

	public static String formatWatVideos(List<JMMWatVideo> videos, String content) {
		if (!TextUtils.isEmpty(content) && videos.size() > 0) {
			for (JMMWatVideo video : videos) {
				if (!TextUtils.isEmpty(video.id)) {
					// For id 42 the marker is <!-- [42] -->, and every occurrence is replaced;
					// videos with an empty id are skipped.
					String videoReplace = String.format(FORMAT_VIDEO_TO_REPLACE, video.id);
					String videoUrl = Uri.parse(INTERNAL_VIDEO_URL).buildUpon()
							.appendQueryParameter(INTERNAL_VIDEO_URL_PARAM, video.url).build().toString();

					String videoFormated = String.format(FORMAT_VIDEO, videoUrl, video.preview);

					content = content.replace(videoReplace, videoFormated);
				}
			}
		}
		return content;
	}

	public static String getVideoUrlFromInternalUrl(String url) {
		try {
			URI uri = new URI(url);
			List<NameValuePair> params = URLEncodedUtils.parse(uri, "UTF-8");
			for (NameValuePair param : params) {
				if (param.getName().equals(INTERNAL_VIDEO_URL_PARAM)) {
					return param.getValue();
				}
			}
		} catch (URISyntaxException e) {
		}
		// Reached when the string is not a valid URI or has no url parameter.
		return null;
	}
}
