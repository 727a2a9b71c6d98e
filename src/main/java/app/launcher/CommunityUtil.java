/*
 * Locates the app's community files, asks a checker whether the community feature is available,
 * and maps an integer key to a two-letter lowercase code through a fixed table. The directory path
 * prefers external app storage and falls back to internal storage, and file lookups build on that
 * path. The table is rebuilt as a new HashMap on every call, and getCountryCode performs a single
 * lookup in it.
 */
package app.launcher;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class CommunityUtil {
    /**
     * getExternalFilesDir returns null when shared storage is unavailable, and the path then moves
     * to the internal files directory. In both cases the folder is only named, not created, so
     * callers must create it before writing.
     */
    public static String getCommunityDirPath(Context context) {
        File filesDir = context.getExternalFilesDir(null);
        return filesDir != null ? filesDir + File.separator + "community": context.getFilesDir() + File.separator + "community";

    }
    /**
     * Builds a File under the community directory without touching disk, so the returned file may
     * not exist.
     */
    public static File getCommunityFile(Context context, String filename) {
        String path = getCommunityDirPath(context);
        return new File(path, filename);
    }
    /**
     * Creates a new ActivityChecker on each call and returns its check result unchanged.
     */
    public static boolean isCommunityAvailable(Context context) {
        ActivityChecker checker = new ActivityChecker(context);
        return checker.check();
    }
    /**
     * Rebuilds the whole table on each call and returns null for any key it lacks, such as 203 or
     * 0, so callers must handle null.
     */
    public static String getCountryCode(int CountryCode) {
        String strTime = null;
        Map<Integer, String> hashmap = new HashMap<Integer, String>();
        hashmap = getCountryCodeMap();
        strTime = hashmap.get(CountryCode);
        return strTime;
    }
    /**
     * Keys rise from 202 to 750 and are unique, but values repeat, so the table can't be inverted:
     * 310 through 316 all give "us", and 234 and 235 both give "gb". Each call returns a fresh,
     * mutable map, so changes made by one caller don't reach others.
     */
    public static Map<Integer, String> getCountryCodeMap() {
        Map<Integer, String> hashmap = new HashMap<Integer, String>();
        // Keys 202 through 297 form the first block; gaps such as 203 or 205 have no entry.
        hashmap.put(202, "gr");
        hashmap.put(204, "nl");
        hashmap.put(206, "be");
        hashmap.put(208, "fr");
        hashmap.put(212, "mc");
        hashmap.put(213, "ad");
        hashmap.put(214, "es");
        hashmap.put(216, "hu");
        hashmap.put(218, "ba");
        hashmap.put(219, "hr");
        hashmap.put(220, "rs");
        hashmap.put(222, "it");
        hashmap.put(225, "va");
        hashmap.put(226, "ro");
        hashmap.put(228, "ch");
        hashmap.put(230, "cz");
        hashmap.put(231, "sk");
        hashmap.put(232, "at");
        hashmap.put(234, "gb");
        hashmap.put(235, "gb");
        hashmap.put(238, "dk");
        hashmap.put(240, "se");
        hashmap.put(242, "no");
        hashmap.put(244, "fi");
        hashmap.put(246, "lt");
        hashmap.put(247, "lv");
        hashmap.put(248, "ee");
        hashmap.put(250, "ru");
        hashmap.put(255, "ua");
        hashmap.put(257, "by");
        hashmap.put(259, "md");
        hashmap.put(260, "pl");
        hashmap.put(262, "de");
        hashmap.put(266, "gi");
        hashmap.put(268, "pt");
        hashmap.put(270, "lu");
        hashmap.put(272, "ie");
        hashmap.put(274, "is");
        hashmap.put(276, "al");
        hashmap.put(278, "mt");
        hashmap.put(280, "cy");
        hashmap.put(282, "ge");
        hashmap.put(283, "am");
        hashmap.put(284, "bg");
        hashmap.put(286, "tr");
        hashmap.put(288, "fo");
        // Second key for "ge", matching 282.
        hashmap.put(289, "ge");
        hashmap.put(290, "gl");
        hashmap.put(292, "sm");
        hashmap.put(293, "si");
        hashmap.put(294, "mk");
        hashmap.put(295, "li");
        hashmap.put(297, "me");
        // Keys 302 through 376 form the next block.
        hashmap.put(302, "ca");
        hashmap.put(308, "pm");
        // Seven consecutive keys, 310 to 316, all map to the same code.
        hashmap.put(310, "us");
        hashmap.put(311, "us");
        hashmap.put(312, "us");
        hashmap.put(313, "us");
        hashmap.put(314, "us");
        hashmap.put(315, "us");
        hashmap.put(316, "us");
        hashmap.put(330, "pr");
        hashmap.put(332, "vi");
        hashmap.put(334, "mx");
        hashmap.put(338, "jm");
        hashmap.put(340, "gp");
        hashmap.put(342, "bb");
        hashmap.put(344, "ag");
        hashmap.put(346, "ky");
        hashmap.put(348, "vg");
        hashmap.put(350, "bm");
        hashmap.put(352, "gd");
        hashmap.put(354, "ms");
        hashmap.put(356, "kn");
        hashmap.put(358, "lc");
        hashmap.put(360, "vc");
        // Second key for "nl"; 204 gives the same code.
        hashmap.put(362, "nl");
        hashmap.put(363, "aw");
        hashmap.put(364, "bs");
        hashmap.put(365, "ai");
        hashmap.put(366, "dm");
        hashmap.put(368, "cu");
        hashmap.put(370, "do");
        hashmap.put(372, "ht");
        hashmap.put(374, "tt");
        hashmap.put(376, "tc");
        // Keys 400 through 472 form the next block; 404 and 405, 440 and 441, and 460 and 461 each
        // share a code.
        hashmap.put(400, "az");
        hashmap.put(401, "kz");
        hashmap.put(402, "bt");
        hashmap.put(404, "in");
        hashmap.put(405, "in");
        hashmap.put(410, "pk");
        hashmap.put(412, "af");
        hashmap.put(413, "lk");
        hashmap.put(414, "mm");
        hashmap.put(415, "lb");
        hashmap.put(416, "jo");
        hashmap.put(417, "sy");
        hashmap.put(418, "iq");
        hashmap.put(419, "kw");
        hashmap.put(420, "sa");
        hashmap.put(421, "ye");
        hashmap.put(422, "om");
        hashmap.put(423, "ps");
        hashmap.put(424, "ae");
        hashmap.put(425, "il");
        hashmap.put(426, "bh");
        hashmap.put(427, "qa");
        hashmap.put(428, "mn");
        hashmap.put(429, "np");
        // 424, 430 and 431 all map to "ae", so a reverse lookup of "ae" has three answers.
        hashmap.put(430, "ae");
        hashmap.put(431, "ae");
        hashmap.put(432, "ir");
        hashmap.put(434, "uz");
        hashmap.put(436, "tj");
        hashmap.put(437, "kg");
        hashmap.put(438, "tm");
        hashmap.put(440, "jp");
        hashmap.put(441, "jp");
        hashmap.put(450, "kr");
        hashmap.put(452, "vn");
        hashmap.put(454, "hk");
        hashmap.put(455, "mo");
        hashmap.put(456, "kh");
        hashmap.put(457, "la");
        hashmap.put(460, "cn");
        hashmap.put(461, "cn");
        hashmap.put(466, "tw");
        hashmap.put(467, "kp");
        hashmap.put(470, "bd");
        hashmap.put(472, "mv");
        // Keys 502 through 552 form the next block.
        hashmap.put(502, "my");
        hashmap.put(505, "au");
        hashmap.put(510, "id");
        hashmap.put(514, "tl");
        hashmap.put(515, "ph");
        hashmap.put(520, "th");
        hashmap.put(525, "sg");
        hashmap.put(528, "bn");
        hashmap.put(530, "nz");
        hashmap.put(534, "mp");
        hashmap.put(535, "gu");
        hashmap.put(536, "nr");
        hashmap.put(537, "pg");
        hashmap.put(539, "to");
        hashmap.put(540, "sb");
        hashmap.put(541, "vu");
        hashmap.put(542, "fj");
        hashmap.put(543, "wf");
        hashmap.put(544, "as");
        hashmap.put(545, "ki");
        hashmap.put(546, "nc");
        hashmap.put(547, "pf");
        hashmap.put(548, "ck");
        hashmap.put(549, "ws");
        hashmap.put(550, "fm");
        hashmap.put(551, "mh");
        hashmap.put(552, "pw");
        // Keys 602 through 657 form the next block; 644 and 656 have no entry.
        hashmap.put(602, "eg");
        hashmap.put(603, "dz");
        hashmap.put(604, "ma");
        hashmap.put(605, "tn");
        hashmap.put(606, "ly");
        hashmap.put(607, "gm");
        hashmap.put(608, "sn");
        hashmap.put(609, "mr");
        hashmap.put(610, "ml");
        hashmap.put(611, "gn");
        hashmap.put(612, "ci");
        hashmap.put(613, "bf");
        hashmap.put(614, "ne");
        hashmap.put(615, "tg");
        hashmap.put(616, "bj");
        hashmap.put(617, "mu");
        hashmap.put(618, "lr");
        hashmap.put(619, "sl");
        hashmap.put(620, "gh");
        hashmap.put(621, "ng");
        hashmap.put(622, "td");
        hashmap.put(623, "cf");
        hashmap.put(624, "cm");
        hashmap.put(625, "cv");
        hashmap.put(626, "st");
        hashmap.put(627, "gq");
        hashmap.put(628, "ga");
        // 629 and 630 both map to "cg".
        hashmap.put(629, "cg");
        hashmap.put(630, "cg");
        hashmap.put(631, "ao");
        hashmap.put(632, "gw");
        hashmap.put(633, "sc");
        hashmap.put(634, "sd");
        hashmap.put(635, "rw");
        hashmap.put(636, "et");
        hashmap.put(637, "so");
        hashmap.put(638, "dj");
        hashmap.put(639, "ke");
        hashmap.put(640, "tz");
        hashmap.put(641, "ug");
        hashmap.put(642, "bi");
        hashmap.put(643, "mz");
        hashmap.put(645, "zm");
        hashmap.put(646, "mg");
        hashmap.put(647, "re");
        hashmap.put(648, "zw");
        hashmap.put(649, "na");
        hashmap.put(650, "mw");
        hashmap.put(651, "ls");
        hashmap.put(652, "bw");
        hashmap.put(653, "sz");
        hashmap.put(654, "km");
        hashmap.put(655, "za");
        hashmap.put(657, "er");
        // Keys 702 through 750 form the last block, so any key above 750 returns null.
        hashmap.put(702, "bz");
        hashmap.put(704, "gt");
        hashmap.put(706, "sv");
        hashmap.put(708, "hn");
        hashmap.put(710, "ni");
        hashmap.put(712, "cr");
        hashmap.put(714, "pa");
        hashmap.put(716, "pe");
        hashmap.put(722, "ar");
        hashmap.put(724, "br");
        hashmap.put(730, "cl");
        hashmap.put(732, "co");
        hashmap.put(734, "ve");
        hashmap.put(736, "bo");
        hashmap.put(738, "gy");
        hashmap.put(740, "ec");
        hashmap.put(742, "gf");
        hashmap.put(744, "py");
        hashmap.put(746, "sr");
        hashmap.put(748, "uy");
        hashmap.put(750, "fk");
        return hashmap;
    }
}
