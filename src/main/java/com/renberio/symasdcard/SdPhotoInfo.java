package com.renberio.symasdcard;

import java.util.List;

/**
 * Gson bean for the camera's search_snapshot.cgi reply:
 * {"result":2,"list":[{"name":"a.jpg","path":"/photo/a.jpg"},...]}. result is the number of
 * photos on the card; -1 (LookSdStatus.FULL) or lower is an error.
 */
public class SdPhotoInfo {
	public int result;
	public List<Photo> list;

	public static class Photo {
		/** The file's name, under which it is saved on the phone. */
		public String name;
		/** Its path on the card, for get_record.cgi. */
		public String path;
	}
}
