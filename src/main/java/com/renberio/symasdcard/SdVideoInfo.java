package com.renberio.symasdcard;

import java.util.List;

/**
 * Gson bean for the camera's search_record.cgi reply:
 * {"result":1,"list":[{"name":"a.avi","path":"/video/a.avi","thumb":"/video/a.jpg"},...]}.
 * result is the number of videos on the card.
 */
public class SdVideoInfo {
	public int result;
	public List<Video> list;

	public static class Video {
		/** The file's name, under which it is saved on the phone. */
		public String name;
		/** Its path on the card, for get_record.cgi. */
		public String path;
		/** The card path of its cover picture. */
		public String thumb;
	}
}
