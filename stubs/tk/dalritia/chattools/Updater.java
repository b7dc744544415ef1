// Stand-in for the update client: a small working replacement that asks the files address set by the
// system property updater.url (by default an address on this machine) instead of the plug-in site.
package tk.dalritia.chattools;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.plugin.Plugin;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Checks at once, on construction: GETs URL?projectIds=ID, a JSON array of files, newest last, each
 * with a name such as "ChatTools v1.1" and a downloadUrl. A newest version other than the running one
 * is reported (NO_DOWNLOAD) or downloaded into the update folder beside the plug-in's file (DEFAULT).
 */
public class Updater {

	public enum UpdateType {
		DEFAULT, NO_DOWNLOAD
	}

	public enum UpdateResult {
		SUCCESS, NO_UPDATE, FAIL_DOWNLOAD, FAIL_DBO, UPDATE_AVAILABLE
	}

	private UpdateResult result = UpdateResult.FAIL_DBO;
	private String latestName;

	public Updater(Plugin plugin, int id, File file, UpdateType type, boolean announce) {
		try {
			URLConnection connection = new URL(System.getProperty("updater.url", "http://localhost:8089/servermods/files") + "?projectIds=" + id).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			JSONArray files = (JSONArray) JSONValue.parse(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
			JSONObject latest = (JSONObject) files.get(files.size() - 1);
			latestName = (String) latest.get("name");
			if(latestName.substring(latestName.lastIndexOf(" v") + 2).equals(plugin.getDescription().getVersion())) {
				result = UpdateResult.NO_UPDATE;
			} else if(type == UpdateType.NO_DOWNLOAD) {
				result = UpdateResult.UPDATE_AVAILABLE;
			} else {
				result = UpdateResult.FAIL_DOWNLOAD;
				File folder = new File(file.getParentFile(), "update");
				folder.mkdirs();
				try(InputStream in = new URL((String) latest.get("downloadUrl")).openStream()) {
					Files.copy(in, new File(folder, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
				result = UpdateResult.SUCCESS;
			}
		} catch(Exception e) {
			// No answer, no files or a failed download: the result set so far stands.
		}
	}

	public UpdateResult getResult() {
		return result;
	}

	public String getLatestName() {
		return latestName;
	}
}
