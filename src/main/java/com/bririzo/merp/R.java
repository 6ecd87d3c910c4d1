package com.bririzo.merp;

/**
 * Resource id constants grouped by resource type (anim, array, attr, bool, color and dimen).
 */
public final class R {
    private R() {}

    public static final class anim {
        public static int anim_activity_fade_in=0x7f01000c;
        public static int anim_activity_fade_out=0x7f01000d;
        private anim() {}
    }

    public static final class array {
        public static int ask_backorder_names=0x7f030000;
        public static int ask_backorder_values=0x7f030001;
        public static int ask_internal_transfers_names=0x7f030002;
        public static int ask_internal_transfers_values=0x7f030003;
        public static int ask_split_operations_names=0x7f030004;
        public static int ask_split_operations_values=0x7f030005;
        public static int choose_default_batch_names=0x7f030006;
        public static int choose_default_batch_values=0x7f030007;
        public static int colors_for_progress_bar=0x7f030008;
        public static int serverList=0x7f030009;
        private array() {}
    }

    public static final class attr {
        public static int MainBackground=0x7f040000;
        public static int actionBarColor=0x7f040006;
        public static int backgroundTintDisabled=0x7f04005f;
        public static int backgroundTintSelected=0x7f040061;
        public static int banner_view_color=0x7f040073;
        public static int bgColorNumpad=0x7f040084;
        public static int blueButtonDisableColor=0x7f040086;
        public static int blueButtonKeyBoardColor=0x7f040087;
        public static int blueButtonKeyBoardDisableColor=0x7f040088;
        public static int blueButtonKeyBoardPressedColor=0x7f040089;
        public static int blueButtonPressedColor=0x7f04008a;
        public static int bluePrimaryColor=0x7f04008b;
        public static int blueText=0x7f04008c;
        public static int cardViewBackgroundColor=0x7f0400bb;
        public static int clickButton=0x7f0400f9;
        public static int collapsed_body_max_lines=0x7f04010c;
        public static int colorButtonDisable=0x7f040115;
        public static int colorButtonDone=0x7f040116;
        public static int confirmButton=0x7f040154;
        public static int confirmButtonEmptyDisable=0x7f040155;
        public static int confirmButtonEmptyEnable=0x7f040156;
        public static int cornerRadius=0x7f040177;
        public static int darkBlue100=0x7f04019a;
        public static int darkBlue20=0x7f04019b;
        public static int darkBlue40=0x7f04019c;
        public static int darkBlue70=0x7f04019d;
        public static int darkBlue80=0x7f04019e;
        public static int darkBlue90=0x7f04019f;
        public static int darkGray70=0x7f0401a0;
        public static int default_enable=0x7f0401ab;
        public static int dialogButtonHighlight=0x7f0401b0;
        public static int ellipseCenter=0x7f0401e4;
        public static int ellipseCenterNotDone=0x7f0401e5;
        public static int ellipseCircle=0x7f0401e6;
        public static int field_layout=0x7f040223;
        public static int field_title=0x7f040224;
        public static int greenButtonColor=0x7f040261;
        public static int greenButtonDisableColor=0x7f040262;
        public static int greenButtonPressedColor=0x7f040263;
        public static int iconColor=0x7f040287;
        public static int icon_color_10=0x7f040290;
        public static int icon_color_50=0x7f040291;
        public static int icon_color_80=0x7f040292;
        public static int icon_color_main_menu=0x7f040293;
        public static int item_container_label=0x7f0402cd;
        public static int item_icon=0x7f0402ce;
        public static int item_name=0x7f0402cf;
        public static int item_package_label=0x7f0402d0;
        public static int item_scan_name=0x7f0402d1;
        public static int lineMargin=0x7f040336;
        public static int manualButtonColor=0x7f04034c;
        public static int manualButtonDisableColor=0x7f04034d;
        public static int manualButtonPressedColor=0x7f04034e;
        public static int maxProgress=0x7f04038b;
        public static int minProgress=0x7f040396;
        public static int myTabIndicatorColor=0x7f0403cf;
        public static int numpadTextColor=0x7f0403dc;
        public static int numpadTextDissableColor=0x7f0403dd;
        public static int operationBackground=0x7f0403e6;
        public static int packingActiveLineColor=0x7f0403eb;
        public static int packingDefaultLineColor=0x7f0403ec;
        public static int packingFillLineColor=0x7f0403ed;
        public static int packingMoreLineColor=0x7f0403ee;
        public static int popupTheme=0x7f040411;
        public static int prefix=0x7f04041e;
        public static int progress=0x7f040425;
        public static int progressColor=0x7f040428;
        public static int progressLoadingColor=0x7f040429;
        public static int show_settings=0x7f040475;
        public static int srcSelected=0x7f040495;
        public static int startScreenButtonColor=0x7f04049f;
        public static int startScreenButtonPressedColor=0x7f0404a0;
        public static int stateViewTextColor=0x7f0404a2;
        public static int strokeColor=0x7f0404af;
        public static int strokeWidth=0x7f0404b0;
        public static int tagMargin=0x7f0404e8;
        public static int textButton=0x7f040518;
        public static int textButtonDisable=0x7f040519;
        public static int textButtonEmpty=0x7f04051a;
        public static int textButtonEmptyDisable=0x7f04051b;
        public static int textColor=0x7f04051c;
        public static int textColorMain=0x7f04051e;
        public static int textColorMainDisable=0x7f04051f;
        public static int textColorMainGray=0x7f040520;
        public static int textDisableColor=0x7f040522;
        public static int textPaddingBottom=0x7f040530;
        public static int textPaddingLeft=0x7f040531;
        public static int textPaddingRight=0x7f040532;
        public static int textPaddingTop=0x7f040533;
        public static int textSizeScanButton=0x7f040536;
        public static int tintDisabled=0x7f040557;
        public static int tintSelected=0x7f04055a;
        public static int toolbarTheme=0x7f04056f;
        public static int ventorBackgroundColor=0x7f040597;
        public static int yellowButtonColor=0x7f0405b6;
        public static int yellowButtonDisableColor=0x7f0405b7;
        public static int yellowButtonPressedColor=0x7f0405b8;
        public static int zebraImage=0x7f0405b9;
        private attr() {}
    }

