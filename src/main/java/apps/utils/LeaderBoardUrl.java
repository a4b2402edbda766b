/*
 * Holds the leader board service endpoint addresses as public string constants and provides a
 * helper that builds a random numeric sequence string.
 */
package apps.utils;

import java.util.Random;

public class LeaderBoardUrl {
    private static final String testServer = "test";
    private static final String storeServer = "";
    private static final boolean isTestServer = false;

    public static final String url_uploadLeaderBoard = "http://api.leaderboard.example/leaderBoard/uploadLeaderBoard";
    public static final String url_queryLeaderBoard = "http://api.leaderboard.example/leaderBoard/queryLeaderBoard";
    public static final String url_deleteLeaderBoard = "http://api.leaderboard.example/leaderBoard/delete";
    public static final String url_createDD = "http://api.leaderboard.example/leaderBoard/createDD";
    public static final String url_editIcon = "http://api.leaderboard.example/leaderBoard/editIcon";
    public static final String url_joinFriend = "http://api.leaderboard.example/leaderBoard/joinFriend";
    public static final String url_handlerFriend = "http://api.leaderboard.example/leaderBoard/handlerFriend";
    public static final String url_queryJoin = "http://api.leaderboard.example/leaderBoard/queryJoin";
    public static final String url_getPendingFriend = "http://api.leaderboard.example/leaderBoard/getPendingFriend";
    public static final String url_queryLeaderBoardHis = "http://api.leaderboard.example/leaderBoard/queryLeaderBoardHis";
    public static final String url_getMaxStepOfFriend = "http://api.leaderboard.example/leaderBoard/getMaxStepOfFriend";
    /**
     * Builds an eight-character string of decimal digits, each drawn independently from 0 to 9
     * with a new Random per call, so leading zeros are kept (for example "04913270") and the
     * result stays text rather than a number; two calls can return the same string.
     */
    public static String createRandomSeq() {
        Random random = new Random();
        String seq = "";
        for (int i = 0; i < 8; i ++) {
            seq+=random.nextInt(10);
        }
        return seq;
    }
}
