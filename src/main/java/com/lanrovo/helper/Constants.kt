/*
 * Groups the SDK's fixed strings and numbers into nested objects by use: button callback names,
 * endpoint templates, internal link paths, preference keys, JSON field names, consent storage
 * keys, defaults, request settings and error messages. Most members are const val, so the compiler
 * copies their values into each use site. The var and plain val members in Default are read at
 * runtime instead, and any reassignment of a var is seen by every later reader. Language reads
 * Default.VALID_LETTERS and Default.VALID_LENGTH to validate its codes.
 */
package com.lanrovo.helper

object Constants {

    /**
     * Button names. Appending "Title" to each gives the matching button key in
     * MAdvertiseConsentString; for example, ACCEPT becomes the value of MADVERTISE_BUTTONS_ACCEPT.
     */
    object Callback {
        const val SETTINGS = "ConsentToolSettingsButton"
        const val REFUSE = "ConsentToolRefuseButton"
        const val ACCEPT = "ConsentToolAcceptButton"
    }

    object Link {
        const val URL = "https://mobile.mng-ads.com/gdpr-data"
        /**
         * The {appid} and {language} placeholders are spelled exactly as Tag.TAG_APP_ID and
         * Tag.TAG_LANGUAGE, so replacing those tokens gives a per-app, per-language address.
         * Changing either spelling on one side only would leave a placeholder in the request.
         */
        const val END_POINT = "https://dispatcher.mng-ads.com/cmp/vendor-list-v2-{appid}-{language}.json"
    }

    /**
     * Every path starts with Id.BLUESTACK_LINK, so a test against that prefix matches all of them.
     */
    object Path {
        const val BLUESTACK_DATA = "bluestack://managementStoredData"
        const val BLUESTACK_VENDORS = "bluestack://vendors"
        const val BLUESTACK_FEATURES = "bluestack://features"
        const val BLUESTACK_SP_PURPOSES = "bluestack://specialPurposes"
        const val BLUESTACK_VENDORS_GOOGLE = "bluestack://vendorsGoogle"
    }

    /**
     * The margins and MIN_SIZE are Int, while the MIN_SIZE_V* values are Float literals, so they
     * are not interchangeable without conversion.
     */
    object Size {
        const val DEF_MARGIN_MID = 0
        const val DEF_MARGIN = 10
        const val MIN_SIZE = 400
        const val MIN_SIZE_VE = 12f
        const val MIN_SIZE_VI = 11f
        const val MIN_SIZE_VIC = 6f
        const val MIN_SIZE_VMT = 22f
        const val MIN_SIZE_VMC = 9f
        const val MIN_SIZE_VIT = 18f
        const val MIN_SIZE_VM = 14f
    }

    object ID_CLIENT_PROPOSE {
        const val MNG_ID_1 = 1
        const val MNG_ID_2 = 2
        const val MF_ID_3 = 3
        const val MF_ID_4 = 4
        const val MF_ID_5 = 5
    }

    /**
     * The three codes differ (633, 533, 300), so a result handler can tell which request returned.
     */
    object Request {
        const val REQUEST_CODE_PERSONAL_DATA = 633
        const val REQUEST_CODE_VENDORS = 533
        const val REQUEST_CODE = 300
    }

    /**
     * REQUEST_NO is 3, not 2, so code must compare against these names rather than assume
     * consecutive values.
     */
    object TAG_ADDDTL {
        const val REQUEST_EDIT = 0
        const val REQUEST_YES = 1
        const val REQUEST_NO = 3
    }