    public static final class bool {
        public static int use_db_selector=0x7f050007;
        public static int window_draws_system_bar_backgrounds=0x7f050008;
        private bool() {}
    }

    public static final class color {
        public static int action_bar=0x7f06001b;
        public static int banner_color_dark_theme=0x7f060022;
        public static int banner_color_light_theme=0x7f060023;
        public static int bg_numpad=0x7f060024;
        public static int black=0x7f060025;
        public static int black_200=0x7f060026;
        public static int black_400=0x7f060027;
        public static int black_red=0x7f060028;
        public static int blue_10=0x7f060029;
        public static int blue_30=0x7f06002a;
        public static int blue_50=0x7f06002b;
        public static int blue_70=0x7f06002c;
        public static int blue_90=0x7f06002d;
        public static int blue_button_disable=0x7f06002e;
        public static int blue_button_disable_d=0x7f06002f;
        public static int blue_button_pressed=0x7f060030;
        public static int blue_button_pressed_d=0x7f060031;
        public static int blue_text=0x7f060032;
        public static int blue_text_d=0x7f060033;
        public static int button_empty_disable=0x7f06003e;
        public static int button_keyboard=0x7f06003f;
        public static int button_keyboard_diasable=0x7f060040;
        public static int button_keyboard_pressed=0x7f060041;
        public static int button_primary=0x7f060044;
        public static int click_button=0x7f06004b;
        public static int color_state_for_disabled_view=0x7f06004c;
        public static int confirm_button=0x7f060058;
        public static int dark_blue_0=0x7f06005a;
        public static int dark_blue_100=0x7f06005b;
        public static int dark_blue_20=0x7f06005c;
        public static int dark_blue_40=0x7f06005d;
        public static int dark_blue_50=0x7f06005e;
        public static int dark_blue_60=0x7f06005f;
        public static int dark_blue_70=0x7f060060;
        public static int dark_blue_80=0x7f060061;
        public static int dark_blue_90=0x7f060062;
        public static int dark_gray=0x7f060063;
        public static int dark_gray_10=0x7f060064;
        public static int dark_gray_100=0x7f060065;
        public static int dark_gray_70=0x7f060066;
        public static int dark_gray_90=0x7f060067;
        public static int dark_red=0x7f060068;
        public static int default_tag_color=0x7f060069;
        public static int edit_field_label=0x7f060094;
        public static int ellipse_yellow=0x7f060095;
        public static int ellipse_сenter=0x7f060096;
        public static int ellipse_сircle=0x7f060097;
        public static int filter_button=0x7f06009a;
        public static int filter_button_checked=0x7f06009b;
        public static int filter_button_press=0x7f06009c;
        public static int filter_button_text=0x7f06009d;
        public static int gray_10=0x7f0600a0;
        public static int gray_20=0x7f0600a1;
        public static int gray_30=0x7f0600a2;
        public static int gray_50=0x7f0600a3;
        public static int gray_60=0x7f0600a4;
        public static int gray_80=0x7f0600a5;
        public static int gray_text=0x7f0600a6;
        public static int green=0x7f0600a7;
        public static int green_20=0x7f0600a8;
        public static int green_70=0x7f0600a9;
        public static int icon_color=0x7f0600ac;
        public static int light_gray=0x7f0600ad;
        public static int login_screen_build_depended_text_view_color=0x7f0600ae;
        public static int lot_confirmed_green=0x7f0600af;
        public static int main_background=0x7f060263;
        public static int manual_button=0x7f060264;
        public static int manual_button_d=0x7f060265;
        public static int manual_diasable_button=0x7f060266;
        public static int manual_diasable_button_d=0x7f060267;
        public static int manual_pressed_button=0x7f060268;
        public static int manual_pressed_button_d=0x7f060269;
        public static int medium_gray=0x7f06030e;
        public static int numpad_text_d=0x7f060349;
        public static int numpad_text_disable=0x7f06034a;
        public static int numpad_text_disable_d=0x7f06034b;
        public static int operation_background_d=0x7f06034c;
        public static int orange=0x7f06034d;
        public static int packing_line_default=0x7f06034e;
        public static int red=0x7f060358;
        public static int red_text=0x7f060359;
        public static int red_text_transparent=0x7f06035a;
        public static int secondary_color=0x7f06035d;
        public static int start_screen_button_color=0x7f060362;
        public static int start_screen_button_color_d=0x7f060363;
        public static int start_screen_button_pressed_color=0x7f060364;
        public static int start_screen_button_pressed_color_d=0x7f060365;
        public static int state_cancel=0x7f060366;
        public static int state_default=0x7f060367;
        public static int state_done=0x7f060368;
        public static int state_done_transparent=0x7f060369;
        public static int state_draft=0x7f06036a;
        public static int state_in_progress=0x7f06036b;
        public static int state_ready=0x7f06036c;
        public static int state_waiting=0x7f06036d;
        public static int text_button=0x7f060374;
        public static int text_button_disable=0x7f060375;
        public static int text_button_empty=0x7f060376;
        public static int text_button_empty_disable=0x7f060377;
        public static int text_color=0x7f060378;
        public static int text_color_d=0x7f060379;
        public static int text_color_gray=0x7f06037a;
        public static int text_color_main=0x7f06037b;
        public static int text_color_main_d=0x7f06037c;
        public static int text_color_main_disable=0x7f06037d;
        public static int text_disable_color=0x7f06037e;
        public static int text_disable_color_d=0x7f06037f;
        public static int toolbar_color=0x7f060380;
        public static int transparent=0x7f060383;
        public static int transparent_bg_black=0x7f060384;
        public static int transparent_gray=0x7f060385;
        public static int transparent_separator_gray=0x7f060386;
        public static int treeline_head_text_color_teal=0x7f060387;
        public static int wh_done_green=0x7f060388;
        public static int wh_green_button=0x7f060389;
        public static int wh_green_button_d=0x7f06038a;
        public static int wh_green_button_disable=0x7f06038b;
        public static int wh_green_button_disable_d=0x7f06038c;
        public static int wh_green_button_done=0x7f06038d;
        public static int wh_green_button_pressed=0x7f06038e;
        public static int wh_green_button_pressed_d=0x7f06038f;
        public static int white=0x7f060390;
        public static int yellow=0x7f060391;
        public static int yellow_button=0x7f060392;
        public static int yellow_button_d=0x7f060393;
        public static int yellow_button_pressed=0x7f060394;
        public static int yellow_button_pressed_d=0x7f060395;
        public static int yellow_transparent=0x7f060396;
        private color() {}
    }

