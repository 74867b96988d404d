package cn.tordevio;

public final class R {
    public static final class anim {
        public static final int in_bottom_by_slip=0x7f040001;
        public static final int in_from_left=0x7f040002;
        public static final int in_from_right=0x7f040003;
        public static final int in_roate=0x7f040004;
        public static final int out_bottom_by_slip=0x7f040005;
        public static final int out_to_left=0x7f040006;
        public static final int out_to_right=0x7f040007;
        public static final int popup_enter=0x7f040008;
        public static final int popup_exit=0x7f040009;
        public static final int push_left_in=0x7f04000a;
        public static final int push_left_out=0x7f04000b;
        public static final int push_right_in=0x7f04000c;
        public static final int push_right_out=0x7f04000d;
    }
    public static final class attr {
        /**  视图的高度 
         */
        public static final int myHeight=0x7f010001;
        /**  视图的宽度 
         */
        public static final int myWidth=0x7f010000;
    }
    public static final class color {
        public static final int Light_Blue=0x7f060003;
        public static final int gold=0x7f060002;
        public static final int transparent=0x7f060001;
        public static final int white=0x7f060000;
    }
    public static final class drawable {
        public static final int background_ic_delete=0x7f020000;
        public static final int background_image_title_item_tag_fivetext=0x7f020001;
        public static final int bg_text_gray=0x7f020014;
        public static final int bg_text_gray1=0x7f020015;
        public static final int bg_text_gray2=0x7f020016;
        public static final int flag_leftright_corner=0x7f020033;
        public static final int go=0x7f020034;
        public static final int ic_delete1=0x7f02003e;
        public static final int ic_delete2=0x7f02003f;
        public static final int ic_gobuy=0x7f020040;
        public static final int image_near=0x7f020046;
        /**  三条线的布局menu 
         */
        public static final int image_threeline=0x7f020047;
        /**  顶部，下拉跟随 
         */
        public static final int image_topdown=0x7f020048;
        public static final int img_prograssbar=0x7f02004b;
        public static final int line=0x7f02004c;
        public static final int line2=0x7f02004d;
        public static final int small_triangle=0x7f020070;
        public static final int text_border_image_title_item_tag_fivetext=0x7f020076;
        public static final int version_new=0x7f02007a;
        public static final int xlistview_arrow=0x7f020080;
    }
    public static final class id {
        public static final int adv_flag=0x7f070062;
        /**  取消 
         */
        public static final int bt_cancle=0x7f07008c;
        public static final int bt_four=0x7f070079;
        public static final int bt_one=0x7f070076;
        /**  确定 
         */
        public static final int bt_sure=0x7f07008b;
        public static final int bt_three=0x7f070078;
        public static final int bt_two=0x7f070077;
        public static final int first=0x7f070000;
        public static final int four=0x7f070003;
        public static final int gf1=0x7f07006a;
        public static final int item=0x7f070081;
        public static final int layout_container=0x7f07007a;
        public static final int layout_first=0x7f070082;
        public static final int layout_layout=0x7f07005e;
        public static final int layout_menu=0x7f070074;
        public static final int layout_second=0x7f070085;
        public static final int layout_spinner=0x7f07005a;
        public static final int layout_third=0x7f070088;
        public static final int listView_left=0x7f07007b;
        public static final int listView_right=0x7f07007c;
        public static final int logo=0x7f07005f;
        public static final int main=0x7f070075;
        public static final int name=0x7f070029;
        public static final int notice_point=0x7f070061;
        public static final int notice_text=0x7f070060;
        public static final int second=0x7f070001;
        public static final int spinner_first=0x7f070084;
        public static final int spinner_second=0x7f070087;
        public static final int spinner_third=0x7f07008a;
        public static final int textView1=0x7f07006b;
        public static final int text_first=0x7f070083;
        public static final int text_second=0x7f070086;
        public static final int text_third=0x7f070089;
        public static final int three=0x7f070002;
        public static final int xlistview_footer_content=0x7f07010a;
        public static final int xlistview_footer_hint_textview=0x7f07010c;
        public static final int xlistview_footer_progressbar=0x7f07010b;
        public static final int xlistview_header_arrow=0x7f070111;
        public static final int xlistview_header_content=0x7f07010d;
        public static final int xlistview_header_hint_textview=0x7f07010f;
        public static final int xlistview_header_progressbar=0x7f070112;
        public static final int xlistview_header_text=0x7f07010e;
        public static final int xlistview_header_time=0x7f070110;
    }
    public static final class layout {
        /**  通知消息 
         */
        public static final int image_text_notice_item=0x7f030018;
        public static final int image_title_item_tag_fivetext=0x7f030019;
        public static final int layout_progress_dialog=0x7f03001f;
        public static final int menu_allbutons=0x7f030024;
        public static final int menu_double_listview=0x7f030025;
        public static final int menu_spinner_item=0x7f030027;
        public static final int menu_spinner_liandong=0x7f030028;
        public static final int xlistview_footer=0x7f03003e;
        public static final int xlistview_header=0x7f03003f;
    }
    public static final class string {
        public static final int ignore=0x7f080008;
        public static final int quit=0x7f080006;
        public static final int update=0x7f080007;
        public static final int xlistview_footer_hint_normal=0x7f080004;
        public static final int xlistview_footer_hint_ready=0x7f080005;
        public static final int xlistview_header_hint_loading=0x7f080002;
        public static final int xlistview_header_hint_normal=0x7f080000;
        public static final int xlistview_header_hint_ready=0x7f080001;
        public static final int xlistview_header_last_time=0x7f080003;
    }
    public static final class style {
        public static final int Animation_dropdown=0x7f090001;
        public static final int Dialog=0x7f090003;
        public static final int in_out_frombottom_byslip=0x7f090000;
        public static final int second_menu=0x7f090002;
    }
    public static final class styleable {
        /**  自定义的ImageView
         */
        public static final int[] ScreenImageView={
            0x7f010000, 0x7f010001
        };
        public static final int ScreenImageView_myHeight=1;
        public static final int ScreenImageView_myWidth=0;
    }
}