    object Id {
        const val MF_VENDOR = 1
        const val MF_MIN_ID = 3
        const val PUBLISHER_CC = "FR"
        /**
         * Both the plain and the secure scheme prefixes are kept, so a prefix test can accept
         * either form.
         */
        const val PUBLISHER_LINK_WEB = "http://"
        const val PUBLISHER_LINK_WEBs = "https://"
        const val BLUESTACK_LINK = "bluestack://"
        const val PUB_RES = "1"
        const val PUB_RES_MF = "1"
        /**
         * ONE_TRI and ONE_TRI_BOO hold the same setting as an Int and as a Boolean, with 0 paired
         * with false. NO_STD_STAK and NO_STD_STAK_BOO follow the same pattern.
         */
        const val ONE_TRI = 0
        const val ONE_TRI_BOO = false
        const val CLOSE_SHOW = 1 // true
        const val IS_SERVICE_SPECIFIC = true
        const val NO_STD_STAK = 0
        const val NO_STD_STAK_BOO = false
        const val CMP_ID = 44
        /**
         * CONSENT_REFUSED, CONSENT_EDIT and CONSENT_ACCEPTE take the values 1 to 3. CONSENT_SCREEN
         * also equals 1, so the number alone does not tell it apart from CONSENT_REFUSED.
         */
        const val CONSENT_SCREEN = 1
        const val CONSENT_REFUSED = 1
        const val CONSENT_EDIT = 2
        const val CONSENT_ACCEPTE = 3
        const val POLICY_VERSION = 2
        const val IABTCF_GDPR_TRUE = 1
    }

    /**
     * These are storage key names. Renaming one means data saved under the old name is no longer
     * read back, so values should stay fixed once shipped.
     */
    object CmpCacheKeys {
        const val LAST_UPDATE = "cache_manager_last_updated"
        const val LAST_UPDATE_CMP = "cache_manager_last_updated_cmp"
        const val CHECKSUM = "cache_manager_checksum"
        const val CHECKSUM_UPDATE = "cache_manager_checksum_update"

        const val CONFIGURATION = "cache_manager_configurations"

        const val DATA_LANG = "cache_manager_data_lang_cmp"
        const val DATA_AUTO_CLOSE = "cache_manager_data_autoclose_cmp"
        const val HIDE_LI = "cache_manager_hide_li"

        const val CLOSE_BTN = "cache_manager_close_btn"

        const val CONFIGURATION_CONSENT_TOOL_HEIGHT = "cache_manager_consent_configurations_tool_height"

        const val CONFIGURATION_BG_RES_ID = "cache_manager_configuration_bg_res_id"

        const val CONFIGURATION_CONSENT_TOOL_WIDTH = "cache_manager_configurations_consent_tool_width"

        //key of storing data app id
        const val DATA_APP_ID = "cache_manager_data_app_id"

        const val ASK_AGAIN = "cache_manager_ask_again"

        const val VENDOR_LIST = "cache_manager_vendor_list"
        const val VENDOR_LIST_VERSION = "cache_manager_list_vendor"

        /**
         * Unlike its neighbours, this value names the store itself rather than a key inside it.
         */
        const val PREFERENCES_NAME = "com.lanrovo.cmp.pref"
        const val GOOGLE_ATP = "cache_manager_google_atp_vendors"
        const val VENDOR_LIST_EX = "cache_manager_vendor_list_ex"
        const val STACKS_LIST = "cache_manager_stacks"
        const val FEATURES_LIST = "cache_manager_features"
        const val PURPOSE_LIST_EX = "cache_manager_purpose_ex"
        const val PURPOSE_LIST = "cache_manager_purpose"
        const val CACHE = "cache_manager_cache"
        const val SP_FEATURES_LIST = "cache_manager_features_sp"
        const val SP_PURPOSE_LIST = "cache_manager_purpose_sp"
        const val CONSENT_TOOL_TITLE = "cache_consent_tool_title"
        const val CONSENT_TOOL_TEXT = "cache_consent_tool_text"

        const val STATE_CMP = "cache_state_cmp"
        const val IS_FIRST_INSTALL = "cache_is_first_install"
        /**
         * It ends with an underscore and lacks the "cache_" prefix shared by the other keys.
         */
        const val FAIL_CMP = "Madvertise_Consent_Failed_"
        const val IS_BACKGROUND = "cache_is_background"
    }

    object Tool {
        const val CONSENT_TOOL_CONSENT_SCREEN = "consent_tool_consent_screen"
    }

