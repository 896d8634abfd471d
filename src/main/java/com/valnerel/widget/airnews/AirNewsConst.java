/*
 * Holds the shared constants for the news widget: request action codes, JSON field names read from
 * the server reply, keys for advert settings, and column names for stored news rows. Every member
 * is a public static final int or String, so Java inlines each value into the classes that use it,
 * and changing a value means recompiling those users as well. The embedded TEST_JSON1 string shows
 * the reply these keys address: a top-level object with code, msg and echostr, a types array of
 * nine categories, and a dataJsons array of ten news entries, each carrying a nested pbdata
 * object.
 */
package com.valnerel.widget.airnews;

/**
 * Declares only static members and keeps the implicit constructor, so an instance would hold no
 * state of its own.
 */
public class AirNewsConst {

	/**
	 * Page counting starts at 1, not 0, so a check for the first page must compare against this
	 * value rather than against zero.
	 */
	public static final int FIRST_PAGE = 1;
	/**
	 * Index 0 sits beside FIRST_PAGE = 1; both mark a starting point, and swapping one for the
	 * other shifts a page or position by one.
	 */
	public static final int HOME_INDEX = 0;

	/**
	 * Each action code has a distinct value (1234, 4321, 2222, 3333, 4444, 5555, 6666, 7777), and
	 * that is all that lets a single int tell the requests apart; a new code must avoid all eight.
	 */
	public static final int ACTION_REFRESH_HOME = 1234;

	public static final int ACTION_GET_HOME_MORE = 4321;

	public static final int ACTION_INIT_HOME = 2222;

	/**
	 * The three type-index codes mirror the three home codes (refresh, get more, init), so a
	 * variant added on one side has no counterpart on the other until it is added there too.
	 */
	public static final int ACTION_REFRESH_TYPE_INDEX = 3333;

	public static final int ACTION_GET_TYPE_INDEX_MORE = 4444;

	public static final int ACTION_INIT_TYPE_INDEX = 5555;

	public static final int ACTION_PRELOAD = 6666;

	public static final int ACTION_ADD_AD = 7777;

	/**
	 * In the sample reply code, msg and echostr are all JSON null, so whatever reads them has to
	 * accept a null value.
	 */
	public static final String JSON_KEY_CODE = "code";
	public static final String JSON_KEY_MSG = "msg";
	public static final String JSON_KEY_ECHOSTR = "echostr";
	/**
	 * The constant names speak of adverts, but the wire keys are "flag" and "flagcount", so search
	 * by the string when tracing the reply; every sample entry has flag 0 and flagcount 0.
	 */
	public static final String JSON_KEY_NEXT_ADD_ADV_TYPE = "flag";
	/**
	 * The key "configparameter" does not occur in the sample reply.
	 */
	public static final String JSON_KEY_ADV_SOURCE_ID = "configparameter";
	public static final String JSON_KEY_ADD_ADV_COUNT = "flagcount";

	/**
	 * Each category in the sample has id, name, icon, type and topics; icon is an empty string for
	 * some entries and null for others.
	 */
	public static final String JSON_KEY_TYPES = "types";
	/**
	 * Several constants share a string: "id" here and in JSON_KEY_PBDATA_ID, "name" in both name
	 * keys. They differ only in which object they are read from.
	 */
	public static final String JSON_KEY_ID = "id";
	public static final String JSON_KEY_NAME = "name";
	/**
	 * Inside news entries rtype and type are quoted strings ("1", "2" or "4"), while a category's
	 * type is the bare number 0, so one key needs a different read depending on the object.
	 */
	public static final String JSON_KEY_RTYPE = "rtype";
	public static final String JSON_KEY_TYPE = "type";
	public static final String JSON_KEY_TITLE = "title";
	/**
	 * In the sample nid is a quoted numeric string, and the same number ends the entry's url
	 * value.
	 */
	public static final String JSON_KEY_NID = "nid";
	public static final String JSON_KEY_TAG = "tag";
    /**
     * update_time arrives as date-formatted text, not as a number.
     */
    public static final String JSON_KEY_UPDATE_TIME = "update_time";
    public static final String JSON_KEY_ICON = "icon";

