package app.meldarix;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class color {
    public static int launch_background = 2131099717;

    public static int notification_accent = 2131099730;

    private color() {}
  }

  public static final class drawable {
    public static int hotel_3d = 2131230834;

    public static int ic_apple = 2131230835;

    public static int ic_chat_sparkles = 2131230842;

    public static int ic_google = 2131230843;

    public static int ic_platform_booking = 2131230844;

    public static int ic_platform_google = 2131230845;

    public static int ic_platform_ostrovok = 2131230846;

    public static int ic_platform_tripadvisor = 2131230847;

    public static int ic_platform_tripcom = 2131230848;

    public static int ic_stat_meldarix = 2131230849;

    public static int ic_tab_compare = 2131230850;

    public static int ic_tab_insights = 2131230851;

    public static int ic_tab_search = 2131230852;

    public static int ic_tab_settings = 2131230853;

    public static int meldarix_logo = 2131230867;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    public static int ic_launcher_background = 2131558401;

    public static int ic_launcher_foreground = 2131558402;

    public static int ic_launcher_monochrome = 2131558403;

    private mipmap() {}
  }

  public static final class plurals {
    public static int billing_days_left = 2131623936;

    public static int referral_bonus_received = 2131623937;

    public static int referral_checks = 2131623938;

    public static int referral_more_checks = 2131623939;

    public static int referral_share_text = 2131623940;

    public static int store_plan_compare_limit = 2131623941;

    public static int store_plan_days = 2131623942;

    public static int store_plan_nearby_limit = 2131623943;

    public static int store_research_count = 2131623944;

    public static int store_restore_credited = 2131623945;

    private plurals() {}
  }

  public static final class string {
    public static int accept_terms_action = 2131755035;

    public static int accept_terms_join = 2131755036;

    public static int accept_terms_preamble = 2131755037;

    public static int accept_terms_privacy = 2131755038;

    public static int accept_terms_terms = 2131755039;

    public static int accept_terms_text = 2131755040;

    public static int accept_terms_title = 2131755041;

    public static int access_plan_required = 2131755042;

    public static int account = 2131755043;

    public static int account_settings = 2131755044;

    public static int active_plans = 2131755045;

    public static int add_to_favorites = 2131755046;

    public static int ai_chat_notice = 2131755047;

    public static int ai_consent_allow = 2131755048;

    public static int ai_consent_chat_required = 2131755049;

    public static int ai_consent_data_chat = 2131755050;

    public static int ai_consent_data_criteria = 2131755051;

    public static int ai_consent_data_hotels = 2131755052;

    public static int ai_consent_decline = 2131755053;

    public static int ai_consent_intro = 2131755054;

    public static int ai_consent_providers = 2131755055;

    public static int ai_consent_review = 2131755056;

    public static int ai_consent_revoke_hint = 2131755057;

    public static int ai_consent_settings_toggle = 2131755058;

    public static int ai_consent_title = 2131755059;

    public static int ai_consent_what_title = 2131755060;

    public static int ai_consent_who_title = 2131755061;

    public static int ai_report_action = 2131755062;

    public static int ai_report_comment_placeholder = 2131755063;

    public static int ai_report_comment_title = 2131755064;

    public static int ai_report_footer = 2131755065;

    public static int ai_report_reason_inaccurate = 2131755066;

    public static int ai_report_reason_offensive = 2131755067;

    public static int ai_report_reason_other = 2131755068;

    public static int ai_report_reason_title = 2131755069;

    public static int ai_report_send = 2131755070;

    public static int ai_report_sent = 2131755071;

    public static int ai_report_title = 2131755072;

    public static int ai_result_notice = 2131755073;

    public static int ai_review = 2131755074;

    public static int allow_emails = 2131755075;

    public static int app_name = 2131755081;

    public static int app_settings = 2131755082;

    public static int back = 2131755083;

    public static int balance_remaining = 2131755084;

    public static int billing_plan_remaining = 2131755085;

    public static int cancel = 2131755093;

    public static int change = 2131755094;

    public static int change_password = 2131755095;

    public static int change_password_confirm = 2131755096;

    public static int chat_empty_compare = 2131755097;

    public static int chat_empty_research = 2131755098;

    public static int chat_empty_title = 2131755099;

    public static int chat_placeholder = 2131755100;

    public static int chat_q_best_breakfast = 2131755101;

    public static int chat_q_best_parking = 2131755102;

    public static int chat_q_breakfast = 2131755103;

    public static int chat_q_center = 2131755104;

    public static int chat_q_contactless = 2131755105;

    public static int chat_q_downtown = 2131755106;

    public static int chat_q_extra_services = 2131755107;

    public static int chat_q_gym = 2131755108;

    public static int chat_q_late_checkout = 2131755109;

    public static int chat_q_parking = 2131755110;

    public static int chat_q_rooms_cold = 2131755111;

    public static int chat_q_safe = 2131755112;

    public static int chat_q_staff = 2131755113;

    public static int chat_q_taxi = 2131755114;

    public static int chat_q_tours = 2131755115;

    public static int chat_q_why_winner = 2131755116;

    public static int chat_thinking = 2131755117;

    public static int chat_unavailable = 2131755118;

    public static int chat_unavailable_compare = 2131755119;

    public static int chat_unavailable_research = 2131755120;

    public static int chat_with_compare = 2131755121;

    public static int chat_with_research = 2131755122;

    public static int check_hotel = 2131755123;

    public static int clear = 2131755124;

    public static int close = 2131755125;

    public static int compare_add_hotel = 2131755146;

    public static int compare_added = 2131755147;

    public static int compare_again = 2131755148;

    public static int compare_analysis_failed = 2131755149;

    public static int compare_details_placeholder = 2131755150;

    public static int compare_failed = 2131755151;

    public static int compare_not_found = 2131755152;

    public static int compare_one_of_researches_failed = 2131755153;

    public static int compare_placeholder_text = 2131755154;

    public static int compare_placeholder_title = 2131755155;

    public static int compare_remove_hotel = 2131755156;

    public static int compare_removed = 2131755157;

    public static int compare_start = 2131755158;

    public static int compare_status_researches_in_progress = 2131755159;

    public static int compare_status_summarizing = 2131755160;

    public static int compare_summary_title = 2131755161;

    public static int confirm_password = 2131755163;

    public static int confirm_password_placeholder = 2131755164;

    public static int confirmation_link_sent = 2131755165;

    public static int continue_action = 2131755166;

    public static int continue_with_apple = 2131755167;

    public static int continue_with_google = 2131755168;

    public static int criteria_add_action = 2131755170;

    public static int criteria_add_hint = 2131755171;

    public static int criteria_add_placeholder = 2131755172;

    public static int criteria_add_title = 2131755173;

    public static int criteria_add_too_short = 2131755174;

    public static int criteria_all_disabled = 2131755175;

    public static int criteria_analysis = 2131755176;

    public static int criteria_delete_button = 2131755177;

    public static int criteria_delete_message = 2131755178;

    public static int criteria_delete_title = 2131755179;

    public static int criteria_empty_title = 2131755180;

    public static int criteria_footer = 2131755181;

    public static int criteria_title = 2131755182;

    public static int criterion = 2131755183;

    public static int criterion_breakfast = 2131755184;

    public static int criterion_clean_rooms = 2131755185;

    public static int criterion_comfortable_beds = 2131755186;

    public static int criterion_facilities = 2131755187;

    public static int criterion_friendly_staff = 2131755188;

    public static int criterion_location = 2131755189;

    public static int criterion_no_insects = 2131755190;

    public static int criterion_price = 2131755191;

    public static int criterion_quiet = 2131755192;

    public static int criterion_safe = 2131755193;

    public static int criterion_wifi = 2131755194;

    public static int current_password = 2131755195;

    public static int delete_account = 2131755199;

    public static int delete_account_confirm = 2131755200;

    public static int delete_account_intro = 2131755201;

    public static int delete_chats = 2131755202;

    public static int delete_compares = 2131755203;

    public static int delete_criteria = 2131755204;

    public static int delete_irreversible = 2131755205;

    public static int delete_plans = 2131755206;

    public static int delete_researches = 2131755207;

    public static int delete_sessions = 2131755208;

    public static int do_compare = 2131755209;

    public static int email = 2131755211;

    public static int email_placeholder = 2131755212;

    public static int enter_current_password = 2131755213;

    public static int enter_new_password = 2131755214;

    public static int error_apple_no_email = 2131755215;

    public static int error_email_taken = 2131755216;

    public static int error_email_taken_google = 2131755217;

    public static int error_email_taken_not_google = 2131755218;

    public static int error_generic = 2131755219;

    public static int error_invalid_credentials = 2131755220;

    public static int error_invalid_password = 2131755221;

    public static int error_network = 2131755222;

    public static int error_no_researches_left = 2131755223;

    public static int error_provider_reviews_not_found = 2131755224;

    public static int error_session_expired = 2131755225;

    public static int error_title = 2131755226;

    public static int error_too_many_attempts = 2131755227;

    public static int expired_plans = 2131755228;

    public static int favorites_added = 2131755232;

    public static int favorites_removed = 2131755233;

    public static int filters_apply = 2131755235;

    public static int filters_best_first = 2131755236;

    public static int filters_newest_first = 2131755237;

    public static int filters_oldest_first = 2131755238;

    public static int filters_only_favorites = 2131755239;

    public static int filters_only_top = 2131755240;

    public static int filters_reset = 2131755241;

    public static int filters_search_placeholder = 2131755242;

    public static int filters_sort_title = 2131755243;

    public static int filters_title = 2131755244;

    public static int filters_worst_first = 2131755245;

    public static int first_time_register = 2131755253;

    public static int forgot_password = 2131755254;

    public static int forgot_password_description = 2131755255;

    public static int forgot_password_title = 2131755256;

    public static int from_packages = 2131755257;

    public static int from_plans = 2131755258;

    public static int gcm_defaultSenderId = 2131755259;

    public static int go_to_search = 2131755263;

    public static int google_api_key = 2131755264;

    public static int google_app_id = 2131755265;

    public static int google_crash_reporting_api_key = 2131755266;

    public static int google_storage_bucket = 2131755267;

    public static int hide_password = 2131755268;

    public static int hotel_photo = 2131755269;

    public static int in_favorites = 2131755270;

    public static int legal_section = 2131755273;

    public static int loading = 2131755274;

    public static int login = 2131755275;

    public static int login_legal_notice = 2131755276;

    public static int login_title = 2131755277;

    public static int logout = 2131755278;

    public static int logout_confirm = 2131755279;

    public static int minimum_two_hotels = 2131755346;

    public static int more_actions = 2131755347;

    public static int nearby_title = 2131755349;

    public static int need_confirm_text = 2131755350;

    public static int need_confirm_title = 2131755351;

    public static int new_password = 2131755352;

    public static int newsletter_toggle = 2131755353;

    public static int next = 2131755354;

    public static int no = 2131755355;

    public static int no_nearby_hotels = 2131755356;

    public static int no_research_history = 2131755357;

    public static int no_research_history_hint = 2131755358;

    public static int no_researches_with_filters = 2131755359;

    public static int no_reviews_on_platforms = 2131755360;

    public static int no_reviews_refund = 2131755361;

    public static int no_reviews_text = 2131755362;

    public static int notif_rationale_allow = 2131755364;

    public static int notif_rationale_hint = 2131755365;

    public static int notif_rationale_later = 2131755366;

    public static int notif_rationale_text = 2131755367;

    public static int notif_rationale_title = 2131755368;

    public static int notification_channel_completions = 2131755369;

    public static int notification_channel_completions_description = 2131755370;

    public static int notification_compare_done_body = 2131755371;

    public static int notification_compare_done_title = 2131755372;

    public static int notification_compare_failed_body = 2131755373;

    public static int notification_compare_failed_title = 2131755374;

    public static int notification_research_done_body = 2131755375;

    public static int notification_research_done_title = 2131755376;

    public static int notification_research_failed_body = 2131755377;

    public static int notification_research_failed_title = 2131755378;

    public static int notifications = 2131755379;

    public static int ok = 2131755380;

    public static int on_map = 2131755381;

    public static int onboarding_criteria_text = 2131755382;

    public static int onboarding_criteria_title = 2131755383;

    public static int onboarding_no_surprises_text = 2131755384;

    public static int onboarding_no_surprises_title = 2131755385;

    public static int onboarding_results_text = 2131755386;

    public static int onboarding_results_title = 2131755387;

    public static int onboarding_sources_text = 2131755388;

    public static int onboarding_sources_title = 2131755389;

    public static int open_account_in_browser = 2131755390;

    public static int open_in_google_maps = 2131755391;

    public static int open_login = 2131755392;

    public static int or_with = 2131755393;

    public static int other_settings = 2131755394;

    public static int password = 2131755395;

    public static int password_changed = 2131755396;

    public static int password_hint_title = 2131755397;

    public static int password_management = 2131755398;

    public static int password_placeholder = 2131755399;

    public static int passwords_dont_match = 2131755400;

    public static int plan_activated = 2131755401;

    public static int plan_description_pro = 2131755402;

    public static int plan_description_travel_planner = 2131755403;

    public static int plan_details = 2131755404;

    public static int plan_expired = 2131755405;

    public static int plan_travel_planner = 2131755406;

    public static int plan_travel_pro = 2131755407;

    public static int plan_valid_until = 2131755408;

    public static int please_accept_terms = 2131755409;

    public static int privacy_policy = 2131755410;

    public static int project_id = 2131755411;

    public static int push_notifications_group = 2131755412;

    public static int push_notifications_off = 2131755413;

    public static int push_notifications_off_hint = 2131755414;

    public static int push_notifications_on = 2131755415;

    public static int push_notifications_row = 2131755416;

    public static int pwd_digit = 2131755417;

    public static int pwd_latin_letter = 2131755418;

    public static int pwd_min_chars = 2131755419;

    public static int pwd_special_char = 2131755420;

    public static int referral_code_field_placeholder = 2131755423;

    public static int referral_code_field_title = 2131755424;

    public static int referral_code_invalid = 2131755425;

    public static int referral_copy_link = 2131755426;

    public static int referral_description = 2131755427;

    public static int referral_share = 2131755428;

    public static int referral_stats = 2131755429;

    public static int referral_title = 2131755430;

    public static int refresh_usage = 2131755431;

    public static int register_action = 2131755432;

    public static int register_title = 2131755433;

    public static int registered_text = 2131755434;

    public static int registered_title = 2131755435;

    public static int registered_via = 2131755436;

    public static int reminders_toggle = 2131755437;

    public static int remove_from_favorites = 2131755438;

    public static int repeat_new_password = 2131755439;

    public static int replace_compare_list = 2131755440;

    public static int request_new_link = 2131755441;

    public static int request_password_change = 2131755442;

    public static int research_again = 2131755443;

    public static int research_change_criteria = 2131755444;

    public static int research_change_criteria_hint = 2131755445;

    public static int research_criteria_summary = 2131755446;

    public static int research_details_placeholder = 2131755447;

    public static int research_limit_reached = 2131755448;

    public static int research_remaining = 2131755449;

    public static int research_settings = 2131755450;

    public static int research_start_title = 2131755451;

    public static int researches_required = 2131755452;

    public static int reset_compare_list = 2131755453;

    public static int reset_link_sent_text = 2131755454;

    public static int reset_link_sent_title = 2131755455;

    public static int restart_with_other_criteria = 2131755456;

    public static int retry = 2131755457;

    public static int retype_new_password = 2131755458;

    public static int score_out_of_five = 2131755459;

    public static int search_enter_two_chars = 2131755460;

    public static int search_google_link_forbidden = 2131755461;

    public static int search_nothing_found = 2131755463;

    public static int search_onboarding_action_text1 = 2131755464;

    public static int search_onboarding_action_text2 = 2131755465;

    public static int search_onboarding_action_title = 2131755466;

    public static int search_onboarding_criteria_text1 = 2131755467;

    public static int search_onboarding_criteria_text2 = 2131755468;

    public static int search_onboarding_criteria_title = 2131755469;

    public static int search_onboarding_done_text = 2131755470;

    public static int search_onboarding_done_title = 2131755471;

    public static int search_onboarding_find_text1 = 2131755472;

    public static int search_onboarding_find_text2 = 2131755473;

    public static int search_onboarding_find_title = 2131755474;

    public static int search_onboarding_hide = 2131755475;

    public static int search_onboarding_map_text1 = 2131755476;

    public static int search_onboarding_map_text2 = 2131755477;

    public static int search_onboarding_map_title = 2131755478;

    public static int search_onboarding_quick_start = 2131755479;

    public static int search_onboarding_results_text1 = 2131755480;

    public static int search_onboarding_results_text2 = 2131755481;

    public static int search_onboarding_results_title = 2131755482;

    public static int search_onboarding_start_searching = 2131755483;

    public static int search_onboarding_step = 2131755484;

    public static int search_placeholder = 2131755485;

    public static int search_placeholder_text = 2131755486;

    public static int search_placeholder_title = 2131755487;

    public static int search_provider_error = 2131755488;

    public static int searching_for_hotels = 2131755489;

    public static int searching_nearby = 2131755490;

    public static int send = 2131755492;

    public static int settings_details_placeholder = 2131755493;

    public static int share_report = 2131755494;

    public static int show_less = 2131755495;

    public static int show_more = 2131755496;

    public static int show_password = 2131755497;

    public static int signed_in_as = 2131755498;

    public static int skip = 2131755499;

    public static int slide_to_check = 2131755500;

    public static int slide_to_compare = 2131755501;

    public static int something_wrong_write_us = 2131755503;

    public static int start = 2131755504;

    public static int start_free_chat_text = 2131755505;

    public static int start_free_chat_title = 2131755506;

    public static int status_analysis = 2131755510;

    public static int status_collecting_reviews = 2131755512;

    public static int status_completed = 2131755513;

    public static int status_failed = 2131755514;

    public static int status_queued = 2131755515;

    public static int store_buy_accessibility = 2131755516;

    public static int store_buy_for = 2131755517;

    public static int store_buy_plan = 2131755518;

    public static int store_contact_support = 2131755519;

    public static int store_currency = 2131755520;

    public static int store_error_another_account = 2131755521;

    public static int store_error_billing_unavailable = 2131755522;

    public static int store_error_browser_unavailable = 2131755523;

    public static int store_error_generic = 2131755524;

    public static int store_error_not_delivered_yet = 2131755525;

    public static int store_error_payment_failed = 2131755526;

    public static int store_error_rejected = 2131755527;

    public static int store_feature_not_included = 2131755528;

    public static int store_featured = 2131755529;

    public static int store_footnote = 2131755530;

    public static int store_footnote_web = 2131755531;

    public static int store_get_researches = 2131755532;

    public static int store_limit_hint = 2131755533;

    public static int store_packages_subtitle = 2131755534;

    public static int store_packages_title = 2131755535;

    public static int store_plan_access_label = 2131755536;

    public static int store_plan_compare_chats = 2131755537;

    public static int store_plan_google_rating = 2131755538;

    public static int store_plan_included_label = 2131755539;

    public static int store_plan_nearby_unlimited = 2131755540;

    public static int store_plan_no_auto_renew = 2131755541;

    public static int store_plan_research_chats = 2131755542;

    public static int store_plans_subtitle = 2131755543;

    public static int store_plans_title = 2131755544;

    public static int store_price_per_research = 2131755545;

    public static int store_purchase_pending = 2131755546;

    public static int store_purchase_success = 2131755547;

    public static int store_region_support_subject = 2131755548;

    public static int store_region_unavailable = 2131755549;

    public static int store_restore = 2131755550;

    public static int store_restore_nothing = 2131755551;

    public static int store_unavailable = 2131755552;

    public static int store_web_payment_opened = 2131755553;

    public static int support = 2131755554;

    public static int support_contact_us = 2131755555;

    public static int support_customer_service = 2131755556;

    public static int support_general_questions = 2131755557;

    public static int support_it_department = 2131755558;

    public static int tab_checks = 2131755561;

    public static int tab_compare = 2131755562;

    public static int tab_search = 2131755563;

    public static int tab_settings = 2131755564;

    public static int tagline = 2131755565;

    public static int terms_of_use = 2131755567;

    public static int tip_chat_text = 2131755568;

    public static int tip_compare_chat_title = 2131755569;

    public static int tip_compare_list_text = 2131755570;

    public static int tip_compare_list_title = 2131755571;

    public static int tip_compare_start_text = 2131755572;

    public static int tip_compare_start_title = 2131755573;

    public static int tip_research_chat_title = 2131755574;

    public static int tip_research_map_text = 2131755575;

    public static int tip_research_map_title = 2131755576;

    public static int tip_search_compare_text = 2131755577;

    public static int tip_search_compare_title = 2131755578;

    public static int tip_search_research_text = 2131755579;

    public static int tip_search_research_title = 2131755580;

    public static int total_limits = 2131755583;

    public static int update_available_text = 2131755584;

    public static int update_available_title = 2131755585;

    public static int update_download = 2131755586;

    public static int update_later = 2131755587;

    public static int update_required_text = 2131755588;

    public static int update_required_title = 2131755589;

    public static int usage_title = 2131755590;

    public static int validation_email = 2131755591;

    public static int validation_new_password = 2131755592;

    public static int validation_password = 2131755593;

    public static int winner = 2131755594;

    public static int yes = 2131755595;

    public static int yes_start = 2131755596;

    private string() {}
  }

  public static final class style {
    public static int Theme_MeldaRix = 2131820815;

    private style() {}
  }

  public static final class xml {
    public static int _generated_res_locale_config = 2131951616;

    public static int backup_rules = 2131951617;

    public static int data_extraction_rules = 2131951618;

    private xml() {}
  }
}