    object Vendor {
        const val VENDOR_DETAIL_ID_EXTRA = "vendor_detail_id_extra"
        const val VENDOR_ID_EXTRA = "vendor_id_extra"
    }

    /**
     * These are JSON field names as they appear in the configuration. Matching is case-sensitive,
     * so the capitalised ConsentTool* names must keep their exact casing.
     */
    object MAdvertiseConsentString {
        const val MADVERTISE_LAST_UPDATE = "lastUpdated"
        const val MADVERTISE_LAST_VERSION = "vendorListVersion"
        const val MADVERTISE_PURPOSE = "purposes"
        const val MADVERTISE_EX_PURPOSE = "externalPurposes"
        const val MADVERTISE_VENDOR = "vendors"
        const val MADVERTISE_EX_VENDOR = "externalVendors"
        const val MADVERTISE_GOOGLE_ATP = "googleATPVendors"
        const val MADVERTISE_STACKS = "stacks"
        const val MADVERTISE_FEATURES = "features"
        const val MADVERTISE_SP_PURPOSE = "specialPurposes"
        const val MADVERTISE_SP_FEATURES = "specialFeatures"
        const val MADVERTISE_HIDE_LI = "hideLI"
        const val MADVERTISE_ASK_AGAIN = "askAgain"
        const val MADVERTISE_CLOSE_BTN = "closeButton"
        const val MADVERTISE_CONSENT_TOOL_TITLE = "ConsentToolTitle"
        const val MADVERTISE_CONSENT_TOOL_TEXT = "ConsentToolText"
        const val MADVERTISE_BUTTONS_REFUSE = "ConsentToolRefuseButtonTitle"
        const val MADVERTISE_BUTTONS_ACCEPT = "ConsentToolAcceptButtonTitle"
        const val MADVERTISE_BUTTONS_SETTINGS = "ConsentToolSettingsButtonTitle"
        const val MADVERTISE_BUTTONS_TAG_NAME = "name"
        const val MADVERTISE_BUTTONS_TAG_ID = "id"
        const val MADVERTISE_BUTTONS = "buttons"
        const val MADVERTISE_BUTTONS_TAG_MAR_TOP = "margin-top"
        const val MADVERTISE_BUTTONS_TAG_MAR_BOTTOM = "margin-bottom"
        const val MADVERTISE_BUTTONS_TAG_OPACITY = "opacity"
        const val MADVERTISE_CHECKSUM = "checksum"
        const val MADVERTISE_CASHE = "cache"
    }

    object IABTCF {
        //        IABTCF_TCString : consent string
        //        IABTCF_PublisherCC : publisher country code
        //        IABTCF_UseNonStandardStacks: if non-standard stacks are used
        //        IABTCF_SpecialFeaturesOptIns: string of special features opt in
        //        IABTCF_PurposeLegitimateInterests: string of legitimate purpose
        //        IABTCF_PurposeConsents: string of purpose consents
        //        IABTCF_VendorConsents: string of vendor consents
        //        IABTCF_VendorLegitimateInterests: string of vendor legitimate
        //        IABTCF_AddtlConsent Google series