    /**
     * These strings differ from the reply keys whose constants have similar names
     * (configparameter, flagcount), so the two sets cannot stand in for each other.
     */
    public static final String KEY_ADV_SOURCE_ID = "source_id";
    public static final String KEY_ADV_COUNT = "adv_count";
	public static final String KEY_ADD_ADV_NEXT = "add_adv_next";

    /**
     * pbdata is a nested object per news entry; in the sample its id, logoURL, description and url
     * are null, longitude and latitude are 0.0, and only name is filled.
     */
    public static final String JSON_KEY_PBDATA = "pbdata";
    /**
     * Of these column names only "title" matches a reply key (JSON_KEY_TITLE); the others differ,
     * for example image_urls against imgs.
     */
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_COPY_FROM = "copyfrom";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_NEWS_MAIN_URL = "news_main_url";
    public static final String COLUMN_IMAGE_URLS = "image_urls";
    /**
     * Column name in camel case, against the underscored update_time used in the reply.
     */
    public static final String COLUMN_UPDATETIME = "updateTime";
    public static final String COLUMN_INFO_TYPE = "info_type";
    public static final String COLUMN_OTHER_INFO = "other_info";

    /**
     * excerpt is null in every sample entry, and focusicon does not occur in the sample.
     */
    public static final String JSON_KEY_EXCERPT = "excerpt";
    public static final String JSON_KEY_FOCUS_ICON = "focusicon";

    /**
     * imgs is an array of URL strings; one sample entry holds five of them and every other entry
     * holds one.
     */
    public static final String JSON_KEY_IMGS = "imgs";


    /**
     * sid is the quoted string "0" in every sample entry.
     */
    public static final String JSON_KEY_SID = "sid";


    public static final String JSON_KEY_PBDATA_NAME = "name";
    public static final String JSON_KEY_PBDATA_ID = "id";
    public static final String JSON_KEY_PBDATA_DESCRIPTION = "description";
    public static final String JSON_KEY_PBDATA_LOGOURL = "logoURL";

    /**
     * Longitude and latitude come as floating-point numbers (0.0 in the sample), unlike the
     * string-typed ids.
     */
    public static final String JSON_KEY_PBDATA_LONGITUDE = "longitude";
    public static final String JSON_KEY_PBDATA_LATITUDE = "latitude";
    public static final String JSON_KEY_PBDATA_URL = "url";

    /**
     * recommends does not occur in the sample, and its "url" string is the same as JSON_KEY_URL
     * and JSON_KEY_PBDATA_URL.
     */
    public static final String JSON_KEY_RECOMMEDS = "recommends";
    public static final String JSON_KEY_RECOMMEDS_URL = "url";
    public static final String JSON_KEY_RECOMMEDS_SHOW = "show";


    /**
     * links is null in every sample entry, while url holds each entry's own link.
     */
    public static final String JSON_KEY_LINKS = "links";
    public static final String JSON_KEY_URL = "url";
    /**
     * The news array's wire name is dataJsons, not data; the sample holds ten entries in it.
     */
    public static final String JSON_KEY_DATA = "dataJsons";

    /**
     * topics appears both in each category and in each news entry, and it is null in all of them
     * in the sample.
     */
    public static final String JSON_KEY_TOPICS = "topics";

