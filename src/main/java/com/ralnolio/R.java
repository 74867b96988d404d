package com.ralnolio;

public final class R {

    public static final class color {
        public static final int black = 2131099658;
        public static final int border_color = 2131099660;
        public static final int contents_text = 2131099674;
        public static final int encode_view = 2131099675;
        public static final int font_color = 2131099664;
        public static final int gray_Color = 2131099668;
        public static final int grayish_Color = 2131099667;
        public static final int grey_text = 2131099655;
        public static final int header = 2131099654;
        public static final int help_button_view = 2131099676;
        public static final int help_view = 2131099677;
        public static final int item_context = 2131099657;
        public static final int item_title = 2131099656;
        public static final int main_title_background = 2131099659;
        public static final int pale_blue = 2131099672;
        public static final int pale_white = 2131099671;
        public static final int possible_result_points = 2131099678;
        public static final int prev_next_month_day_color = 2131099661;
        public static final int price_Color = 2131099666;
        public static final int red = 2131099653;
        public static final int result_image_border = 2131099679;
        public static final int result_minor_text = 2131099680;
        public static final int result_points = 2131099681;
        public static final int result_text = 2131099682;
        public static final int result_view = 2131099683;
        public static final int sbc_header_text = 2131099684;
        public static final int sbc_header_view = 2131099685;
        public static final int sbc_layout_view = 2131099687;
        public static final int sbc_list_item = 2131099686;
        public static final int sbc_page_number_text = 2131099688;
        public static final int sbc_snippet_text = 2131099689;
        public static final int sc_transparent_background = 2131099673;
        public static final int shallow_gray = 2131099670;
        public static final int share_text = 2131099690;
        public static final int shennan_color = 2131099669;
        public static final int status_text = 2131099691;
        public static final int sunday_saturday_color = 2131099665;
        public static final int team_ProgressBar_one = 2131099695;
        public static final int team_ProgressBar_two = 2131099696;
        public static final int text_color = 2131099662;
        public static final int text_color1 = 2131099663;
        public static final int title = 2131099652;
        public static final int transparent = 2131099649;
        public static final int viewfinder_frame = 2131099692;
        public static final int viewfinder_laser = 2131099693;
        public static final int viewfinder_mask = 2131099694;
        public static final int white = 2131099648;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361792;
        public static final int activity_vertical_margin = 2131361793;
    }

    public static final class drawable {
        public static final int ewm_left = 2130837554;
        public static final int ic_launcher = 2130837569;
        public static final int tm = 2130837633;
    }

    public static final class id {
        public static final int action_settings = 2131165459;
        public static final int auto_focus = 2131165190;
        public static final int decode = 2131165191;
        public static final int decode_failed = 2131165192;
        public static final int decode_succeeded = 2131165193;
        public static final int happytree_prizes_content_info = 2131165189;
        public static final int happytree_prizes_handle_info = 2131165188;
        public static final int launch_product_query = 2131165194;
        public static final int preview_view = 2131165360;
        public static final int qr_back_btn = 2131165359;
        public static final int quit = 2131165195;
        public static final int restart_preview = 2131165196;
        public static final int return_scan_result = 2131165197;
        public static final int search_book_contents_failed = 2131165198;
        public static final int search_book_contents_succeeded = 2131165199;
        public static final int status_view = 2131165362;
        public static final int top_title_tv = 2131165358;
        public static final int viewfinder_view = 2131165361;
    }

    public static final class layout {
        public static final int activity_main = 2130903040;
        public static final int qr_code_activity = 2130903083;
    }

    public static final class raw {
        public static final int beep = 2131034112;
    }

    public static final class string {
        public static final int action_settings = 2131230730;
        public static final int app_name = 2131230729;
        public static final int determine = 2131230734;
        public static final int dialog_content = 2131230739;
        public static final int dialog_no = 2131230741;
        public static final int dialog_title = 2131230738;
        public static final int dialog_yes = 2131230740;
        public static final int hello_world = 2131230731;
        public static final int loading = 2131230736;
        public static final int msg_default_status = 2131230732;
        public static final int msg_intent_failed = 2131230735;
        public static final int no_net = 2131230737;
        public static final int qr_title = 2131230733;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296260;
        public static final int AppTheme = 2131296261;
    }

    public static final class menu {
        public static final int main = 2131492864;
    }
}