        const val IABTCF_TCString = "IABTCF_TCString"
        /**
         * Most values equal their constant names character for character, and that identity is
         * what ties each constant to its stored key.
         */
        const val IABTCF_gdprApplies = "IABTCF_gdprApplies"
        const val IABTCF_PolicyVersion = "IABTCF_PolicyVersion"
        const val IABTCF_PublisherCC = "IABTCF_PublisherCC"
        const val IABTCF_PublisherRestrictions = "IABTCF_PublisherRestrictions"
        const val IABTCF_PurposeOneTreatment = "IABTCF_PurposeOneTreatment"
        const val IABTCF_UseNonStandardStacks = "IABTCF_UseNonStandardStacks"
        const val IABTCF_SpecialFeaturesOptIns = "IABTCF_SpecialFeaturesOptIns"
        const val IABTCF_PurposeLegitimateInterests = "IABTCF_PurposeLegitimateInterests"
        const val IABTCF_PurposeConsents = "IABTCF_PurposeConsents"
        const val IABTCF_VendorConsents = "IABTCF_VendorConsents"
        const val IABTCF_VendorLegitimateInterests = "IABTCF_VendorLegitimateInterests"
        const val IABTCF_PublisherConsent = "IABTCF_PublisherConsent"
        /**
         * The numbered variants add a suffix to IABTCF_PublisherRestrictions. Only 1, 2, 4 and 5
         * are defined here.
         */
        const val IABTCF_PublisherRestrictions1 = "IABTCF_PublisherRestrictions1"
        const val IABTCF_PublisherRestrictions2 = "IABTCF_PublisherRestrictions2"
        const val IABTCF_PublisherRestrictions4 = "IABTCF_PublisherRestrictions4"
        const val IABTCF_PublisherRestrictions5 = "IABTCF_PublisherRestrictions5"
        const val IABTCF_AddtlConsent = "IABTCF_AddtlConsent"
        const val IABTCF_CmpSdkID = "IABTCF_CmpSdkID"
        const val IABTCF_CmpSdkVersion = "IABTCF_CmpSdkVersion"
        /**
         * The stored key has an extra segment that is not in the constant name, so it does not
         * follow the identity pattern of the keys above.
         */
        const val IABTCF_ExternalVendors = "IABTCF_Madvertise_ExternalVendors"
    }

    object Default {
        const val VALID_LETTERS = "abcdefghijklmnopqrstuvwxyz"
        const val MONTH_REFRESH_DISPLAY = 13
        const val TIME_OUT = 30000
        const val DEFAULT_SHOW_CMP = true
        const val HIDE_LI_DEF = 0
        /**
         * APP_ID_UNAVAILABLE is a var rather than const, so it is read at runtime and any
         * assignment changes it for all callers.
         */
        var APP_ID_UNAVAILABLE = -1
        const val UNAVAILABLE_RESOURCE = -1
        /**
         * The value -100 differs from the -1 used by UNAVAILABLE_RESOURCE, so a missing size
         * cannot be mistaken for a missing resource.
         */
        const val UNAVAILABLE_SIZE = -100

        const val ASK_AGAIN_DEF = 604800000 // in millisecond 7 days
        val DEF_LANG: String = "en"
        /**
         * DEF_LANG is the first entry of DEF_LANG_ARRAY, and each entry is two letters from
         * VALID_LETTERS, so each one passes the Language constructor.
         */
        val DEF_LANG_ARRAY = arrayOf("en", "fr", "it", "de")

        const val VALID_LENGTH = 2

        /**
         * Each colour is a '#' followed by six hex digits. They are vars, so reassigning one
         * changes the default for every later reader.
         */
        var DEF_COLOR = "#7021FF"
        var DEF_COLOR_TXT_BTN = "#ffffff"
        var DEF_COLOR_TXT = "#000000"
    }

    object DateTime {
        /**
         * The quoted 'T' and 'Z' are literal text, so the pattern writes no real zone offset; the
         * formatter's own time zone decides the clock shown.
         */
        const val DATE_FORMAT_SECOND = "yyyy-MM-dd'T'HH:mm:ss'Z'"
    }

    object Delay {
        /**
         * The product evaluates to 21,600,000 at compile time, which fits easily in an Int.
         */
        const val REFRESH_DELAY = 60 * 6 * 60 * 1000
    }

    object RequestPost {
        const val POST_TYPE = "POST"
        const val CONTENT_TYPE = "Content-Type"
        const val JSON_TYPE = "application/json"
        /**
         * This TIMEOUT (2000) is separate from Default.TIME_OUT (30000), so changing one does not
         * affect the other.
         */
        const val TIMEOUT = 2000
        const val ENCODE_TYPE = "UTF-8"
    }


