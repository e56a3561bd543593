/*
 * Holds shared YouTube API settings and an enum that turns server error codes into messages for
 * the user.
 */
package com.pelrerel.vr;

public class GlobalConfig {

    /**
     * Base address of the YouTube Data API v3 and the key sent with each search (none is kept
     * here). Tests and the start point the address at the local search stand-in.
     */
    public static String YOUTUBE_API_URL = "https://www.googleapis.com/youtube/v3/";
    public static String YOUTUBE_API_KEY = "";

    /**
     * Each constant pairs a server code string with a Korean message. ERR is the catch-all for
     * codes the app does not know.
     */
    public enum HTTP_REQ_ERROR {
        ERR101("101", "Client Request 오류"),
        ERR102("102", "세션인증실패"),
        ERR103("103", "등록되지않은 이메일"),
        ERR104("104", "비밀번호 틀림"),
        ERR105("105", "이미 등록된 이메일"),
        ERR106("106", "페이스북 로그인 인증 실패"),
        ERR107("107", "DB 오류"),
        ERR108("108", "닉네임 중복"),
        ERR111("111", "포인트 부족"),
        ERR115("115", "이미 등록되어 있습니다."),
        ERR201("201", "업로드 실패"),
        ERR114("114", "이미 신고한 컨텐츠"),
        ERR("error", "알수 없는 오류");

        private String code;
        private String message;
        HTTP_REQ_ERROR(String code, String message) {
            this.code = code;
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Uses exact string matches, so any unlisted code, such as 109, returns ERR. A null code
         * throws NullPointerException from equals.
         */
        public static HTTP_REQ_ERROR fromCode(String code) {
            if (code.equals("101")) return ERR101;
            if (code.equals("102")) return ERR102;
            if (code.equals("103")) return ERR103;
            if (code.equals("104")) return ERR104;
            if (code.equals("105")) return ERR105;
            if (code.equals("106")) return ERR106;
            if (code.equals("107")) return ERR107;
            if (code.equals("108")) return ERR108;
            if (code.equals("111")) return ERR111;
            if (code.equals("115")) return ERR115;
            if (code.equals("201")) return ERR201;
            if (code.equals("114")) return ERR114;
            return ERR;
        }
    }
}