    /** 测试数据 1 */
    public static final String TEST_JSON1 = ""
            + "{\"code\":null,\"msg\":null,\"echostr\":null,\"css\":3,\"types\":"
            + "[{\"id\":40,\"name\":\""
            + "\u65b0\u95fb"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":0,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":47,\"name\":\""
            + "\u79d1\u6280"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":0,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":57,\"name\":\""
            + "\u5a31\u4e50"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":0,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":62,\"name\":\""
            + "\u79d1\u5b66"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":0,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":50,\"name\":\""
            + "\u4f53\u80b2"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":1,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":51,\"name\":\""
            + "\u7ecf\u6d4e"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":3,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":61,\"name\":\""
            + "\u542c\u6b4c"
            + "\",\"icon\":\"\",\"reveal\":1,\"seq\":4,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":42,\"name\":\""
            + "\u65f6\u5c1a"
            + "\",\"icon\":null,\"reveal\":1,\"seq\":6,\"acquiescence\":0,\"type\":0,\"topics\":null},{\"id\":43,\"name\":\""
            + "\u6c7d\u8f66"
            + "\",\"icon\":null,\"reveal\":1,\"seq\":7,\"acquiescence\":0,\"type\":0,\"topics\":null}],\"dataJsons\":[{\"title\":\"Kementerian LHK Kekurangan Saksi Ahli untuk Perkara Karhutla\",\"imgs\":[\"http://assets.kompas.com/data/photo/2015/09/26/1915583ManggalaAgni131443267809-preview780x390.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781371\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781371\"},{\"title\":\"Ganggu Aktivitas Warga, Buaya Berukuran 4 Meter Ditangkap\",\"imgs\":[\"http://assets.kompas.com/data/photo/2015/12/18/1522132buaya-di-Kupang780x390.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781363\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781363\"},{\"title\":\"Usai Kuliah Umum, Mahasiswa Rebutan Selfie Bareng Hary Tanoe\",\"imgs\":[\"http://imgapps.okezone.com/dynamic/content/2016/03/17/65/1338401/usai-kuliah-umum-mahasiswa-rebutan-selfie-bareng-hary-tanoe-nbJVFRf7wI.jpg?w=500\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Okezone\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781354\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781354\"},{\"title\":\"Wartawan Jepang Diduga Kembali Disandera Militan di Suriah\",\"imgs\":[\"http://assets.kompas.com/data/photo/2013/11/11/1603165Front-Al-Nusra780x390.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781348\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781348\"},{\"title\":\"Lebih dari 40 Negara Akan Bahas Perdagangan dan Penyelundupan Manusia di Bali\",\"imgs\":[\"http://assets.kompas.com/data/photo/2015/05/21/115136420150521-110254780x390.JPG\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781347\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781347\"},{\"title\":\"Tes Rambut, Urine, dan Darah Buktikan Bupati Ogan Ilir Positif Gunakan Sabu\",\"imgs\":[\"http://assets.kompas.com/data/photo/2016/03/16/1549151012-fot01a27780x390.JPG\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781335\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781335\"},{\"title\":\""
            + "5 Alternatif Ke Luar Negeri Tanpa Menguras Kantong"
            + "\",\"imgs\":[\"http://blog.id.jobplanet.com/wp-content/uploads/2016/03/paspor-02-258x300.jpg\",\"http://blog.id.jobplanet.com/wp-content/uploads/2016/03/xl-e1458179594553.jpg\",\"http://blog.id.jobplanet.com/wp-content/uploads/2016/03/townland-e1458179628302.jpg\",\"http://blog.id.jobplanet.com/wp-content/uploads/2016/03/prudential-e1458179683812.jpg\",\"http://blog.id.jobplanet.com/wp-content/uploads/2016/03/300x250_bumn-1.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"jobplanet\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781321\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"4\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781321\"},{\"title\":\"Revisi UU Belum Tentu Selesaikan Masalah Terorisme\",\"imgs\":[\"http://assets.kompas.com/data/photo/2014/07/17/145748220140717-154611780x390.JPG\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781312\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781312\"},{\"title\":\"Pendukung La Nyalla Balas Tuding Kajati Jatim Terlibat Kasus Suap di Sumut\",\"imgs\":[\"http://assets.kompas.com/data/photo/2016/03/17/1308508Maruli780x390.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781300\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781300\"},{\"title\":\"Hanura: Teman Ahok Itu Anak-anak Muda Hebat!\",\"imgs\":[\"http://assets.kompas.com/data/photo/2016/03/14/1555577rps20160314-155235780x390.jpg\"],\"links\":null,\"pbdata\":{\"id\":null,\"longitude\":0.0,\"logoURL\":null,\"latitude\":0.0,\"description\":null,\"name\":\"Kompas News\",\"url\":null},\"rtype\":\"1\",\"nid\":\"781271\",\"tag\":null,\"update_time\":\"2016-03-17\",\"type\":\"2\",\"sid\":\"0\",\"flag\":0,\"flagcount\":0,\"topics\":null,\"articleId\":\"130\",\"excerpt\":null,\"publication\":null,\"publicationId\":null,\"url\":\"http://api.newsfeed.example/id/781271\"}]}";


}