    /**
     * Most messages have a paired *_CODE string. IS_SHOW, LIST_EMPTY, BUTTONS_EMPTY and ADV_ID
     * have none.
     */
    object Message {
        const val NO_JSON = "Missing JSON Config file."
        const val NO_JSON_CODE = "1"
        const val NO_APP_ID = "AppId not valid."
        const val NO_APP_ID_CODE = "2"
        const val NO_PCC = "publisherCC not valid."
        const val NO_PCC_CODE = "3"
        const val NO_CONFIG = "BlueStack CMP is not configured."
        const val NO_CONFIG_CODE = "4"
        const val NO_VENDOR = "BlueStack CMP cannot show consent tool as no vendor list is available."
        const val NO_VENDOR_CODE = "5"
        const val NO_PROP = "BlueStack CMP cannot show consent tool as no purposes list is available."
        const val NO_PROP_CODE = "6"
        const val NO_READY = "BlueStack CMP not ready."
        const val NO_READY_CODE = "8"
        const val NO_CMP_API = "CMP are only available from API 24."
        const val NO_CMP_API_CODE = "7"
        const val IS_SHOW = "ConsentManager is already showing the consent tool UI."
        const val LIST_EMPTY = "list is not available."
        const val BUTTONS_EMPTY = "buttons title is not available."
        const val ADV_ID = "Could not get advertising id or app id"
    }

    object Tag {
        const val LOG_TAG = "BluestackCMP"
        const val TAG_CUSTOM = "custom"
        const val TAG_APP_ID = "{appid}"
        const val TAG_LANGUAGE = "{language}"

        /**
         * These are standard protocol names accepted by Java's TLS provider when a context or its
         * enabled protocols are chosen.
         */
        const val TAG_TLS = "TLS"
        const val TAG_TLS_1 = "TLSv1.1"
        const val TAG_TLS_2 = "TLSv1.2"


        const val TAG_PD_REC_DATA = "rectifyData"
        const val TAG_PD_ACC_DATA = "accessData"
        const val TAG_PD_DEVICE_ID = "deviceId"
        const val TAG_PD_EMAIL = "email"
        const val TAG_PD_OP_TOUT = "optout"
        const val TAG_PD_APP_ID = "appId"

        /**
         * Purpose and feature objects share the same field names for description, id and name, so
         * one parser shape can read both.
         */
        const val TAG_PURPOSE_DESCRIPTION = "descriptionLegal"
        const val TAG_PURPOSE_ID = "id"
        const val TAG_PURPOSE_NAME = "name"
        const val TAG_PURPOSE_LAYOUT = "layout"

        const val TAG_FEATURE_DESCRIPTION = "descriptionLegal"
        const val TAG_FEATURE_ID = "id"
        const val TAG_FEATURE_NAME = "name"

        const val TAG_STACK_DESCRIPTION = "description"

        const val TAG_VENDOR_ID = "id"
        const val TAG_VENDOR_NAME = "name"
        const val TAG_VENDOR_URL_POLICY = "policyUrl"
        const val TAG_VENDOR_PURPOSE_IDS = "purposes"
        const val TAG_VENDOR_PURPOSE_SP_IDS = "specialPurposes"
        const val TAG_VENDOR_PURPOSE_INT = "legIntPurposes"
        const val TAG_VENDOR_PURPOSE_EX = "externalPurposes"
        const val TAG_VENDOR_FEATURE_IDS = "features"
        const val TAG_VENDOR_FEATURE_SP_IDS = "specialFeatures"
        /**
         * "externalpurpose" and TAG_VENDOR_PURPOSE_EX's "externalPurposes" differ in case and
         * plural form, and JSON keys are case-sensitive, so they match different fields.
         */
        const val TAG_VENDOR_EX_PUROPSE = "externalpurpose"

        /**
         * A placeholder token that is presumably substituted into a template.
         */
        const val BODY_SECTION_REPLACEMENT = "BODY_SECTION"

        const val GOOGLE_ADS_ID = 755

        /**
         * The value ends with a tilde, so any text appended to it directly follows that separator.
         */
        const val GOOGLE_ADS_VERSION = "1~"

        const val GOOGLE_ADS_TAG = "Google Advertising Products"

    }

}
