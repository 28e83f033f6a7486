// Stand-in for the app's API server, for tests and the start command: the home page path
// article/getAppIndex and the home videos it lists (GET /video/<id>.mp4).
package apiserver;

import apiserver.ApiServer.ApiError;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Resource;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HomePaths {

    private final SchoolPaths schools;
    private final NewsPaths news;
    /** Banners: id, incity, picpath, aid (the article it links to, may be ""). */
    private final List<Map<String, String>> banners;
    /** Videos: id, incity, title, picpath (thumbnail), seconds (length). */
    private final List<Map<String, String>> videos;
    private ApiServer server;

    HomePaths(DataStore store, SchoolPaths schools, NewsPaths news) {
        this.schools = schools;
        this.news = news;
        this.banners = store.rows("banners");
        this.videos = store.rows("videos");
    }

    void register(ApiServer server) {
        this.server = server;
        server.on("article/getAppIndex", this::index);
        server.onGet("/video/", this::video);
    }

    /**
     * {@code cityId}: data = the city's home page, five arrays always present: banner (id,
     * picpath, href), drivingSchool (SchoolDto rows, most popular first), news (ArticleDto rows,
     * newest first), instructor (CoachDto rows, best first), video (id, title, picpath, videopath).
     */
    private Object index(Request req) throws ApiError {
        String city = req.require("cityId");
        List<Map<String, String>> bannerRows = new ArrayList<>();
        for (Map<String, String> banner : banners) {
            if (city.equals(banner.get("incity"))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", banner.get("id"));
                row.put("picpath", UploadPaths.url(server.baseUrl(), banner.get("picpath")));
                row.put("href", news.href(OrderPaths.value(banner, "aid")));
                bannerRows.add(row);
            }
        }
        List<Map<String, String>> videoRows = new ArrayList<>();
        for (Map<String, String> video : videos) {
            if (city.equals(video.get("incity"))) {
                Map<String, String> row = new LinkedHashMap<>();
                row.put("id", video.get("id"));
                row.put("title", OrderPaths.value(video, "title"));
                row.put("picpath", UploadPaths.url(server.baseUrl(), video.get("picpath")));
                row.put("videopath", server.baseUrl() + "/video/" + video.get("id") + ".mp4");
                videoRows.add(row);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("banner", bannerRows);
        data.put("drivingSchool", schools.citySchools(city));
        data.put("news", news.cityArticles(city));
        data.put("instructor", schools.cityCoaches(city, ""));
        data.put("video", videoRows);
        return data;
    }

    /** "<id>.mp4": the video, an MP4 file of its length (a movie header only, no tracks). */
    private Resource video(String name) {
        Map<String, String> video = DataStore.find(videos, "id", name.replaceAll("\\.mp4$", ""));
        if (video == null) {
            return null;
        }
        return new Resource("video/mp4", mp4((int) SchoolPaths.number(video.get("seconds"))));
    }

    /** An MP4 file: the ftyp box, then moov holding mvhd (time scale 1000, the duration). */
    private static byte[] mp4(int seconds) {
        try {
            ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
            DataOutputStream m = new DataOutputStream(mvhd);
            m.writeInt(0); // version 0, no flags
            m.writeInt(0); // creation time
            m.writeInt(0); // modification time
            m.writeInt(1000); // time scale
            m.writeInt(seconds * 1000); // duration
            m.writeInt(0x00010000); // rate 1.0
            m.writeShort(0x0100); // volume 1.0
            m.write(new byte[10]); // reserved
            for (int v : new int[] {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000}) {
                m.writeInt(v); // unity matrix
            }
            m.write(new byte[24]); // pre-defined
            m.writeInt(1); // next track id
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            box(out, "ftyp", "isom\0\0\u0002\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
            ByteArrayOutputStream moov = new ByteArrayOutputStream();
            box(moov, "mvhd", mvhd.toByteArray());
            box(out, "moov", moov.toByteArray());
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + content.length);
        d.write(type.getBytes(StandardCharsets.US_ASCII));
        d.write(content);
    }
}
