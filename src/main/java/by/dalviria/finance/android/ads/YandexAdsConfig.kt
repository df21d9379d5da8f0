/*
 * Holds ad block id constants and builders for ad request parameter maps, all in a companion
 * object. The functions marked @JvmStatic can therefore be called from Java as static methods.
 * Each getter builds and returns a new map on every call.
 */
package by.dalviria.finance.android.ads

class YandexAdsConfig {
    companion object {
        /**
         * These are block id constants; the TEST_ values sit beside the others, and nothing here
         * chooses between them.
         */
        const val FULLSCREEN_PRELOADER : String = "<fullscreen-preloader-block-id>"
        const val RATES_LIST_INNER_BANNER_BLOCK_ID: String = "<rates-list-inner-banner-block-id>"
        const val BOTTOM_BANNER_BLOCK_ID: String = "<bottom-banner-block-id>"
        const val TEST_BLOCK_ID : String = "<test-block-id>"
        const val TEST_FULLSCREEN_PRELOADER : String = "<test-fullscreen-preloader-block-id>"

        /**
         * The rates list, bottom banner and fullscreen maps share the same fourteen keys and
         * differ only in adf_p1 and adf_p2. Every key after adf_pt is sent as an empty string.
         */
        @JvmStatic
        fun getRatesListInnerBannerParameters(): Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-owner-id>",
            "adf_p1" to "cdaeq",
            "adf_p2" to "fhme",
            "adf_pt" to "b",
            "adf_pd" to "",
            "adf_pw" to "",
            "adf_pv" to "",
            "adf_prr" to "",
            "adf_pdw" to "",
            "adf_pdh" to "",
            "adf_puid1" to "",
            "adf_puid2" to "",
            "adf_puid3" to "",
            "adf_puid4" to "")

        @JvmStatic
        fun getBottomBannerParameters(): Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-owner-id>",
            "adf_p1" to "cdalv",
            "adf_p2" to "fhma",
            "adf_pt" to "b",
            "adf_pd" to "",
            "adf_pw" to "",
            "adf_pv" to "",
            "adf_prr" to "",
            "adf_pdw" to "",
            "adf_pdh" to "",
            "adf_puid1" to "",
            "adf_puid2" to "",
            "adf_puid3" to "",
            "adf_puid4" to "")

        @JvmStatic
        fun getFullscreenParameters(): Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-owner-id>",
            "adf_p1" to "cdaer",
            "adf_p2" to "fkba",
            "adf_pt" to "b",
            "adf_pd" to "",
            "adf_pw" to "",
            "adf_pv" to "",
            "adf_prr" to "",
            "adf_pdw" to "",
            "adf_pdh" to "",
            "adf_puid1" to "",
            "adf_puid2" to "",
            "adf_puid3" to "",
            "adf_puid4" to ""
        )

        /**
         * These last three maps carry only four keys each: adf_ownerid, adf_p1, adf_p2 and adf_pt.
         * All three share the same owner value.
         */
        @JvmStatic
        fun createTestAdFoxParameters() : Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-test-owner-id>",
            "adf_p1" to "caxrr",
            "adf_p2" to "fhme",
            "adf_pt" to "b"
        )

        /**
         * Differs from createTestAdFoxParameters in both adf_p1 and adf_p2.
         */
        @JvmStatic
        fun createAdFoxInterstitialParameters(): Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-test-owner-id>",
            "adf_p1" to "caayb",
            "adf_p2" to "fhmf",
            "adf_pt" to "b"
        )

        /**
         * Shares adf_p2 with createTestAdFoxParameters; only adf_p1 differs.
         */
        @JvmStatic
        fun createTestAdMobParameters() : Map<String, String> = mapOf(
            "adf_ownerid" to "<adfox-test-owner-id>",
            "adf_p1" to "caaxz",
            "adf_p2" to "fhme",
            "adf_pt" to "b"
        )
    }
}