    public static final class dimen {
        public static int banner_info_label_size=0x7f070052;
        public static int bottom_margin_edge=0x7f070053;
        public static int button_inset_horizontal_material=0x7f070056;
        public static int button_padding_vertical_material=0x7f070057;
        public static int button_size=0x7f070058;
        public static int button_size_2=0x7f070059;
        public static int button_size_height=0x7f07005a;
        public static int default_icon_size=0x7f070068;
        public static int default_margin=0x7f070069;
        public static int default_padding=0x7f07006a;
        public static int dimen_32dp=0x7f07009b;
        public static int divider_not_edit_component_top_margin=0x7f07009e;
        public static int double_margin=0x7f07009f;
        public static int half_margin=0x7f0700a3;
        public static int half_margin_16px=0x7f0700a4;
        public static int half_padding=0x7f0700a5;
        public static int side_margin_edge=0x7f070335;
        public static int standard_105=0x7f070336;
        public static int standard_155=0x7f070337;
        public static int standard_195=0x7f070338;
        public static int standard_55=0x7f070339;
        public static int text_scan_button_18=0x7f07033e;
        public static int text_scan_button_20=0x7f07033f;
        public static int top_margin_2=0x7f070348;
        public static int top_margin_7=0x7f070349;
        public static int top_margin_8=0x7f07034a;
        private dimen() {}
    }
}
